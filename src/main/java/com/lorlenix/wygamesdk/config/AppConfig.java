/*
 * Process-wide static settings read by WyGame and InitUtil, where null means not yet set.
 */
package com.lorlenix.wygamesdk.config;

/**
 * SDK settings. WyGame.onCreate fills each one that is still unset from res/values/settings.xml.
 */
public class AppConfig {
    /** Base of the SDK server, e.g. http://localhost:8080/. */
    public static String serverUrl;
    /** Base that init's redirect answer gave; when set, every call but init goes there. */
    public static String redirectUrl;
    public static String defaultWebGameUrl;
    /**
     * InitActivity passes appId and appSecret into WyGame.init, which takes them as parameters
     * rather than reading them from here.
     */
    public static String appId;
    public static String appSecret;
    /** Shows the TEST marker on each activity. */
    public static Boolean isTestEnv;
}
