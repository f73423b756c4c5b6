// Stand-in for OneSignal's device state (not served here).
package com.onesignal;

public class OSDeviceState {
    private final boolean notificationsEnabled;

    OSDeviceState(boolean notificationsEnabled) {
        this.notificationsEnabled = notificationsEnabled;
    }

    public boolean areNotificationsEnabled() {
        return notificationsEnabled;
    }
}
