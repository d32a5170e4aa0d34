/*
 * Finds a resource id by name and type by delegating to AppUtil.getResId.
 */
package com.lorlenix.wygamesdk.utils;

public class ResourceUtil {

    public static int getResId(String name, String type) {
        return AppUtil.getResId(name, type);
    }
}
