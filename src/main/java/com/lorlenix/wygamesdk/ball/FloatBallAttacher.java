/*
 * Puts a tappable ball image on an activity's window and switches its visibility. attach makes the
 * activity current and adds the ball through addOnce, which skips any window that already holds a
 * view with the same tag, so repeated calls leave one ball per activity. setVisible acts only on
 * the current activity and finds the ball again by its tag. Tapping the ball asks for confirmation
 * before WyGame.switchAccount runs.
 */
package com.lorlenix.wygamesdk.ball;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.lorlenix.wygamesdk.common.WyGame;
import com.lorlenix.wygamesdk.init.InitUtil;
import com.lorlenix.wygamesdk.utils.AppUtil;

/**
 * The float ball on each activity; a tap offers to switch account.
 */
public class FloatBallAttacher {
    private static final FloatBallAttacher INSTANCE = new FloatBallAttacher();
    private static final String TAG = "wy_float_ball";
    /** The activity last resumed. */
    private Activity current;

    public static FloatBallAttacher get() {
        return INSTANCE;
    }

    public void attach(final Activity activity) {
        // Set before the ball is added, so the setVisible call below targets this activity.
        current = activity;
        ImageView ball = new ImageView(activity);
        ball.setImageResource(AppUtil.getResId("wy_float_ball", "drawable"));
        ball.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new AlertDialog.Builder(activity)
                        .setMessage(AppUtil.getResId("wy_switch_account_tip", "string"))
                        .setPositiveButton(AppUtil.getResId("yyrh_sure", "string"), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                WyGame.switchAccount();
                            }
                        })
                        .setNegativeButton(AppUtil.getResId("yyrh_cancel", "string"), null)
                        .show();
            }
        });
        // On a repeat attach this new view is dropped, and the ball already in the window is the
        // one that setVisible changes.
        addOnce(activity, TAG, ball, Gravity.START | Gravity.CENTER_VERTICAL);
        // WyGame.login sets this flag and logout clears it, so a ball attached before login starts
        // hidden.
        setVisible(InitUtil.isShowFloatBall);
    }

    public void setVisible(boolean visible) {
        // Nothing happens before the first attach, or when the current window has no ball.
        View ball = current == null ? null : current.getWindow().getDecorView().findViewWithTag(TAG);
        if (ball != null) {
            ball.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Adds view to the activity's decor view under tag, unless a view with that tag is there already.
     */
    public static void addOnce(Activity activity, String tag, View view, int gravity) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        if (decor.findViewWithTag(tag) == null) {
            view.setTag(tag);
            decor.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, gravity));
        }
    }
}
