package com.welritia.game_utils;

import android.content.Context;
import android.provider.Settings;

public class MyDeviceID {

    /**
     * The device's ANDROID_ID, stable for this app on this device. When the system has none it
     * returns null, and PrefData.setDeviceId(null) then leaves PrefData's default id in place.
     */
    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
