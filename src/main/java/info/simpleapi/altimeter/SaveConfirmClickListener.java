/*
 * Handles the save dialog's OK button. A non-blank name stores the latest fix in the
 * saved-locations preferences and closes the dialog, while a blank one shakes the input and keeps
 * the dialog open. The activity's preferences, last fix and helpers are reached through the show
 * listener and click listener chain.
 */
package info.simpleapi.altimeter;

import android.content.SharedPreferences;
import android.location.LocationManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

public class SaveConfirmClickListener implements View.OnClickListener {
    public final SaveDialogShowListener showListener;

    public SaveConfirmClickListener(SaveDialogShowListener showListener) {
        this.showListener = showListener;
    }

    @Override
    public void onClick(View view) {
        String saveName = showListener.text.getText().toString();
        // The name is checked after trimming, so spaces alone count as empty, but the stored name
        // is not trimmed.
        if (!TextUtils.isEmpty(saveName.trim())) {
            String provider = showListener.clickListener.activity.settingsPrefs.getString(
                    "altitude-provider",
                    LocationManager.GPS_PROVIDER
            );

            SharedPreferences.Editor editor = showListener.clickListener.activity.savedLocationsPrefs.edit();
            // Each record is stored as altitude#latitude,longitude#base64 name#provider under a
            // millisecond timestamp key, for example "512.3#41.7,44.8#...#gps". Two saves in the
            // same millisecond share a key, so the later one replaces the earlier.
            editor.putString(
                    showListener.clickListener.activity.currentTimestamp(),
                    showListener.clickListener.activity.lastLocation.getAltitude() +
                            "#" + showListener.clickListener.activity.lastLocation.getLatitude() +
                            "," + showListener.clickListener.activity.lastLocation.getLongitude() +
                            "#" + showListener.clickListener.activity.encodeBase64(saveName) +
                            "#" + provider
            );

            editor.apply();

            final Toast toast = Toast.makeText(showListener.clickListener.activity, "შენახულია", Toast.LENGTH_LONG);
            toast.setGravity(Gravity.BOTTOM, 0, 50);
            toast.show();
            showListener.dialog.dismiss();
        } else {
            // The dialog is not dismissed here, so the user can type a name and press OK again.
            showListener.text.startAnimation(showListener.clickListener.activity.createShakeAnimation());
            final Toast toast = Toast.makeText(showListener.clickListener.activity, "დასახელება არ არის მითითებული", Toast.LENGTH_LONG);
            toast.setGravity(Gravity.BOTTOM, 0, 50);
            toast.show();
        }
    }
}
