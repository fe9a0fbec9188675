/*
 * Holds package-private string constants for the analytics helpers: Mixpanel project tokens, event
 * names, event property keys and profile property keys. AnalyticsUtils reads the staging token and
 * these keys.
 */
package org.evrovik.xnpc.Utils;

public class AnalyticsConstants {
    static String MIXPANEL_TOKEN_PRODUCTION = "";
    static String MIXPANEL_TOKEN_STAGING = "YOUR_MIXPANEL_TOKEN";

    static String EVENT_CLICK = "Click";
    static String EVENT_SESSION = "Session";

    static String EVENT_SCREEN_FOCUSED = "event_screen_focused";
    static String PROP_CLICK_ACTION = "click_action";
    static String PROP_SCREEN = "screen";
    static String PROP_DURATION = "duration";
    static String PROP_IP = "$ip";

    static String PROFILE_PROP_NAME = "$name";
    static String PROFILE_TOTAL_TIME = "TotalPlayerTime";
    static String PROFILE_PROP_OS = "$os";
}
