/*
 * A delayed retry that reissues the first init request through the observer's InitUtil.
 */
package com.lorlenix.wygamesdk.init;

class RetryInitTask implements Runnable {
    final InitObserver observer;

    RetryInitTask(InitObserver observer) {
        this.observer = observer;
    }

    @Override
    public void run() {
        observer.initUtil.requestInit();
    }
}
