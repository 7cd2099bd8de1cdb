/*
 * Stand-in for Google Play services, a host program on the phone that these machines lack.
 * Only the members the app calls; answers come from the device's own state.
 */
package com.google.android.gms.location;

import android.content.Context;

public class LocationServices {

    public static SettingsClient getSettingsClient(Context context) {
        return new SettingsClient(context);
    }
}
