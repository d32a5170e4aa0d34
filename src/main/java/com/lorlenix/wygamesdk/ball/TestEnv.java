/*
 * Adds a red TEST label at the top end corner of an activity when AppConfig.isTestEnv is true. It
 * uses the float ball's add-once step under its own tag, so the label and the ball never replace
 * each other.
 */
package com.lorlenix.wygamesdk.ball;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

import com.lorlenix.wygamesdk.config.AppConfig;

public class TestEnv {

    /**
     * Marks each activity with a small TEST label while the test-environment setting is on.
     */
    public static class TestEnvBallAttacher {
        private static final TestEnvBallAttacher INSTANCE = new TestEnvBallAttacher();

        public static TestEnvBallAttacher get() {
            return INSTANCE;
        }

        public void attach(Activity activity) {
            // Boolean.TRUE.equals treats a null isTestEnv as off.
            if (Boolean.TRUE.equals(AppConfig.isTestEnv)) {
                TextView marker = new TextView(activity);
                marker.setText("TEST");
                marker.setTextColor(Color.WHITE);
                marker.setBackgroundColor(Color.RED);
                FloatBallAttacher.addOnce(activity, "wy_test_env", marker, Gravity.END | Gravity.TOP);
            }
        }
    }
}
