/*
 * Stand-in for Google Play services, a host program on the phone that these machines lack.
 * Only the members the app calls; answers come from the device's own state.
 */
package com.google.android.gms.location;

/** SettingsClient here answers from the GPS provider alone, so the request's values are not kept. */
public final class LocationRequest {

    public static final int PRIORITY_HIGH_ACCURACY = 100;

    public LocationRequest setInterval(long millis) {
        // Negative values are accepted here, while Play services rejects them with an
        // IllegalArgumentException.
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        return this;
    }

    public LocationRequest setPriority(int priority) {
        return this;
    }
}
