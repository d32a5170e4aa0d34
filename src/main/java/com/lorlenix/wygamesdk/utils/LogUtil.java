/*
 * Writes debug lines under the tag WyGame; String.valueOf prints null as "null".
 */
package com.lorlenix.wygamesdk.utils;

import android.util.Log;

public class LogUtil {

    public static void log(String message) {
        Log.d("WyGame", String.valueOf(message));
    }
}
