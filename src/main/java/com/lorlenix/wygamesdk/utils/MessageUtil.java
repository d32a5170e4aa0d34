/*
 * Shows a message to the user by passing it straight to ToastUtil.
 */
package com.lorlenix.wygamesdk.utils;

public class MessageUtil {

    public static void show(String message) {
        ToastUtil.show(message);
    }
}
