/*
 * Drives the SDK's init, login, pay, role, redirect and float-ball flows against the local server
 * that StubServerTest starts, checking both the results handed to callbacks and the request bodies
 * the server logged. The init helper calls WyGame.onCreate with a plain activity and then blocks
 * in waitFor until init reports, and the other tests build more activities with Robolectric and
 * step their lifecycles by hand to watch the float ball and overlays respond.
 */
package com.lorlenix.wygamesdk.init;

import static java.util.Collections.singletonList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;

import com.lorlenix.wygamesdk.bean.cp.LoginInfo;
import com.lorlenix.wygamesdk.bean.cp.PaymentInfo;
import com.lorlenix.wygamesdk.bean.cp.RoleInfo;
import com.lorlenix.wygamesdk.common.WyGame;
import com.lorlenix.wygamesdk.config.AppConfig;
import com.lorlenix.wygamesdk.result.SwitchAccountListener;

import java.net.ServerSocket;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class InitFlowTest extends StubServerTest {
    /**
     * JUnit makes a new instance for each test, so every test gets its own host activity for init
     * and login.
     */
    final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /** An activity the manifest does not declare. */
    public static class UndeclaredActivity extends Activity {
    }

    /**
     * Calls WyGame.onCreate before init, then waits for either data or failure, so a failing init
     * returns its recorder instead of timing out.
     */
    Recorder<String> init() throws Exception {
        final Recorder<String> result = new Recorder<String>();
        WyGame.onCreate(activity);
        WyGame.init(AppConfig.appId, AppConfig.appSecret, activity, result);
        waitFor(() -> result.data != null || result.failure != null);
        return result;
    }

    /**
     * Waits only for data, so a failed login surfaces as waitFor's 10 s timeout.
     */
    void login() throws Exception {
        final Recorder<LoginInfo> login = new Recorder<LoginInfo>();
        WyGame.login(activity, login);
        waitFor(() -> login.data != null);
    }

    /** The views with tag on the activity's decor view. */
    static int views(Activity activity, String tag) {
        // Counts direct children of the decor view only, so an overlay added at a deeper level
        // would not be counted.
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        int count = 0;
        for (int i = 0; i < decor.getChildCount(); i++) {
            count += tag.equals(decor.getChildAt(i).getTag()) ? 1 : 0;
        }
        return count;
    }

    static int ball(Activity activity) {
        // findViewWithTag searches the whole tree and gives null when there is no ball, so this
        // throws; the test that expects no ball calls findViewWithTag itself.
        return activity.getWindow().getDecorView().findViewWithTag("wy_float_ball").getVisibility();
    }

    @Test
    public void initSucceedsThenReportsTheAppOnce() throws Exception {
        // A successful init hands back the string ok.
        assertEquals("ok", init().data);
        waitFor(() -> !bodies("apl").isEmpty());
        // Once the first apl request has arrived, the 200 ms pause gives any duplicate report time
        // to land before the list must hold exactly one body.
        Thread.sleep(200);
        assertEquals(singletonList("{\"appid\":\"wy1001\",\"package\":\"com.lorlenix.wygamesdk\"}"), bodies("apl"));
    }

    @Test
    public void unknownAppFails() throws Exception {
        // StubServerTest clears AppConfig before each test, so this unknown id affects this test
        // only; the failure message quotes it.
        AppConfig.appId = "nobody";
        assertEquals("unknown app 'nobody'", init().failure);
    }

    @Test
    public void redirectMovesEveryLaterCallToTheNewBase() throws Exception {
        // With redirect on, the server answers init with a new base under the server URL, and
        // every later request is expected to go there.
        server.setRedirect(true);
        assertEquals("ok", init().data);
        String redirected = AppConfig.serverUrl + "redirected/";
        assertEquals(redirected, AppConfig.redirectUrl);
        // The redirect base is also stored in the preferences named by InitUtil.PREFS, under
        // wyRedirectUrl.
        assertEquals(redirected, activity.getSharedPreferences(InitUtil.PREFS, Context.MODE_PRIVATE)
                .getString("wyRedirectUrl", null));
        // The init request itself also reached the new base, exactly once.
        assertEquals(1, bodies("redirected/init").size());
        login();
        WyGame.pay(activity, new PaymentInfo(), new Recorder<String>());
        WyGame.commitRoleInfo(new RoleInfo());
        // Pay and role commit finish asynchronously, so the test waits for both bodies before it
        // counts logins.
        waitFor(() -> bodies("redirected/order").size() + bodies("redirected/role/level").size() == 2);
        assertEquals(1, bodies("redirected/login").size());

        // Clearing the value in memory and building InitUtil directly shows that the constructor
        // restores the stored base at once, with no server reply awaited.
        AppConfig.redirectUrl = null;
        new InitUtil(activity, "wy1001", "wysecret1001", new Recorder<String>());
        assertEquals(redirected, AppConfig.redirectUrl);
    }

    @Test
    public void noServerFailsAfterThreeTriesHalfASecondApart() throws Exception {
        // Port 0 binds a free port and closing the socket leaves nothing listening there, so every
        // connection is refused.
        ServerSocket socket = new ServerSocket(0);
        AppConfig.serverUrl = "http://localhost:" + socket.getLocalPort() + "/";
        socket.close();
        // SystemClock here is Robolectric's clock, which waitFor advances 100 ms per turn; three
        // tries with two 500 ms gaps make at least 1000 ms.
        long start = SystemClock.uptimeMillis();
        assertEquals("\u65e0\u6cd5\u8fde\u63a5\u5230\u670d\u52a1\u5668", init().failure);
        assertTrue(SystemClock.uptimeMillis() - start >= 1000);
        // After the last failed try, retryTime is expected to be back at 0.
        assertEquals(0, WyGame.initUtil.retryTime);
    }

    @Test
    public void floatBallShowsOnlyOnTheAppsForegroundActivitiesWhileLoggedIn() throws Exception {
        init();
        login();
        ActivityController<WebGameActivity> game = Robolectric.buildActivity(WebGameActivity.class).setup();
        // Once logged in, the ball is visible on WebGameActivity.
        assertEquals(View.VISIBLE, ball(game.get()));
        // InitActivity gets no ball at all, while an activity the manifest does not declare gets
        // one that stays hidden.
        assertNull(Robolectric.buildActivity(InitActivity.class).setup().get()
                .getWindow().getDecorView().findViewWithTag("wy_float_ball"));
        assertEquals(View.GONE, ball(Robolectric.buildActivity(UndeclaredActivity.class).setup().get()));

        // A change to mHideFloatBallActivities shows only on the next resume, hence the pause and
        // resume after each change.
        WyGame.initUtil.mHideFloatBallActivities.add(WebGameActivity.class.getName());
        game.pause().resume();
        assertEquals(View.GONE, ball(game.get()));
        WyGame.initUtil.mHideFloatBallActivities.clear();
        game.pause().resume();
        assertEquals(View.VISIBLE, ball(game.get()));

        ActivityManager manager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        // An empty running-process list makes the app look backgrounded: stopping hides the ball,
        // and restarting and resuming shows it again.
        shadowOf(manager).setProcesses(Collections.<ActivityManager.RunningAppProcessInfo>emptyList());
        game.pause().stop();
        assertEquals(View.GONE, ball(game.get()));
        game.restart().resume();
        assertEquals(View.VISIBLE, ball(game.get()));
        // Logout hides the ball on the current activity at once, with no lifecycle step needed.
        WyGame.logout();
        assertEquals(View.GONE, ball(game.get()));
    }

    @Test
    public void overlaysAreAddedOnceAndTheBallSwitchesAccount() throws Exception {
        init();
        login();
        // With isTestEnv false when the activity is built there is no wy_test_env view; after it
        // is set true, two resume cycles must still leave one view per tag.
        AppConfig.isTestEnv = false;
        ActivityController<WebGameActivity> game = Robolectric.buildActivity(WebGameActivity.class).setup();
        assertEquals(0, views(game.get(), "wy_test_env"));
        AppConfig.isTestEnv = true;
        game.pause().resume().pause().resume();
        for (String tag : new String[] {"wy_float_ball", "wy_test_env", "wy_marquee", "wy_popup"}) {
            assertEquals(tag, 1, views(game.get(), tag));
        }

        // A one-element array lets the anonymous listener set the flag, since captured locals must
        // be effectively final.
        final boolean[] loggedOut = {false};
        WyGame.setSwitchAccountListener(new SwitchAccountListener() {
            @Override
            public void onLogout() {
                loggedOut[0] = true;
            }
        });
        // The ball click opens a confirmation dialog, and only its positive button reaches the
        // logout listener.
        game.get().getWindow().getDecorView().findViewWithTag("wy_float_ball").performClick();
        clickDialog(AlertDialog.BUTTON_POSITIVE);
        assertTrue(loggedOut[0]);
    }
}
