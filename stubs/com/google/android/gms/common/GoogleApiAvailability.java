/*
 * Stand-in for Google Play services, a host program on the phone that these machines lack.
 * Only the members the app calls; answers come from the device's own state.
 */
package com.google.android.gms.common;

import android.content.Context;
import android.content.pm.PackageManager;

public class GoogleApiAvailability {

    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    /** SUCCESS (0) when the Play services package is installed on the device, else SERVICE_MISSING (1). */
    public int isGooglePlayServicesAvailable(Context context) {
        try {
            // Only the package's presence is checked here, unlike Play services, which also
            // reports a disabled or outdated package with other codes.
            context.getPackageManager().getPackageInfo("com.google.android.gms", 0);
            return 0;
        } catch (PackageManager.NameNotFoundException e) {
            return 1;
        }
    }
}
