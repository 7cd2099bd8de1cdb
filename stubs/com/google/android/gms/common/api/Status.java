/*
 * Stand-in for Google Play services, a host program on the phone that these machines lack.
 * Only the members the app calls; answers come from the device's own state.
 */
package com.google.android.gms.common.api;

import android.app.PendingIntent;

public final class Status {

    private final int statusCode;

    private final PendingIntent resolution;

    public Status(int statusCode, PendingIntent resolution) {
        this.statusCode = statusCode;
        this.resolution = resolution;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public boolean hasResolution() {
        return resolution != null;
    }

    public PendingIntent getResolution() {
        return resolution;
    }
}
