/*
 * Posted with a delay to reapply immersive full-screen flags on the activity's saved window.
 */
package com.lorlenix.wygamesdk.init;

class HideUiTask implements Runnable {
    final WebGameActivity activity;

    HideUiTask(WebGameActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        WebGameActivity.hideSystemUi(activity.window);
    }
}
