/*
 * WyGame.onCreate must run before init, since it fills the app id and secret read here. On success
 * the launcher starts WebGameActivity and finishes itself. On failure it only shows a toast and
 * stays open, with no retry.
 */
package com.lorlenix.wygamesdk.init;

import android.content.Intent;
import android.os.Bundle;

import com.lorlenix.wygamesdk.base.BaseActivity;
import com.lorlenix.wygamesdk.common.WyGame;
import com.lorlenix.wygamesdk.config.AppConfig;
import com.lorlenix.wygamesdk.result.IResult;
import com.lorlenix.wygamesdk.utils.ToastUtil;

/**
 * The launcher: inits the SDK with the app id and secret settings, then opens the web game.
 */
public class InitActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WyGame.onCreate(this);
        WyGame.init(AppConfig.appId, AppConfig.appSecret, this, new IResult<String>() {
            @Override
            public void onSuccess(String data) {
                startActivity(new Intent(InitActivity.this, WebGameActivity.class));
                // Finishing takes the launcher off the back stack.
                finish();
            }

            @Override
            public void onFail(String message) {
                ToastUtil.show(message);
            }
        });
    }
}
