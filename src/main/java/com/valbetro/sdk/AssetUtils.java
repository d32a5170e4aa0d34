/*
 * Scans a UTF-8 assets file line by line and returns the trimmed text after the first '=' on the
 * first line whose trimmed key matches. ChannelSDKTest expects the app id and secret sent at init
 * to come from such a file.
 */
package com.valbetro.sdk;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Reads the channel's parameters from an assets file of key=value lines.
 */
public class AssetUtils {

    /**
     * The value of key in the assets file, or null when the file or the key is missing.
     */
    public static String getParamCnfValuebyKey(Context context, String file, String key) {
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open(file), "UTF-8"));
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    // Only the first '=' splits the line, so a value may itself contain '=';
                    // "appid = wy1001" gives key "appid" and value "wy1001".
                    int split = line.indexOf('=');
                    // split > 0 skips lines without '=' and lines that begin with it, and the
                    // first matching line wins over any later line with the same key.
                    if (split > 0 && line.substring(0, split).trim().equals(key)) {
                        return line.substring(split + 1).trim();
                    }
                }
            } finally {
                // The finally block closes the reader on the early return as well.
                reader.close();
            }
        } catch (IOException e) {
            // An IOException from open or read, such as a missing file, is only printed, and
            // control falls through to null.
            e.printStackTrace();
        }
        return null;
    }
}
