/*
 * Stand-in for Google Play services, a host program on the phone that these machines lack.
 * Only the members the app calls; answers come from the device's own state.
 */
package com.google.android.gms.location;

import java.util.Collection;

/** SettingsClient here answers from the GPS provider alone, so the request's values are not kept. */
public final class LocationSettingsRequest {

    public static final class Builder {

        public Builder addAllLocationRequests(Collection<LocationRequest> requests) {
            return this;
        }

        public Builder setAlwaysShow(boolean show) {
            return this;
        }

        public LocationSettingsRequest build() {
            return new LocationSettingsRequest();
        }
    }
}
