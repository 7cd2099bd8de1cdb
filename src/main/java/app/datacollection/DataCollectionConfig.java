/*
 * Decides whether data collection starts enabled by checking a stored preference first, then an
 * app manifest meta-data flag, and finally defaulting to true. The constructor picks the storage
 * context, opens a private preferences file named by a fixed prefix plus the given name, and sets
 * the AtomicBoolean once from the first source that has a value.
 */
package app.datacollection;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import androidx.core.content.ContextCompat;

import app.settings.ComponentSettings;

import java.util.concurrent.atomic.AtomicBoolean;

public class DataCollectionConfig {

    private static final String FIREBASE_PREFS = "com.google.firebase.common.prefs:";

    private static final String DEFAULT_DATA_COLLECTION_ENABLED_KEY =
            "firebase_data_collection_default_enabled";

    /**
     * Same text as the preference key, but this one is looked up in the manifest meta-data bundle
     * instead.
     */
    private static final String MANIFEST_METADATA_AUTO_DATA_COLLECTION_ENABLED =
            "firebase_data_collection_default_enabled";

    /**
     * AtomicBoolean lets several threads read and update the flag without extra locking.
     */
    public final AtomicBoolean dataCollectionEnabled;

    public final Context appContext;

    public final SharedPreferences preferences;

    public DataCollectionConfig(Context applicationContext, String name,
            ComponentSettings settings) {
        Context deviceProtectedStorageContext;
        // From API 24 on, a context that is not already device-protected is swapped for its
        // device-protected counterpart, so the preferences file lives in storage readable before
        // the user unlocks the device. On older releases the given context is used as is.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && !ContextCompat.isDeviceProtectedStorage(applicationContext)) {
            deviceProtectedStorageContext = getDeviceProtectedStorageContext(applicationContext);
        } else {
            deviceProtectedStorageContext = applicationContext;
        }
        this.appContext = deviceProtectedStorageContext;
        this.preferences =
                deviceProtectedStorageContext.getSharedPreferences(FIREBASE_PREFS + name,
                        Context.MODE_PRIVATE);
        // A stored value wins over the manifest. The fallback of true in getBoolean is never
        // reached, since contains was checked first.
        if (preferences.contains(DEFAULT_DATA_COLLECTION_ENABLED_KEY)) {
            this.dataCollectionEnabled =
                    new AtomicBoolean(preferences.getBoolean(DEFAULT_DATA_COLLECTION_ENABLED_KEY, true));
            return;
        }
        // Null means the manifest gives no answer, and that enables collection.
        Boolean manifestFlag = readManifestFlag(appContext);
        this.dataCollectionEnabled =
                new AtomicBoolean(manifestFlag == null ? true : manifestFlag);
    }

    /**
     * Returns the manifest boolean, or null when the key is absent or the package lookup fails, so
     * callers can tell "unset" from false.
     */
    private static Boolean readManifestFlag(Context context) {
        try {
            ApplicationInfo applicationInfo;
            Bundle bundle;
            PackageManager packageManager = context.getPackageManager();
            // Without GET_META_DATA metaData is not filled in. Any missing link or absent key
            // returns null.
            if (packageManager == null || (applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA)) == null || (bundle = applicationInfo.metaData) == null || !bundle.containsKey(MANIFEST_METADATA_AUTO_DATA_COLLECTION_ENABLED)) {
                return null;
            }
            return applicationInfo.metaData.getBoolean(MANIFEST_METADATA_AUTO_DATA_COLLECTION_ENABLED);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * Returns null below API 24; the constructor only calls it behind the same version check.
     */
    private static Context getDeviceProtectedStorageContext(Context context) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? context.createDeviceProtectedStorageContext() : null;
    }
}
