/*
 * Parses the reply to a request whose only visible result is a toast. A body that parses to null
 * shows the network-error string resource. Any parsed body, whatever its status, has no visible
 * effect. Read and parse exceptions are only printed, and transport errors are ignored, so nothing
 * here calls back into initUtil.
 */
package com.lorlenix.wygamesdk.init;

import com.lorlenix.wygamesdk.bean.result.ResultSendApl.ResultSendAplBody;
import com.lorlenix.wygamesdk.utils.AppUtil;
import com.lorlenix.wygamesdk.utils.GsonUtil;
import com.lorlenix.wygamesdk.utils.MessageUtil;
import com.lorlenix.wygamesdk.utils.StreamUtil;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import okhttp3.ResponseBody;

class SendAplObserver implements Observer<ResponseBody> {
    final InitUtil initUtil;

    SendAplObserver(InitUtil initUtil) {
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
            ResultSendAplBody aplBody = GsonUtil.fromJson(StreamUtil.readString(value), ResultSendAplBody.class);
            if (aplBody != null) {
                if (aplBody.getStatus().equals("ok")) {

                }
            } else {
                MessageUtil.show(AppUtil.getString(AppUtil.getResId("wy_net_work_error", "string")));
            }
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    @Override
    public void onError(Throwable e) {

    }

    @Override
    public void onComplete() {

    }
}
