/*
 * Reads a whole OkHttp response body into a String; OkHttp lets a body be read this way only once.
 */
package com.lorlenix.wygamesdk.utils;

import java.io.IOException;

import okhttp3.ResponseBody;

public class StreamUtil {

    public static String readString(ResponseBody body) throws IOException {
        return body.string();
    }
}
