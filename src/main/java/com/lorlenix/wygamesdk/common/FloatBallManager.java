/*
 * Static shortcuts to the single FloatBallAttacher, used by login and logout. They change only the
 * ball of the attacher's current activity.
 */
package com.lorlenix.wygamesdk.common;

import com.lorlenix.wygamesdk.ball.FloatBallAttacher;

/**
 * Shows or hides the float ball of the activity last resumed.
 */
public class FloatBallManager {

    public static void showFloatBall() {
        FloatBallAttacher.get().setVisible(true);
    }

    public static void hideFloatBall() {
        FloatBallAttacher.get().setVisible(false);
    }
}
