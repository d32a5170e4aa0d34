/*
 * Four results go back to the aggregator: a login message, a logout message, an exit decision with
 * a message, and an OAID lookup outcome. ChannelSDKTest records each call as the method name
 * followed by its arguments.
 */
package com.valbetro.base;

/**
 * The aggregator's callback, handed in to SDKInit and the other hooks.
 */
public interface ChannelSdkCallback {
    void onLoginChannelCallback(String message);

    void onLogOutCallback(String message);

    /**
     * The test gets true with "Exit Game." after the positive button of the exit dialog.
     */
    void onExiGameCallback(boolean exit, String message);

    void onGetOaidCallback(boolean success, String oaid);
}
