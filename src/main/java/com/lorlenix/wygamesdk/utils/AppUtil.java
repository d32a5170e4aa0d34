/*
 * Resource, string and process-state helpers that all go through the context returned by
 * WyGame.getContext, so each one needs that context to be usable when it is called.
 */
package com.lorlenix.wygamesdk.utils;

import android.app.ActivityManager;
import android.content.Context;

import com.lorlenix.wygamesdk.common.WyGame;

import java.util.List;

public class AppUtil {

    /**
     * Resolves the name in the context's own package; Resources.getIdentifier returns 0 when no
     * resource of that name and type exists.
     */
    public static int getResId(String name, String type) {
        Context context = WyGame.getContext();
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static String getString(int resId) {
        return WyGame.getContext().getString(resId);
    }

    /**
     * Whether this app's process is a foreground one among the running app processes.
     */
    public static boolean isAppForeground() {
        Context context = WyGame.getContext();
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // getRunningAppProcesses may return null, so a null list, like an empty one, ends in
        // false.
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                // Only the process whose name equals the package name counts, and its importance
                // must be exactly IMPORTANCE_FOREGROUND, so any lesser importance, visible
                // included, gives false. The flow test empties the process list to make the app
                // look backgrounded.
                if (process.processName.equals(context.getPackageName())
                        && process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    return true;
                }
            }
        }
        return false;
    }
}
