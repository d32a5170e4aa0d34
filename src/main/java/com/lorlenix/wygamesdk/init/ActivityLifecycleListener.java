/*
 * Keeps the SDK's floating ball and overlay views in step with whichever activity is in front,
 * driven by application-wide activity callbacks. On each resume it first shows the ball when
 * InitUtil.isShowFloatBall is set. It then attaches the ball, the test-environment ball, the
 * marquee and the popup views to every activity except the SDK's init screen. After that it hides
 * the ball again for activities missing from initUtil.mAllActivities or listed in
 * mHideFloatBallActivities, so a hide rule always wins for that resume. On stop it hides the ball
 * once the app as a whole is no longer in the foreground.
 */
package com.lorlenix.wygamesdk.init;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.lorlenix.wygamesdk.ball.FloatBallAttacher;
import com.lorlenix.wygamesdk.ball.TestEnv.TestEnvBallAttacher;
import com.lorlenix.wygamesdk.common.FloatBallManager;
import com.lorlenix.wygamesdk.subscribe.Marquee.MarqueeFrameView;
import com.lorlenix.wygamesdk.subscribe.MqttPopup.PopupFrameView;
import com.lorlenix.wygamesdk.utils.AppUtil;

class ActivityLifecycleListener implements Application.ActivityLifecycleCallbacks {
    /**
     * Supplies the two activity-name lists that are read on every resume.
     */
    final InitUtil initUtil;

    ActivityLifecycleListener(InitUtil initUtil) {
        this.initUtil = initUtil;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {
        //resume时，显示悬浮球
        if (InitUtil.isShowFloatBall) {
            FloatBallManager.showFloatBall();
        }
        // This is the fully qualified class name, compared by exact string equality against the
        // hard-coded init screen and both lists, so a subclass or a renamed activity does not
        // match.
        String activityName = activity.getClass().getName();

        //如果不是SDK内部的Init页面
        if (!activityName.equals("com.lorlenix.wygamesdk.init.InitActivity")) {
            //添加悬浮球
            FloatBallAttacher.get().attach(activity);
            //添加测试环境界面的悬浮球
            TestEnvBallAttacher.get().attach(activity);
            MarqueeFrameView.get().attach(activity);
            PopupFrameView.get().attach(activity);
        }
        //如果不是第三方的Activity
        boolean isOurActivity = false;
        for (String name : initUtil.mAllActivities) {
            if (activityName.equals(name)) {
                isOurActivity = true;
                break;
            }
        }

        if (!isOurActivity) {
            //隐藏悬浮球
            FloatBallManager.hideFloatBall();
        }

        //如果是需要隐藏悬浮球的activity

        for (String name : initUtil.mHideFloatBallActivities) {
            if (activityName.equals(name)) { //是需要隐藏悬浮球的activity
                FloatBallManager.hideFloatBall();
                break;
            }
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (!AppUtil.isAppForeground()) {
            FloatBallManager.hideFloatBall();
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }
}
