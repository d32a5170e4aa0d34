/*
 * Default channel adapter that a subclass overrides piece by piece. SDKInit stores the activity
 * and callback that getActivity and getSdkCallback return. SDKGetOaid and SDKLogout report through
 * that stored callback, which stays null until SDKInit has run. Most lifecycle and channel hooks
 * here do nothing. The getters are final, and SDKExit builds a confirm dialog from string
 * resources found by name.
 */
package com.valbetro.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.ralvalix.constant.RoleInfo;
import com.ralvalix.utils.ResUtils;

import java.util.HashMap;

import org.json.JSONObject;

public class BaseSDK {
    private Activity activity;
    private ChannelSdkCallback sdkCallback;
    /**
     * Protected, so only subclasses and code in the same package can create instances.
     */
    protected BaseSDK(){}
    public void SDKGetOaid(){
        // Reports no OAID: false with an empty string.
        getSdkCallback().onGetOaidCallback(false, "");
    }
    public String SDKGetOrderExt(){
        return "";
    }
    public void onNewIntent(Activity activity, Intent intent) {}
    public void onRestart(Activity activity) {}
    public void onStop(Activity activity) {}
    public void SDKReportAdInfo(String adType, JSONObject event){}
    public String SDKGetPkgExt(Context c){
        return "";
    }
    public boolean SDKGetPstatus(){
        return false;
    }
    public void onPause(Activity activity) {}
    public void onConfigurationChanged(Configuration configuration) {}
    public void onResume(Activity activity) {}
    public void onRequestPermissionsResult(final int requestCode, String[] permissions, int[] grantResults) {}
    public void onStart(Activity activity) {}
    public void onWindowFocusChanged(Activity activity, boolean hasFocus) {}
    public void onGetChannelRealNameInfo(Activity activity){}
    public void setSDKLogoutListener(Activity activity, ChannelSdkCallback cb){}
    public void onCreate(final Activity activity, Bundle savedInstanceState) {}
    public void onDestroy(Activity activity) {}
    public void onActivityResult(Activity activity, final int requestCode, final int resultCode, final Intent data){}
    public void SDKInit(final Activity activity, final ChannelSdkCallback cb){
            this.activity = activity;
            sdkCallback = cb;
    }
    public void SDKInitSuccess(String message) {

    }

    public void SDKInitFail(String message) {

    }

    public void SDKLogin(final Activity activity, final ChannelSdkCallback cb) {

    }

    public void SDKLoginChannelSuccess(String message) {

    }

    public void SDKLoginChannelFail(String message) {

    }

    public void SDKPay(final Activity activity, final HashMap<String, Object> pay_params, final ChannelSdkCallback cb) {

    }
    public void SDKLogout() {
        // Unlike most hooks here, this one acts: it tells the callback stored by SDKInit that the
        // game logged out.
        getSdkCallback().onLogOutCallback("game logout");
    }
    public void SDKUploadInfo(final String state_type, final Activity activity, final RoleInfo roleinfo){
    }

    public void SDKExit(Activity activity, final ChannelSdkCallback cb) {
        // All four texts are looked up by resource name through ResUtils at call time, not through
        // generated resource constants.
        String exit_game_message = activity.getString(ResUtils.getStringId(activity, "yyrh_exit_tip"));
        String issure_exit = activity.getString(ResUtils.getStringId(activity, "yyrh_issure_exit"));
        String sure = activity.getString(ResUtils.getStringId(activity, "yyrh_sure"));
        String cancel = activity.getString(ResUtils.getStringId(activity, "yyrh_cancel"));
        AlertDialog.Builder exitGame = new AlertDialog.Builder(activity);
        // Only the positive button reports exit, through the cb passed in rather than the stored
        // callback; the cancel button has no listener, so it just closes the dialog.
        exitGame.setTitle(exit_game_message).setMessage(issure_exit).setPositiveButton(sure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                cb.onExiGameCallback(true, "");
            }
        }).setNegativeButton(cancel,null).show();
    }

    public final Activity getActivity() {
        return activity;
    }

    public final ChannelSdkCallback getSdkCallback() {
        return sdkCallback;
    }
}
