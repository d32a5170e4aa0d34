/*
 * Connects the game's channel calls to the WyGame SDK through a single shared instance. SDKInit
 * records the activity and callback and calls WyGame.onCreate; SDKInitSuccess then reads the app
 * id and secret and runs WyGame.init on the UI thread. A successful login stores the channel uid,
 * which later pay requests and role reports copy, and hands the uid and token to the stored
 * callback as JSON. The loginStatus flag links a logout to the next login. The Activity lifecycle
 * and result hooks are passed on to WyGame after the base class's empty versions run.
 */
package com.valbetro.sdk;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import com.lorlenix.wygamesdk.bean.cp.LoginInfo;
import com.lorlenix.wygamesdk.bean.cp.PaymentInfo;
import com.lorlenix.wygamesdk.common.WyGame;
import com.lorlenix.wygamesdk.result.IResult;
import com.lorlenix.wygamesdk.result.OnExitListener;
import com.lorlenix.wygamesdk.result.SwitchAccountListener;
import com.ralvalix.constant.RoleInfo;
import com.valbetro.base.BaseSDK;
import com.valbetro.base.ChannelSdkCallback;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ChannelSDK extends BaseSDK {

    /**
     * Null until a channel login succeeds; SDKPay and SDKUploadInfo send whatever value it holds
     * when they are called.
     */
    private String uid;
    private static ChannelSDK instance;
    /**
     * At 0, SDKLogin opens the WyGame login; SDKLogout sets it to 1, so the next SDKLogin skips
     * the login once and resets the flag to 0.
     */
    private int loginStatus = 0;

    private ChannelSDK() {
    }

    /**
     * Double-checked locking: the lock is taken only while no instance exists, and the second null
     * check inside stops two threads that both saw null from creating two instances.
     */
    public static ChannelSDK getInstance() {
        if (instance == null) {
            synchronized (ChannelSDK.class) {
                if (instance == null) {
                    instance = new ChannelSDK();
                }
            }
        }
        return instance;
    }


    @Override
    public void SDKInit(final Activity activity, final ChannelSdkCallback cb) {
        super.SDKInit(activity, cb);
        WyGame.onCreate(activity);
    }

    @Override
    public void SDKInitSuccess(String message) {
        super.SDKInitSuccess(message);
        // Both values are looked up under the keys APPID and APPSECRET in YyrhParam.cnf through
        // AssetUtils before the task is posted, so the UI thread only has to start WyGame.init.
        final String appId = AssetUtils.getParamCnfValuebyKey(getActivity(), "YyrhParam.cnf",
                "APPID");
        final String appSecret = AssetUtils.getParamCnfValuebyKey(getActivity(), "YyrhParam.cnf",
                "APPSECRET");
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Both result handlers are empty, so init success or failure is not passed on to
                // the game.
                WyGame.init(appId, appSecret, getActivity(), new IResult<String>() {
                    @Override
                    public void onFail(String message) {

                    }

                    @Override
                    public void onSuccess(String message) {

                    }
                });
            }
        });
    }

    @Override
    public void SDKLogin(final Activity activity, final ChannelSdkCallback cb) {
        super.SDKLogin(activity, cb);
        // Registered on every login call; a channel-side account switch reaches the game as a
        // logout through the stored callback, not the cb argument.
        WyGame.setSwitchAccountListener(new SwitchAccountListener() {
            @Override
            public void onLogout() {
                getSdkCallback().onLogOutCallback("Game Logout.");
            }
        });
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Example: after SDKLogout sets the flag to 1, this call only resets it to 0 and
                // shows no login; the call after that opens the login.
                if (loginStatus == 0) {
                    WyGame.login(activity, new IResult<LoginInfo>() {
                        @Override
                        public void onSuccess(LoginInfo loginInfo) {
                            uid = loginInfo.getUid();
                            String tokenkey = loginInfo.getToken();
                            // A null or empty token ends the handler without notifying the game,
                            // even though uid has already been stored.
                            if (judgeStrNull(tokenkey)) {
                                return;
                            }
                            JSONObject extUserInfo = new JSONObject();
                            try {
                                extUserInfo.put("uid", uid);
                                extUserInfo.put("tokenkey", tokenkey);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // The game receives a JSON string with the keys uid and tokenkey.
                            getSdkCallback().onLoginChannelCallback(extUserInfo.toString());
                        }

                        // Login failure is not reported to the game.
                        @Override
                        public void onFail(String message) {

                        }
                    });
                } else {
                    loginStatus = 0;
                }
            }
        });
    }

    @Override
    public void SDKPay(final Activity activity, HashMap<String, Object> pay_params, final ChannelSdkCallback cb) {
        super.SDKPay(activity, pay_params, cb);
        // Every value is cast to String, so each entry that is present must be a String; pay_money
        // must also parse as an int.
        String pay_money = (String) pay_params.get("pay_money");
        final String orderId = (String) pay_params.get("order_id");
        String order_desc = (String) pay_params.get("order_desc");
        String product_name = (String) pay_params.get("product_name");
        String role_id = (String) pay_params.get("role_id");
        String role_name = (String) pay_params.get("role_name");
        String role_level = (String) pay_params.get("role_level");
        String server_id = (String) pay_params.get("server_id");
        // Integer division by 100 drops any remainder: a pay_money of "650" gives 6, and "99"
        // gives 0.
        int orderPrice = Integer.parseInt(pay_money) / 100;
        String server_name = (String) pay_params.get("server_name");
        String productId = (String) pay_params.get("productId");

        PaymentInfo paymentInfo = new PaymentInfo();
        paymentInfo.setServerId(server_id);
        paymentInfo.setSubject(order_desc);
        paymentInfo.setSubjectId(productId);
        paymentInfo.setRoleId(role_id);
        paymentInfo.setRoleLevel(role_level);
        paymentInfo.setRoleName(role_name);
        paymentInfo.setCpBillNo(orderId);
        paymentInfo.setOrderAmount(orderPrice + "");
        paymentInfo.setUid(uid);
        // role_id is also sent as the extra info field.
        paymentInfo.setExtraInfo(role_id);
        paymentInfo.setServerName(server_name);
        // Success is ignored, and failure only goes to the log, with the message used as both the
        // tag and the text.
        WyGame.pay(activity, paymentInfo, new IResult<String>() {
            @Override
            public void onFail(String message) {
                Log.i(message, message);
            }

            @Override
            public void onSuccess(String message) {
            }
        });
    }
    @Override
    public void SDKUploadInfo(String state_type, Activity activity, RoleInfo roleinfo){
        super.SDKUploadInfo(state_type, activity, roleinfo);

        String roleId = roleinfo.getRoleId();
        String roleName = roleinfo.getRoleName();
        String roleLevel = roleinfo.getRoleLevel();
        String serverId = roleinfo.getServerId();
        String serverName = roleinfo.getServerName();

        com.lorlenix.wygamesdk.bean.cp.RoleInfo wyRoleInfo = new com.lorlenix.wygamesdk.bean.cp.RoleInfo();
        wyRoleInfo.setUid(uid);
        wyRoleInfo.setGameServerId(serverId);
        wyRoleInfo.setRoleLev(roleLevel);
        wyRoleInfo.setRoleName(roleName);
        wyRoleInfo.setRoleId(roleId);
        wyRoleInfo.setGameServerName(serverName);

        // Any other state_type builds the role object but sends nothing to WyGame.
        if ("UPLOADTYPE_CREATEROLE".equals(state_type)) {
            WyGame.createRoleInfo(wyRoleInfo);
        } else if ("UPLOADTYPE_ENTERGAME".equals(state_type)) {
            WyGame.enterGame(wyRoleInfo);
        } else if ("UPLOADTYPE_LEVELUP".equals(state_type)) {
            WyGame.commitRoleInfo(wyRoleInfo);
        }
    }

    @Override
    public void SDKLogout() {
        // super.SDKLogout reports the logout to the game before WyGame.logout runs.
        super.SDKLogout();
        WyGame.logout();
        loginStatus = 1;
    }
    @Override
    public void SDKExit(final Activity activity, final ChannelSdkCallback cb) {
        // Does not call super, so the base confirm dialog never shows; WyGame.exit runs on the UI
        // thread, and its exit event goes to the stored callback, not to cb.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WyGame.exit(activity, new OnExitListener() {
                    @Override
                    public void onExit() {
                        getSdkCallback().onExiGameCallback(true, "Exit Game.");
                    }
                });
            }
        });
    }

    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState) {
        super.onCreate(activity, savedInstanceState);
    }

    @Override
    public void onStart(Activity activity) {
        super.onStart(activity);
        WyGame.onStart(activity);
    }

    @Override
    public void onResume(Activity activity) {
        super.onResume(activity);
        WyGame.onResume(activity);
    }

    @Override
    public void onPause(Activity activity) {
        super.onPause(activity);
        WyGame.onPause(activity);
    }

    @Override
    public void onStop(Activity activity) {
        super.onStop(activity);
        WyGame.onStop(activity);
    }

    @Override
    public void onRestart(Activity activity) {
        super.onRestart(activity);
        WyGame.onRestart(activity);
    }

    @Override
    public void onDestroy(Activity activity) {
        super.onDestroy(activity);
        WyGame.onDestroy(activity);
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        super.onActivityResult(activity, requestCode, resultCode, data);
        WyGame.onActivityResult(activity, requestCode, resultCode, data);
    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {
        super.onNewIntent(activity, intent);
        WyGame.onNewIntent(activity, intent);
    }

    @Override
    public void onGetChannelRealNameInfo(Activity activity) {
        super.onGetChannelRealNameInfo(activity);
    }

    @Override
    public void SDKGetOaid() {
        String oaid = WyGame.getWyOaid();
        // A null or empty id from WyGame is reported as failure with an empty string.
        if (judgeStrNull(oaid)) {
            getSdkCallback().onGetOaidCallback(false, "");
        } else {
            getSdkCallback().onGetOaidCallback(true, oaid);
        }
    }

    private boolean judgeStrNull(String str) {
        return str == null || str.equals("");
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        WyGame.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        // This hook receives no activity, so it uses the one stored by SDKInit.
        WyGame.onConfigurationChanged(getActivity(), configuration);
    }

    @Override
    public void onWindowFocusChanged(Activity activity, boolean hasFocus) {
        super.onWindowFocusChanged(activity, hasFocus);
        WyGame.onWindowFocusChanged(activity, hasFocus);
    }
}
