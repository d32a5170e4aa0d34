/*
 * Keeps one shared holder whose attach builds an empty, hidden FrameLayout for the given activity
 * and passes it to FloatBallAttacher.addOnce under the tag wy_marquee, pinned to the top. The
 * overlay test counts exactly one wy_marquee view on the decor view after repeated resumes.
 */
package com.lorlenix.wygamesdk.subscribe;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.lorlenix.wygamesdk.ball.FloatBallAttacher;

public class Marquee {

    /**
     * The frame for the scrolling line of pushed notices, added once per activity and hidden: nothing feeds it yet.
     */
    public static class MarqueeFrameView {
        private static final MarqueeFrameView INSTANCE = new MarqueeFrameView();

        public static MarqueeFrameView get() {
            return INSTANCE;
        }

        /**
         * A new frame is built on every call, and addOnce decides whether to add it; renaming the
         * tag breaks the tests that count wy_marquee views.
         */
        public void attach(Activity activity) {
            FrameLayout frame = new FrameLayout(activity);
            frame.setVisibility(View.GONE);
            FloatBallAttacher.addOnce(activity, "wy_marquee", frame, Gravity.TOP);
        }
    }
}
