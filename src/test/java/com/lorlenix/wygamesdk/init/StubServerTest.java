package com.lorlenix.wygamesdk.init;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lorlenix.wygamesdk.config.AppConfig;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.GameServerStub;

/** Starts the server stand-in on a free port, points the SDK at it and resets the SDK's state. */
@RunWith(RobolectricTestRunner.class)
public abstract class StubServerTest {
    protected GameServerStub server;

    @Before
    public void startServer() throws Exception {
        server = new GameServerStub("wy1001", "wysecret1001");
        AppConfig.serverUrl = server.start(0);
        AppConfig.redirectUrl = null;
        AppConfig.isTestEnv = null;
        InitUtil.isShowFloatBall = false;
        WebGameActivity.autoSwitchLogin = true;
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper, its clock 100 ms on each turn, until condition holds; 10 s at most. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** How many requests for path (below its base) the server received. */
    public int requests(String path) {
        int count = 0;
        synchronized (server.received) {
            for (String request : server.received) {
                count += request.startsWith(path + " ") ? 1 : 0;
            }
        }
        return count;
    }
}
