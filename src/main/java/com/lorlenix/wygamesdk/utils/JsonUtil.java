/*
 * Passes JSON-to-object conversion straight to GsonUtil and adds nothing.
 */
package com.lorlenix.wygamesdk.utils;

public class JsonUtil {

    public static <T> T fromJson(String json, Class<T> type) {
        return GsonUtil.fromJson(json, type);
    }
}
