/*
 * Stand-in for Google Play services, a host program on the phone that these machines lack.
 * Only the members the app calls; answers come from the device's own state.
 */
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;

public class SettingsClient {

    private final Context context;

    SettingsClient(Context context) {
        this.context = context;
    }

    /**
     * Answers from the device's LocationManager: GPS on satisfies the request; GPS present but off
     * needs a resolution that opens the system location settings; no GPS provider cannot change.
     */
    public Task<LocationSettingsResponse> checkLocationSettings(LocationSettingsRequest request) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Only the GPS provider is weighed, whatever the request asks, unlike Play services, which
        // also looks at network location and the request's priority.
        if (!manager.getAllProviders().contains(LocationManager.GPS_PROVIDER)) {
            return Task.forFailure(new ApiException(
                    new Status(LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE, null)));
        }
        if (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            return Task.forResult(new LocationSettingsResponse());
        }
        // This opens the system settings screen, where Play services would show its own in-app
        // consent dialog.
        PendingIntent resolution = PendingIntent.getActivity(context, 0,
                new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), PendingIntent.FLAG_IMMUTABLE);
        return Task.forFailure(new ResolvableApiException(
                new Status(CommonStatusCodes.RESOLUTION_REQUIRED, resolution)));
    }
}
