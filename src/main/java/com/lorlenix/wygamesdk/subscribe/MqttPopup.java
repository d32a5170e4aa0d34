/*
 * Keeps one shared holder whose attach builds an empty, hidden FrameLayout for the given activity
 * and passes it to FloatBallAttacher.addOnce under the tag wy_popup, centred on the screen. The
 * overlay test counts exactly one wy_popup view after repeated resumes.
 */
package com.lorlenix.wygamesdk.subscribe;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.lorlenix.wygamesdk.ball.FloatBallAttacher;

public class MqttPopup {

    /**
     * The frame for the popup of a pushed message, added once per activity and hidden: nothing feeds it yet.
     */
    public static class PopupFrameView {
        private static final PopupFrameView INSTANCE = new PopupFrameView();

        public static PopupFrameView get() {
            return INSTANCE;
        }

        /**
         * A fresh frame is built on every call, and addOnce decides whether to add it; the tag
         * string is what the tests count.
         */
        public void attach(Activity activity) {
            FrameLayout frame = new FrameLayout(activity);
            frame.setVisibility(View.GONE);
            FloatBallAttacher.addOnce(activity, "wy_popup", frame, Gravity.CENTER);
        }
    }
}
