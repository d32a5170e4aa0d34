/*
 * Receives the response to the first init request and routes the outcome back to InitUtil. A
 * parsed body with status "ok" goes to onInitSuccess, and any status other than "redirect" goes to
 * onInitFail with the server message. A redirect that carries a URL is stored in
 * AppConfig.redirectUrl and saved under "wyRedirectUrl", and then redirectInit is called.
 * Transport errors share initUtil.retryTime with RedirectInitObserver, and RetryInitTask carries
 * out the delayed retries.
 */
package com.lorlenix.wygamesdk.init;

import android.os.Handler;

import com.lorlenix.wygamesdk.bean.result.ResultInit.ResultInitBody;
import com.lorlenix.wygamesdk.config.AppConfig;
import com.lorlenix.wygamesdk.utils.AppUtil;
import com.lorlenix.wygamesdk.utils.GsonUtil;
import com.lorlenix.wygamesdk.utils.LogUtil;
import com.lorlenix.wygamesdk.utils.StreamUtil;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import okhttp3.ResponseBody;

class InitObserver implements Observer<ResponseBody> {
    final InitUtil initUtil;

    InitObserver(InitUtil initUtil) {
        this.initUtil = initUtil;
    }


    @Override
    public void onSubscribe(Disposable d) {

        // do nothing
    }

    @Override
    public void onNext(ResponseBody value) {
        handleResponse(value);
    }

    public void handleResponse(ResponseBody value) {
        try {
            ResultInitBody initBody = GsonUtil.fromJson(StreamUtil.readString(value), ResultInitBody.class);
            if (initBody != null) {
                // getStatus is dereferenced directly, so a body without a status throws and is
                // reported as a failure by the catch block.
                if (initBody.getStatus().equals("ok")) {
                    initUtil.onInitSuccess(initBody);
                } else if (!initBody.getStatus().equals("redirect")) {
                    LogUtil.log(initBody.getErrmsg());
                    initUtil.onInitFail(initBody.getErrmsg());
                } else {
                    if (initBody.getUrl() != null) {
                        AppConfig.redirectUrl = initBody.getUrl();
                        initUtil.saveString("wyRedirectUrl", AppConfig.redirectUrl);
                        initUtil.redirectInit();
                    } else {
                        LogUtil.log(AppUtil.getString(AppUtil.getResId("init_fail", "string")));
                        initUtil.onInitFail(AppUtil.getString(AppUtil.getResId("init_fail", "string")));
                    }
                }
            } else {
                initUtil.onInitFail(AppUtil.getString(AppUtil.getResId("init_fail", "string")));
            }
        } catch (Exception e) {

            e.printStackTrace();
            LogUtil.log("Exception: \u56de\u8c03\u521d\u59cb\u5316\u5931\u8d25:" + e);
            initUtil.onInitFail(e + "");
        }
    }

    @Override
    public void onError(Throwable e) {
        // Example: a count of 0 becomes 1 and 1 becomes 2, and each schedules a retry. A count of
        // 2 becomes 3, which gives up. Only the give-up branch resets the count to zero.
        initUtil.retryTime += 1;
        LogUtil.log("Init onError:\u91cd\u8bd5" + initUtil.retryTime + "\u6b21\uff0c" + e);
        if (initUtil.retryTime >= 3) {
            initUtil.onInitFail("\u65e0\u6cd5\u8fde\u63a5\u5230\u670d\u52a1\u5668");
            LogUtil.log("Init onError: \u56de\u8c03\u521d\u59cb\u5316\u5931\u8d25:" + e);
            initUtil.retryTime = 0;
        } else {
            // The no-argument Handler uses the looper of the thread delivering onError, and the
            // retry runs there after 500 ms.
            Handler handler = new Handler();
            handler.postDelayed(new RetryInitTask(this), 500);
        }

    }

    @Override
    public void onComplete() {

    }
}
