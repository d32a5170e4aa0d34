/*
 * A WebView that draws its own thin horizontal progress bar along its top edge while a page loads.
 * The constructor builds the bar, gives it a drawable found by name through ResUtils, adds it as a
 * child and installs the inner chrome client. That client advances the bar and hides it at 100,
 * while onScrollChanged keeps the bar pinned to the visible top as the page scrolls.
 */
package com.ralvalix.ui.webview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

import com.ralvalix.utils.ResUtils;

public class ProgressWebView extends WebView {
    private static final String TAG = ProgressWebView.class.getSimpleName();
    private ProgressBar progressBar;

    @SuppressWarnings("deprecation")
    public ProgressWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        //水平进度条
        progressBar = new ProgressBar(context, null,
                android.R.attr.progressBarStyleHorizontal);
        // The bar spans the width, is 3 pixels tall and starts at 0,0 inside the WebView.
        progressBar.setLayoutParams(new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.MATCH_PARENT, 3, 0, 0));

        Drawable drawable = getResources().getDrawable(ResUtils.getDrawableId(context, "yyrh_wevbview_progressbar"));
        progressBar.setProgressDrawable(drawable);
        addView(progressBar);

        setWebChromeClient(new ProgressChromeClient());
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldX, int oldY) {
        // The bar is placed in content coordinates, so its x and y are set to the scroll offsets;
        // scrolled to 0,250 it sits at 0,250, which is the top of what is on screen.
        AbsoluteLayout.LayoutParams layoutParams = (AbsoluteLayout.LayoutParams) progressBar
                .getLayoutParams();
        layoutParams.x = x;
        layoutParams.y = y;
        progressBar.setLayoutParams(layoutParams);
        super.onScrollChanged(x, y, oldX, oldY);
    }

    public class ProgressChromeClient extends WebChromeClient {
        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            Log.d(TAG, "webview console " + consoleMessage.lineNumber() + " of "
                    + consoleMessage.sourceId() + " : " + consoleMessage.message());
            // Returning true marks the console message as handled once it has been logged.
            return true;
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            // Cancelling and returning true means page alerts never show a dialog, and the script
            // continues as if the alert were cancelled.
            result.cancel();
            return true;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // At 100 the bar hides and the superclass is not called; below 100 the bar is shown
            // again if an earlier load hid it.
            if (newProgress == 100) {
                progressBar.setVisibility(GONE);
            } else {
                if (progressBar.getVisibility() == GONE) {
                    progressBar.setVisibility(VISIBLE);
                }
                progressBar.setProgress(newProgress);
                super.onProgressChanged(view, newProgress);
            }
        }
    }
}
