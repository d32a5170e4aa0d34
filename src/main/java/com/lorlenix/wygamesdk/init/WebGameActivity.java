/*
 * Hosts a web game in a full-screen WebView and exposes a JavaScript object named WyGameSdk,
 * through which the page calls the native SDK for login, account switching, role reporting and
 * payment. onCreate loads the layout and registers with WyGame. It takes the game URL from the
 * webGameUrl intent extra, falling back to AppConfig.defaultWebGameUrl, then configures the
 * WebView and loads the URL. Native results reach the page as javascript: URLs that call named
 * page functions with escaped arguments. Every lifecycle and result callback is forwarded to
 * WyGame, and immersive mode is reapplied on resume and shortly after back is pressed at the root
 * page.
 */
package com.lorlenix.wygamesdk.init;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lorlenix.wygamesdk.base.BaseActivity;
import com.lorlenix.wygamesdk.bean.cp.LoginInfo;
import com.lorlenix.wygamesdk.bean.cp.PaymentInfo;
import com.lorlenix.wygamesdk.bean.cp.RoleInfo;
import com.lorlenix.wygamesdk.bean.req.ReqCreateOrder.ReqCreateOrderBody;
import com.lorlenix.wygamesdk.bean.req.ReqSendRoleInfo.ReqSendRoleInfoBody;
import com.lorlenix.wygamesdk.common.WyGame;
import com.lorlenix.wygamesdk.config.AppConfig;
import com.lorlenix.wygamesdk.result.IResult;
import com.lorlenix.wygamesdk.result.OnExitListener;
import com.lorlenix.wygamesdk.result.SwitchAccountListener;
import com.lorlenix.wygamesdk.utils.JsonUtil;
import com.lorlenix.wygamesdk.utils.ResourceUtil;
import com.lorlenix.wygamesdk.utils.ToastUtil;

public class WebGameActivity extends BaseActivity {


    /**
     * Static so that notifySwitchAccount can reach it without an activity instance. It is set in
     * initWebView, so notifySwitchAccount must only run after onCreate has built the view. It
     * always points to the most recently created activity's view.
     */
    static WebView webView;
    private String uid;
    private String token;

    private String gameUrl;
    /**
     * Written by the page through wyAutoSwitchLogin and true by default.
     */
    public static boolean autoSwitchLogin = true;
    public static void notifySwitchAccount() {
        // Calls a page-side function by name, so the loaded page must define
        // wySwitchAccountListener globally.
        webView.loadUrl("javascript:wySwitchAccountListener()");
    }

    /**
     * Saved in initWebView so that onResume and HideUiTask can reapply system UI flags. It is null
     * before then, and hideSystemUi tolerates that.
     */
    Window window;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //设置这个Activity的布局
        setContentView(ResourceUtil.getResId("wy_activity_web_game","layout"));
        //保持屏幕常亮
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        //过渡动画
        overridePendingTransition(0, 0);
        // Runs before initWebView, so WyGame has seen onCreate before any bridge call can arrive
        // from the page.
        WyGame.onCreate(this);

        // The logout callback is left empty, so a logout gets no reaction from this activity.
        WyGame.setSwitchAccountListener(new SwitchAccountListener() {
            @Override
            public void onLogout() {

            }
        });

      if (getIntent() !=null) {
           gameUrl =  getIntent().getStringExtra("webGameUrl");
        }


        // Covers both a missing extra and an empty string. The chosen URL's host also decides
        // which links stay inside the WebView.
        if (TextUtils.isEmpty(gameUrl) ){
            gameUrl = AppConfig.defaultWebGameUrl;
        }

        initWebView();
        loadGameUrl();

    }

    private void loadGameUrl() {

        webView.loadUrl(gameUrl);
    }

    // 转义后可安全放入 JavaScript 单引号字符串
    private static String escapeJs(String value) {
        if (value == null) {
            return null;
        }
        return value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
    }

    class JsBridge {
        private Context context;

        public JsBridge(Context context) {
            this.context = context;
        }

        @JavascriptInterface
        public void wyLogin() {
            // On success the uid and token are kept on the activity and both are passed to
            // wyLogin_Success_Callback. On failure the error text goes to wyLogin_Fail_Callback.
            WyGame.login(WebGameActivity.this,new IResult<LoginInfo>() {
                @Override
                public void onSuccess(LoginInfo datas) {
                    showToast("\u767b\u5f55\u6210\u529f");
                    uid = datas.getUid();
                    token = datas.getToken();

                    String function = String.format("javascript:wyLogin_Success_Callback('%s','%s')", escapeJs(datas.getUid()), escapeJs(datas.getToken()));
                    webView.loadUrl(function);
                }

                @Override
                public void onFail(String error) {
                    showToast("\u767b\u5f55\u5931\u8d25");
                    String function = String.format("javascript:wyLogin_Fail_Callback('%s')", escapeJs(error));
                    webView.loadUrl(function);

                }
            });
        }

        @JavascriptInterface
        public void wySwitchAccount() {
            WyGame.switchAccount();
        }

        @JavascriptInterface
        public void wyCommitRoleInfo(String roleInfoStr) {

            // Missing JSON sections leave the matching RoleInfo fields unset, and the info is
            // committed anyway, even when the string parses to null. Only a thrown exception skips
            // the commit.
            try {

                RoleInfo roleInfo = new RoleInfo();
                ReqSendRoleInfoBody roleBody = JsonUtil.fromJson(roleInfoStr, ReqSendRoleInfoBody.class);
                if (roleBody != null) {
                    if (roleBody.getRole() != null) {
                        roleInfo.setGameServerId(roleBody.getRole().getServer());
                        roleInfo.setRoleLev(roleBody.getRole().getLevel());
                        roleInfo.setRoleName(roleBody.getRole().getName());
                        roleInfo.setRoleId(roleBody.getRole().getId());
                        // Extend is copied only when present, so otherwise RoleInfo keeps its own
                        // default.
                        if (roleBody.getRole().getExtend() !=null ) {
                            roleInfo.setExtend(roleBody.getRole().getExtend());
                        }

                    }
                    if (roleBody.getUser() != null) {
                        roleInfo.setUid(roleBody.getUser().getId());
                    }
                }
                WyGame.commitRoleInfo(roleInfo);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        @JavascriptInterface
        public void wyPay(String payStr) {
            try {

                PaymentInfo paymentInfo = new PaymentInfo();
                // Maps the order section onto PaymentInfo field by field. As with role info,
                // absent sections leave fields unset and pay is still called.
                ReqCreateOrderBody body = JsonUtil.fromJson(payStr, ReqCreateOrderBody.class);
                if (body != null) {
                    if (body.getOrder() != null) {
                        paymentInfo.setServerId(body.getOrder().getServer());
                        paymentInfo.setSubject(body.getOrder().getItem());
                        paymentInfo.setSubjectId(body.getOrder().getItem_id());
                        paymentInfo.setRoleId(body.getOrder().getRole_id());
                        paymentInfo.setRoleLevel(body.getOrder().getRole_level());
                        paymentInfo.setRoleName(body.getOrder().getRole_name());
                        paymentInfo.setCpBillNo(body.getOrder().getCp_order_id());
                        paymentInfo.setOrderAmount(body.getOrder().getAmount());
                        paymentInfo.setExtraInfo(body.getOrder().getCp_extra_info());
                    }
                    if (body.getUser() != null) {
                        paymentInfo.setUid(body.getUser().getId());
                    }
                }

                // Success and failure both report through the same wyPay_Callback, so the page can
                // tell them apart only by the string it receives.
                WyGame.pay(WebGameActivity.this, paymentInfo, new IResult<String>(){

                    @Override
                    public void onSuccess(String datas) {
                        showToast("\u652f\u4ed8\u6210\u529f");

                        String function = String.format("javascript:wyPay_Callback('%s')",escapeJs(datas));
                        webView.loadUrl(function);
                    }

                    @Override
                    public void onFail(String error) {
                        showToast("\u652f\u4ed8\u5931\u8d25");

                        String function = String.format("javascript:wyPay_Callback('%s')",escapeJs(error));
                        webView.loadUrl(function);
                    }
                });
            } catch (final Exception e) {
                e.printStackTrace();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        webView.loadUrl(String.format("javascript:wyPay_Callback('%s')", escapeJs(e + "")));
                    }
                });
            }

        }

        @JavascriptInterface
        public void wyAutoSwitchLogin(boolean auto) {
            autoSwitchLogin = auto;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        WyGame.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        WyGame.onNewIntent(this, intent);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        WyGame.onRestart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reapplies the immersive flags each time the activity comes back, because the system bars
        // can reappear while it is away.
        hideSystemUi(window);
        WyGame.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        WyGame.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        WyGame.onStop(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        WyGame.onStart(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        WyGame.onDestroy(this);
        // Runs after WyGame.onDestroy: children are removed first, then the WebView is destroyed.
        webView.removeAllViews();
        webView.destroy();

    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        WyGame.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public static void hideSystemUi(Window window) {

        // KitKat and later use sticky immersive mode, so the bars hide again after a swipe. Older
        // versions fall back to low-profile because IMMERSIVE_STICKY needs API 19.
        int uiOptions = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY : View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LOW_PROFILE;
        if (window != null) {
            window.getDecorView().setSystemUiVisibility(uiOptions);
        }
    }
    private void showToast(String s) {
        ToastUtil.show(s);

    }


    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    private void initWebView() {
        // onCreate calls this before the first onResume, so the window field is set by the time
        // onResume reads it.
        window = getWindow();
        hideSystemUi(window);


        webView = findViewById(ResourceUtil.getResId("web_game_view","id"));
        webView.getSettings().setJavaScriptEnabled(true);
        // Exposes JsBridge to page script as the global object WyGameSdk.
        webView.addJavascriptInterface(new JsBridge(this), "WyGameSdk");
        // Bypasses the cache so each load fetches the game from the network.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.setScrollContainer(true);
        webView.setVerticalScrollBarEnabled(true);
        webView.setHorizontalScrollBarEnabled(true);
        // Lets page script open windows without a user gesture, and turns on DOM storage for pages
        // that use it.
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.requestFocus(View.FOCUS_DOWN);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Only the game's own site opens here, beside the bridge; other sites open in the browser.
                if (TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(gameUrl).getHost())) {
                    // Hosts are compared exactly, so a subdomain of the game host counts as
                    // another site. A URL without a host gives null, which matches only when
                    // gameUrl has no host either.
                    webView.loadUrl(url);
                } else {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                }
                // Returning true in both branches tells WebView the navigation was handled here.
                return true;
            }
        });
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView.canGoBack()) {
                webView.goBack();
                return true;
            } else {
                // At the root page, back hands control to WyGame.exit, and finish runs only if its
                // listener fires. HideUiTask reapplies the immersive flags 500 ms later whether or
                // not the app exits.
                Handler handler = new Handler();
                handler.postDelayed(new HideUiTask(this), 500);
                WyGame.exit(this, new OnExitListener() {
                    @Override
                    public void onExit() {
                        finish();
                    }
                });
            }
        }

        // super.onKeyDown is never called, so the base Activity key handling is bypassed for every
        // key.
        return false;
    }
}
