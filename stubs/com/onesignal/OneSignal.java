// Stand-in for the OneSignal push SDK (not served here): keeps in-app message triggers in memory,
// and the device state tells the platform's real answer on whether notifications are enabled.
package com.onesignal;

import android.content.Context;
import android.util.Log;

import androidx.core.app.NotificationManagerCompat;

import java.util.HashMap;
import java.util.Map;

public class OneSignal {
    private static Context appContext;
    private static final Map<String, Object> triggers = new HashMap<>();

    /** A new process starts with no triggers. */
    public static void initWithContext(Context context) {
        appContext = context.getApplicationContext();
        triggers.clear();
    }

    public static void setAppId(String appId) {
        // Only logs the id, unlike the SDK, which registers the device with that app.
        Log.d("OneSignal", "appId " + appId);
    }

    public static OSDeviceState getDeviceState() {
        return appContext == null ? null : new OSDeviceState(NotificationManagerCompat.from(appContext).areNotificationsEnabled());
    }

    public static void addTrigger(String key, Object value) {
        triggers.put(key, value);
    }

    public static Object getTriggerValueForKey(String key) {
        return triggers.get(key);
    }
}
