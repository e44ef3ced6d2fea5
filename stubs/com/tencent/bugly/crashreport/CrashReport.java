// Stand-in for Bugly's CrashReport client: keeps what it is given and sends nothing anywhere.
package com.tencent.bugly.crashreport;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class CrashReport {
    private static Context appContext;
    private static String appId;
    private static boolean debug;
    private static int userSceneTag;
    private static final Map<String, String> userData = new HashMap<>();

    /**
     * Bugly starts crash capture and upload here, but this stub only stores the arguments.
     */
    public static synchronized void initCrashReport(Context context, String appId, boolean isDebug) {
        appContext = context;
        CrashReport.appId = appId;
        debug = isDebug;
    }

    public static synchronized void setUserSceneTag(Context context, int tagId) {
        userSceneTag = tagId;
    }

    public static synchronized void putUserData(Context context, String key, String value) {
        userData.put(key, value);
    }
}
