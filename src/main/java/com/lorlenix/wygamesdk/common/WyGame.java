/*
 * Static facade the game calls for each SDK step, and onCreate must come first. onCreate stores
 * the activity and the application context and fills any unset AppConfig values from resources.
 * init hands the server handshake to a new InitUtil. login, the role reports and pay go through
 * request, which posts JSON to baseUrl() plus a path on an io thread and delivers the parsed
 * answer on the main thread. The login answer's uid and token stay in static fields until logout,
 * which also hides the float ball.
 */
package com.lorlenix.wygamesdk.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lorlenix.wygamesdk.bean.cp.LoginInfo;
import com.lorlenix.wygamesdk.bean.cp.PaymentInfo;
import com.lorlenix.wygamesdk.bean.cp.RoleInfo;
import com.lorlenix.wygamesdk.config.AppConfig;
import com.lorlenix.wygamesdk.init.InitUtil;
import com.lorlenix.wygamesdk.init.WebGameActivity;
import com.lorlenix.wygamesdk.result.IResult;
import com.lorlenix.wygamesdk.result.OnExitListener;
import com.lorlenix.wygamesdk.result.SwitchAccountListener;
import com.lorlenix.wygamesdk.utils.AppUtil;
import com.lorlenix.wygamesdk.utils.GsonUtil;
import com.lorlenix.wygamesdk.utils.LogUtil;
import com.lorlenix.wygamesdk.utils.StreamUtil;

import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import oaid.OaidService;

/**
 * The SDK's entry point for the game: init, login, role reports, payment, switch account and exit.
 */
public class WyGame {
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final OkHttpClient CLIENT = new OkHttpClient();
    /** Delivers server answers on the main thread. */
    private static final Scheduler MAIN_THREAD = Schedulers.from(new Executor() {
        @Override
        public void execute(Runnable command) {
            // Each task is posted to the main looper, so answer callbacks may touch views.
            new Handler(Looper.getMainLooper()).post(command);
        }
    });

    /**
     * Set by onCreate and by each onResume; switchAccount reads it to decide whether to notify the
     * game page.
     */
    private static Activity activity;
    /**
     * The application context, null until onCreate; deviceId and getWyOaid need it.
     */
    private static Context context;
    private static SwitchAccountListener switchAccountListener;
    /**
     * Set by init; login sends it as appid, so a login before init sends null.
     */
    private static String appId;
    /**
     * uid and token come from the login answer and are cleared by logout.
     */
    private static String uid;
    private static String token;
    /** The InitUtil of the last init. */
    public static InitUtil initUtil;

    public static void onCreate(Activity activity) {
        WyGame.activity = activity;
        context = activity.getApplicationContext();
        // serverUrl must be known before init, because init's first post goes to it.
        AppConfig.serverUrl = setting(AppConfig.serverUrl, "wy_server_url");
        AppConfig.defaultWebGameUrl = setting(AppConfig.defaultWebGameUrl, "wy_default_web_game_url");
        AppConfig.appId = setting(AppConfig.appId, "wy_app_id");
        AppConfig.appSecret = setting(AppConfig.appSecret, "wy_app_secret");
        // Boxed so that null can mean unset; a value set beforehand wins over the bool resource.
        if (AppConfig.isTestEnv == null) {
            AppConfig.isTestEnv = context.getResources().getBoolean(AppUtil.getResId("wy_test_env", "bool"));
        }
    }

    /**
     * Returns value unless it is null, and otherwise the string resource called name. Settings
     * assigned before onCreate therefore survive it, as the examples do with serverUrl.
     */
    private static String setting(String value, String name) {
        return value != null ? value : AppUtil.getString(AppUtil.getResId(name, "string"));
    }

    public static Context getContext() {
        return context;
    }

    /**
     * Each call builds a new InitUtil, whose constructor registers another lifecycle listener on
     * the application, and then starts its init post.
     */
    public static void init(String appId, String appSecret, Activity activity, IResult<String> result) {
        WyGame.appId = appId;
        initUtil = new InitUtil(activity, appId, appSecret, result);
        initUtil.requestInit();
    }

    public static void setSwitchAccountListener(SwitchAccountListener listener) {
        switchAccountListener = listener;
    }

    public static void login(Activity activity, final IResult<LoginInfo> result) {
        JsonObject body = new JsonObject();
        body.addProperty("appid", appId);
        // The device id is a UUID kept in preferences, so it stays the same across logins.
        body.addProperty("device", deviceId());
        request("login", body, new IResult<JsonObject>() {
            @Override
            public void onSuccess(JsonObject answer) {
                // A missing uid or token reads as null through text, and the login still counts as
                // a success.
                uid = text(answer, "uid");
                token = text(answer, "token");
                // The flag is set before showFloatBall, and attach reads it too, so activities
                // attached later also show the ball.
                InitUtil.isShowFloatBall = true;
                FloatBallManager.showFloatBall();
                result.onSuccess(new LoginInfo(uid, token));
            }

            @Override
            public void onFail(String message) {
                result.onFail(message);
            }
        });
    }

    /**
     * Clears the session and hides the ball of the current activity; no listener is called here.
     */
    public static void logout() {
        uid = null;
        token = null;
        InitUtil.isShowFloatBall = false;
        FloatBallManager.hideFloatBall();
    }

    /**
     * Logs out on the main thread, tells the switch listener and, when the game page asked for it,
     * the page.
     */
    public static void switchAccount() {
        // Posting makes a call from any thread run the logout, the listener and the page notice on
        // the main thread, after the current message.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                logout();
                if (switchAccountListener != null) {
                    switchAccountListener.onLogout();
                }
                // The page hears of it only when the last resumed activity is the web game and its
                // autoSwitchLogin flag is on.
                if (activity instanceof WebGameActivity && WebGameActivity.autoSwitchLogin) {
                    WebGameActivity.notifySwitchAccount();
                }
            }
        });
    }

    /**
     * The three role reports share one body and differ only in path: role/create, role/enter and
     * role/level.
     */
    public static void createRoleInfo(RoleInfo roleInfo) {
        sendRoleInfo("role/create", roleInfo);
    }

    public static void enterGame(RoleInfo roleInfo) {
        sendRoleInfo("role/enter", roleInfo);
    }

    public static void commitRoleInfo(RoleInfo roleInfo) {
        sendRoleInfo("role/level", roleInfo);
    }

    private static void sendRoleInfo(final String path, RoleInfo roleInfo) {
        JsonObject role = new JsonObject();
        role.addProperty("server", roleInfo.getGameServerId());
        role.addProperty("level", roleInfo.getRoleLev());
        role.addProperty("name", roleInfo.getRoleName());
        role.addProperty("id", roleInfo.getRoleId());
        role.addProperty("extend", roleInfo.getExtend());
        request(path, withUser(roleInfo.getUid(), "role", role), new IResult<JsonObject>() {
            @Override
            public void onSuccess(JsonObject answer) {
                // Both outcomes are only logged, so the game is never told whether a role report
                // arrived.
                LogUtil.log(path + ": " + answer);
            }

            @Override
            public void onFail(String message) {
                LogUtil.log(path + ": " + message);
            }
        });
    }

    public static void pay(Activity activity, PaymentInfo info, final IResult<String> result) {
        JsonObject order = new JsonObject();
        order.addProperty("server", info.getServerId());
        order.addProperty("item", info.getSubject());
        order.addProperty("item_id", info.getSubjectId());
        order.addProperty("role_id", info.getRoleId());
        order.addProperty("role_level", info.getRoleLevel());
        order.addProperty("role_name", info.getRoleName());
        order.addProperty("cp_order_id", info.getCpBillNo());
        order.addProperty("amount", info.getOrderAmount());
        order.addProperty("cp_extra_info", info.getExtraInfo());
        // When the status is ok the game gets the answer's order_id, which is null if the answer
        // has none. Otherwise it gets the errmsg or the network error text.
        request("order", withUser(info.getUid(), "order", order), new IResult<JsonObject>() {
            @Override
            public void onSuccess(JsonObject answer) {
                result.onSuccess(text(answer, "order_id"));
            }

            @Override
            public void onFail(String message) {
                result.onFail(message);
            }
        });
    }

    public static void exit(Activity activity, final OnExitListener listener) {
        new AlertDialog.Builder(activity)
                .setTitle(AppUtil.getResId("yyrh_exit_tip", "string"))
                .setMessage(AppUtil.getResId("yyrh_issure_exit", "string"))
                .setPositiveButton(AppUtil.getResId("yyrh_sure", "string"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the positive button reaches the listener; cancel just closes the
                        // dialog and nothing is reported.
                        listener.onExit();
                    }
                })
                .setNegativeButton(AppUtil.getResId("yyrh_cancel", "string"), null)
                .show();
    }

    public static String getWyOaid() {
        // Reads context, so onCreate must have run.
        return OaidService.getOaid(context);
    }

    public static void onStart(Activity activity) {
    }

    public static void onResume(Activity activity) {
        // Keeps the last resumed activity for switchAccount's check.
        WyGame.activity = activity;
    }

    public static void onPause(Activity activity) {
    }

    public static void onStop(Activity activity) {
    }

    public static void onRestart(Activity activity) {
    }

    public static void onDestroy(Activity activity) {
    }

    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    public static void onNewIntent(Activity activity, Intent intent) {
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    public static void onConfigurationChanged(Activity activity, Configuration configuration) {
    }

    public static void onWindowFocusChanged(Activity activity, boolean hasFocus) {
    }

    /** The redirect base that init was given, else the server. */
    public static String baseUrl() {
        // redirectUrl may already have been set from preferences in InitUtil's constructor, while
        // init itself always posts to serverUrl. For example, with no redirect set and a base
        // ending in a slash, login posts to that base plus login.
        return AppConfig.redirectUrl != null ? AppConfig.redirectUrl : AppConfig.serverUrl;
    }

    /**
     * POSTs body as JSON on an io thread; the answer, read whole there, arrives on the main thread.
     */
    public static Observable<ResponseBody> post(final String url, final JsonObject body) {
        // fromCallable defers the work until subscribe, so nothing is sent before a subscriber
        // exists.
        return Observable.fromCallable(new Callable<ResponseBody>() {
            @Override
            public ResponseBody call() throws Exception {
                // url is used exactly as given, so a base must end with a slash for base plus path
                // to form a valid path.
                Request request = new Request.Builder().url(url).post(RequestBody.create(JSON, body.toString())).build();
                // execute blocks the io thread. An HTTP error status does not throw here and its
                // body is read as usual, while I/O errors go to the error path.
                Response response = CLIENT.newCall(request).execute();
                try {
                    // The bytes are copied into a new body so the connection can be closed here,
                    // before the main thread reads it.
                    return ResponseBody.create(JSON, response.body().bytes());
                } finally {
                    response.close();
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(MAIN_THREAD);
    }

    /** Posts to the base; status "ok" gives the answer, anything else its errmsg. */
    private static void request(String path, JsonObject body, final IResult<JsonObject> result) {
        // A throw inside the first consumer, such as a parse failure, also reaches the second
        // consumer.
        post(baseUrl() + path, body).subscribe(new Consumer<ResponseBody>() {
            @Override
            public void accept(ResponseBody value) throws Exception {
                // text copes with a null answer, which then fails with a null message.
                JsonObject answer = GsonUtil.fromJson(StreamUtil.readString(value), JsonObject.class);
                // Only the exact status ok succeeds; for example, {"status":"fail","errmsg":"x"}
                // calls onFail with x.
                if ("ok".equals(text(answer, "status"))) {
                    result.onSuccess(answer);
                } else {
                    result.onFail(text(answer, "errmsg"));
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable e) {
                // The throwable is only logged; the game sees just the generic network error
                // string.
                LogUtil.log(e + "");
                result.onFail(AppUtil.getString(AppUtil.getResId("wy_net_work_error", "string")));
            }
        });
    }

    /**
     * Builds {name: part, user: {id: userId}}; for example, name order gives the pay body.
     */
    private static JsonObject withUser(String userId, String name, JsonObject part) {
        JsonObject user = new JsonObject();
        user.addProperty("id", userId);
        JsonObject body = new JsonObject();
        body.add(name, part);
        body.add("user", user);
        return body;
    }

    private static String text(JsonObject object, String name) {
        JsonElement value = object == null ? null : object.get(name);
        // Returns null when the object, key or value is missing or is JSON null. Numbers come back
        // as text, so 42 gives the string 42.
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    /** A UUID made on first use and kept in the SDK's preferences. */
    private static String deviceId() {
        // Uses the same preference file that InitUtil uses for the saved redirect base.
        SharedPreferences preferences = context.getSharedPreferences(InitUtil.PREFS, Context.MODE_PRIVATE);
        String id = preferences.getString("wyDeviceId", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            // apply writes in the background, and the new id is returned at once.
            preferences.edit().putString("wyDeviceId", id).apply();
        }
        return id;
    }
}
