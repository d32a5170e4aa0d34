/*
 * Tests the web game shell. InitActivity initialises the SDK and starts WebGameActivity, whose
 * static WebView loads the game URL and exposes a JavaScript bridge named WyGameSdk. Each test
 * calls the bridge as the page would and checks the javascript: URLs loaded back into the WebView,
 * along with toasts and the bodies the server logged.
 */
package com.lorlenix.wygamesdk.init;

import static java.util.Collections.singletonList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebViewClient;

import com.lorlenix.wygamesdk.common.WyGame;
import com.lorlenix.wygamesdk.config.AppConfig;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class WebGameShellTest extends StubServerTest {
    /**
     * Role JSON as the page sends it; wyCommitRoleInfo must forward it unchanged to role/level.
     */
    static final String ROLE = "{\"role\":{\"server\":\"s1\",\"level\":\"7\",\"name\":\"Ann\",\"id\":\"r1\",\"extend\":\"e\"},"
            + "\"user\":{\"id\":\"10001\"}}";
    /**
     * Order JSON the page passes to wyPay; the server log must hold exactly this body.
     */
    static final String ORDER = "{\"order\":{\"server\":\"s1\",\"item\":\"Gems\",\"item_id\":\"g1\",\"role_id\":\"r1\","
            + "\"role_level\":\"7\",\"role_name\":\"Ann\",\"cp_order_id\":\"cp1\",\"amount\":\"6\",\"cp_extra_info\":\"x\"},"
            + "\"user\":{\"id\":\"10001\"}}";

    WebGameActivity game;

    /** Starts the program at InitActivity and opens the WebGameActivity it starts. */
    WebGameActivity startGame() throws Exception {
        final InitActivity init = Robolectric.buildActivity(InitActivity.class).setup().get();
        // InitActivity starts the game only after init answers, so the looper is pumped until an
        // intent is queued; peeking leaves the intent in place for the get below.
        waitFor(() -> shadowOf(init).peekNextStartedActivity() != null);
        Intent next = shadowOf(init).getNextStartedActivity();
        assertEquals(WebGameActivity.class.getName(), next.getComponent().getClassName());
        // InitActivity finishes itself once it has handed off.
        assertTrue(init.isFinishing());
        // Building the game from that same intent keeps whatever extras InitActivity put in it.
        game = Robolectric.buildActivity(WebGameActivity.class, next).setup().get();
        return game;
    }

    /** The bridge object the page calls. */
    WebGameActivity.JsBridge page() throws Exception {
        startGame();
        // webView is static, so this reads the bridge of the most recently created game activity.
        return (WebGameActivity.JsBridge) shadowOf(WebGameActivity.webView).getJavascriptInterface("WyGameSdk");
    }

    String lastUrl() {
        // The last URL the WebView was told to load, javascript: callbacks to the page included.
        return shadowOf(WebGameActivity.webView).getLastLoadedUrl();
    }

    @Test
    public void startOpensTheGameUrl() throws Exception {
        startGame();
        // Without an intent extra, the default game URL is loaded.
        assertEquals(AppConfig.defaultWebGameUrl, lastUrl());
        WebViewClient client = shadowOf(WebGameActivity.webView).getWebViewClient();
        // A localhost link stays in the WebView, while another host leaves as an activity intent
        // carrying that URL as its data, as the two asserts below show.
        client.shouldOverrideUrlLoading(WebGameActivity.webView, "http://localhost/a");
        client.shouldOverrideUrlLoading(WebGameActivity.webView, "http://example.com/");
        assertEquals("http://localhost/a", lastUrl());
        assertEquals("http://example.com/", shadowOf(game).getNextStartedActivity().getDataString());
        // The webGameUrl extra takes the place of the default URL.
        Robolectric.buildActivity(WebGameActivity.class, new Intent().putExtra("webGameUrl", "http://localhost/b")).setup();
        assertEquals("http://localhost/b", lastUrl());

        // A failing init shows its message as a toast and starts no activity.
        AppConfig.appId = "nobody";
        final InitActivity init = Robolectric.buildActivity(InitActivity.class).setup().get();
        waitFor(() -> "unknown app 'nobody'".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(init).getNextStartedActivity());
    }

    @Test
    public void loginTellsThePageWithEscapedValues() throws Exception {
        WebGameActivity.JsBridge page = page();
        page.wyLogin();
        // On success the page's callback gets the user id 10001 as its first argument, and the
        // test checks only that prefix.
        waitFor(() -> lastUrl().startsWith("javascript:wyLogin_Success_Callback('10001','"));
        assertEquals("\u767b\u5f55\u6210\u529f", ShadowToast.getTextOfLatestToast());

        // Re-initialising with an id that contains a quote makes the next login fail, and each
        // single quote in the message reaches the page backslash-escaped, so the javascript:
        // string stays well formed.
        WyGame.init("it's", "x", game, new Recorder<String>());
        page.wyLogin();
        waitFor(() -> lastUrl().startsWith("javascript:wyLogin_Fail"));
        assertEquals("javascript:wyLogin_Fail_Callback('unknown app \\'it\\'s\\'')", lastUrl());
    }

    @Test
    public void commitRoleInfoSendsTheRoleButNotMalformedJson() throws Exception {
        WebGameActivity.JsBridge page = page();
        // The truncated JSON goes first; a single body at role/level shows it was dropped, not
        // sent.
        page.wyCommitRoleInfo("{\"role\":");
        page.wyCommitRoleInfo(ROLE);
        waitFor(() -> !bodies("role/level").isEmpty());
        assertEquals(singletonList(ROLE), bodies("role/level"));
    }

    @Test
    public void payTellsThePageUnpaidOrTheOrderId() throws Exception {
        WebGameActivity.JsBridge page = page();
        page.wyPay(ORDER);
        waitFor(() -> lastUrl().startsWith("javascript:wyPay_Callback"));
        // With payment off, the page gets the fixed text order not paid, and the order body is
        // still posted.
        assertEquals("javascript:wyPay_Callback('order not paid')", lastUrl());
        assertEquals(singletonList(ORDER), bodies("order"));

        // With payment on, the callback carries the server's order id, WY1.
        server.setPaymentOn(true);
        page.wyPay(ORDER);
        waitFor(() -> lastUrl().equals("javascript:wyPay_Callback('WY1')"));
    }

    @Test
    public void switchAccountLogsOutAndTellsThePageOnlyWhenAsked() throws Exception {
        WebGameActivity.JsBridge page = page();
        // The flag is set true first, so its return to false marks the logout.
        InitUtil.isShowFloatBall = true;
        // With autoSwitchLogin off, switching logs out and reloads the default URL; with it on,
        // the page's wySwitchAccountListener is called instead.
        page.wyAutoSwitchLogin(false);
        page.wySwitchAccount();
        waitFor(() -> !InitUtil.isShowFloatBall);
        assertEquals(AppConfig.defaultWebGameUrl, lastUrl());

        page.wyAutoSwitchLogin(true);
        page.wySwitchAccount();
        waitFor(() -> "javascript:wySwitchAccountListener()".equals(lastUrl()));
    }

    @Test
    public void backGoesBackThenAsksToExit() throws Exception {
        WebGameActivity game = startGame();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // Two history entries let the WebView go back, so the first back press is consumed by one
        // goBack call.
        shadowOf(WebGameActivity.webView).pushEntryToHistory("http://localhost/a");
        shadowOf(WebGameActivity.webView).pushEntryToHistory("http://localhost/b");
        assertTrue(game.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals(1, shadowOf(WebGameActivity.webView).getGoBackInvocations());

        // The next presses bring up the exit dialog: its negative button keeps the activity, and
        // its positive button finishes it.
        game.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        clickDialog(AlertDialog.BUTTON_NEGATIVE);
        assertFalse(game.isFinishing());
        game.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        clickDialog(AlertDialog.BUTTON_POSITIVE);
        assertTrue(game.isFinishing());
    }
}
