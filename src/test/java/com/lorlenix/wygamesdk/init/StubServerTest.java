/*
 * Base class for the SDK tests. Before each test it starts a GameServerStub for app wy1001 with
 * its secret on a free port, points AppConfig at it and resets the static SDK settings, and after
 * each test it stops the server. Its helpers poll a condition while pumping Robolectric's main
 * looper, click dialog buttons, and filter the server's request log by path.
 */
package com.lorlenix.wygamesdk.init;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lorlenix.wygamesdk.config.AppConfig;
import com.lorlenix.wygamesdk.result.IResult;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stub.GameServerStub;

/** Starts the server stand-in on a free port, points the SDK at it and resets the SDK's state. */
@RunWith(RobolectricTestRunner.class)
public abstract class StubServerTest {
    protected GameServerStub server;

    @Before
    public void startServer() throws Exception {
        server = new GameServerStub("wy1001", "wysecret1001");
        // start(0) takes a free port, and its result becomes the base URL; the tests append paths
        // such as redirected/ to it.
        AppConfig.serverUrl = server.start(0);
        // These static fields outlive a test, so a value one test sets, such as appId nobody,
        // would otherwise reach the next test.
        AppConfig.redirectUrl = null;
        AppConfig.defaultWebGameUrl = null;
        AppConfig.appId = null;
        AppConfig.appSecret = null;
        AppConfig.isTestEnv = null;
        // The static flags InitUtil.isShowFloatBall and WebGameActivity.autoSwitchLogin are reset
        // to their starting values as well.
        InitUtil.isShowFloatBall = false;
        WebGameActivity.autoSwitchLogin = true;
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper, its clock 100 ms on each turn, until condition holds; 10 s at most. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // The deadline runs on wall time while the looper clock is virtual, so a condition that
        // never holds fails after about ten real seconds.
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            // The 20 ms sleep gives background threads real time to run, then idleFor moves the
            // virtual clock 100 ms so delayed main-thread posts such as retries can fire.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** Clicks a button of the dialog shown last and runs what it posts. */
    public static void clickDialog(int button) {
        // Acts on the latest AlertDialog only, so it must come after the call that shows the
        // dialog.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        // Runs whatever the click posted to the main looper before the test checks results.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The bodies of the requests for path (below its base) that the server received. */
    public List<String> bodies(String path) {
        List<String> bodies = new ArrayList<String>();
        // Locks the same list the server appends to, so the scan sees a consistent list.
        synchronized (server.received) {
            for (String request : server.received) {
                // Entries read "path body"; requiring path plus a space keeps "init" from matching
                // "init2", and startsWith keeps it from matching "redirected/init".
                if (request.startsWith(path + " ")) {
                    // For the entry "order {...}" and path order, substring(6) leaves just the
                    // JSON body.
                    bodies.add(request.substring(path.length() + 1));
                }
            }
        }
        return bodies;
    }

    /** Keeps what an SDK call reports. */
    public static class Recorder<T> implements IResult<T> {
        /**
         * Both fields start null and nothing clears them, so reusing a recorder keeps the earlier
         * values; helpers wait for whichever becomes non-null.
         */
        public T data;
        public String failure;

        @Override
        public void onSuccess(T data) {
            this.data = data;
        }

        @Override
        public void onFail(String message) {
            failure = message;
        }
    }
}
