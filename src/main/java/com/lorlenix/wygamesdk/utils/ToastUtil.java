/*
 * Shows a short toast built on the context that WyGame.getContext returns.
 */
package com.lorlenix.wygamesdk.utils;

import android.widget.Toast;

import com.lorlenix.wygamesdk.common.WyGame;

public class ToastUtil {

    public static void show(String message) {
        Toast.makeText(WyGame.getContext(), message, Toast.LENGTH_SHORT).show();
    }
}
