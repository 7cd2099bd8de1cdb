/*
 * Stand-in for Google Play services, a host program on the phone that these machines lack.
 * Only the members the app calls; answers come from the device's own state.
 */
package com.google.android.gms.tasks;

public interface OnFailureListener {

    void onFailure(Exception e);
}
