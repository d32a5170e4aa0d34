/*
 * Holds the state of one init run, and its constructor already acts before any request. It lists
 * the manifest's activities, loads the hide list, restores a saved redirect base and registers a
 * lifecycle listener on the application. requestInit then posts appid and appsecret to serverUrl.
 * The observers are created with this instance, and the package-private methods here, from
 * redirectInit to onInitFail, are what they can call back into.
 */
package com.lorlenix.wygamesdk.init;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import com.google.gson.JsonObject;
import com.lorlenix.wygamesdk.bean.result.ResultInit.ResultInitBody;
import com.lorlenix.wygamesdk.common.WyGame;
import com.lorlenix.wygamesdk.config.AppConfig;
import com.lorlenix.wygamesdk.result.IResult;
import com.lorlenix.wygamesdk.utils.AppUtil;
import com.lorlenix.wygamesdk.utils.LogUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * One SDK init: posts init to the server, follows a redirect, then reports the app (apl). It also
 * watches the app's activities for the overlays.
 */
public class InitUtil {
    /**
     * Preference file shared with WyGame.deviceId; it holds wyRedirectUrl and wyDeviceId.
     */
    public static final String PREFS = "wy_sdk";
    /** True while a user is logged in: the float ball shows. */
    public static boolean isShowFloatBall;
    /** Class names of the activities the app's manifest declares. */
    final List<String> mAllActivities = new ArrayList<String>();
    /** Class names of the activities that hide the float ball (setting wy_hide_float_ball_activities). */
    final List<String> mHideFloatBallActivities = new ArrayList<String>();
    int retryTime;
    private final Context context;
    private final String appId;
    private final String appSecret;
    private final IResult<String> result;

    public InitUtil(Activity activity, String appId, String appSecret, IResult<String> result) {
        // Keeps the application context, not the activity.
        this.context = activity.getApplicationContext();
        this.appId = appId;
        this.appSecret = appSecret;
        this.result = result;
        try {
            ActivityInfo[] activities = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
            // activities is null when the manifest declares none, which leaves the list empty.
            if (activities != null) {
                for (ActivityInfo info : activities) {
                    mAllActivities.add(info.name);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // A missing package is only logged, and construction goes on.
            LogUtil.log(e + "");
        }
        Collections.addAll(mHideFloatBallActivities, context.getResources()
                .getStringArray(AppUtil.getResId("wy_hide_float_ball_activities", "array")));
        // Restored before any request, so baseUrl() uses a saved base at once. A missing key
        // leaves AppConfig.redirectUrl as it was.
        String savedRedirect = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("wyRedirectUrl", null);
        if (savedRedirect != null) {
            AppConfig.redirectUrl = savedRedirect;
        }
        // One listener is registered per InitUtil and given this instance.
        activity.getApplication().registerActivityLifecycleCallbacks(new ActivityLifecycleListener(this));
    }

    public void requestInit() {
        // Always posts to serverUrl, never to the redirect base.
        WyGame.post(AppConfig.serverUrl + "init", initBody()).subscribe(new InitObserver(this));
    }

    void redirectInit() {
        // Reads AppConfig.redirectUrl rather than taking a url, so that value must be set first.
        WyGame.post(AppConfig.redirectUrl + "init", initBody()).subscribe(new RedirectInitObserver(this));
    }

    private JsonObject initBody() {
        JsonObject body = new JsonObject();
        body.addProperty("appid", appId);
        body.addProperty("appsecret", appSecret);
        return body;
    }

    void saveString(String key, String value) {
        // apply stores the value in the background.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    void onInitSuccess(ResultInitBody body) {
        JsonObject apl = new JsonObject();
        apl.addProperty("appid", appId);
        apl.addProperty("package", context.getPackageName());
        // The apl answer is not awaited: success goes to the game right after this post is
        // subscribed.
        WyGame.post(WyGame.baseUrl() + "apl", apl).subscribe(new SendAplObserver(this));
        // The game receives the answer's status string.
        result.onSuccess(body.getStatus());
    }

    void onInitFail(String message) {
        result.onFail(message);
    }
}
