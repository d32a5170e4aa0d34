/*
 * Each public lookup fixes a resource type (layout, id, drawable or string) and passes the name to
 * one private getIdentifier call against the context's own package. The result is 0 when nothing
 * of that name and type exists, so callers such as LoginPanel depend on resources with exactly
 * these names in the app package.
 */
package com.ralvalix.utils;

import android.content.Context;

/**
 * Looks up resource ids by name in the app's package.
 */
public class ResUtils {

    public static int getLayoutId(Context context, String name) {
        return getResId(context, name, "layout");
    }

    public static int getId(Context context, String name) {
        return getResId(context, name, "id");
    }

    public static int getDrawableId(Context context, String name) {
        return getResId(context, name, "drawable");
    }

    public static int getStringId(Context context, String name) {
        return getResId(context, name, "string");
    }

    /**
     * The lookup happens at run time by name, so a renamed resource turns into 0 here instead of a
     * compile error.
     */
    private static int getResId(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
