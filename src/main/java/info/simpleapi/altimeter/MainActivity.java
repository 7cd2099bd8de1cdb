/*
 * Shows the device's current altitude above sea level and lets the user copy it or save it under a
 * name. Startup runs as a fixed chain. onCreate sets up the toolbar, drawer and banner ad, then
 * checkPermissionsAndStart asks for location permission. startLocationUpdates checks the device
 * location settings through Play Services, and initViews wires the buttons and calls
 * requestProviderUpdates. Fixes then arrive through onLocationChanged, which keeps the newest one
 * in lastLocation and shows the main layout. The save dialog's listeners read lastLocation, the
 * two preference files and the helper methods on this activity, which is why those members are
 * public.
 */
package info.simpleapi.altimeter;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.AudienceNetworkAds;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.navigation.NavigationView;

import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class MainActivity extends AppCompatActivity implements LocationListener, NavigationView.OnNavigationItemSelectedListener {
    public DrawerLayout drawerLayout;
    public TextView altitudeText;
    public ImageView providerIcon;
    public Button saveButton;
    public ImageView copyButton;
    public LocationManager locationManager;
    public LinearLayout loadingLayout;
    public RelativeLayout mainLayout;
    /**
     * Newest accepted fix that carries an altitude. It stays null until the first such fix
     * arrives, and the copy and save actions read its altitude and coordinates.
     */
    public Location lastLocation;
    public SharedPreferences settingsPrefs;
    public SharedPreferences savedLocationsPrefs;
    public boolean hasFix = false;
    public AdView adView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        drawerLayout = findViewById(R.id.drawer_layout);
        final ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawerLayout.addDrawerListener(drawerToggle);
        // sync the toggle indicator with the drawer's current state
        drawerToggle.syncState();
        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        View layout = navigationView.getHeaderView(0);
        // Tapping the drawer header only closes the drawer.
        layout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                drawerLayout.closeDrawer(Gravity.START);
            }
        });

        AudienceNetworkAds.initialize(this);

        // The banner is created in code, added to the banner_container layout and loaded right
        // away.
        adView = new AdView(MainActivity.this, "YOUR_PLACEMENT_ID", AdSize.BANNER_HEIGHT_50);
        LinearLayout adContainer = findViewById(R.id.banner_container);
        adContainer.addView(adView);
        adView.loadAd();

        // Both preference files are opened private. The provider key
        // "altitude-provider" is read from settingsPrefs in two places, both with GPS as the
        // default.
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        savedLocationsPrefs = getSharedPreferences("saved-locations", MODE_PRIVATE);
        settingsPrefs = getSharedPreferences("settings", MODE_PRIVATE);

        // Everything that depends on location is deferred to this chain, including finding the
        // main views. initViews runs only after the permission and settings checks pass, so the
        // view fields stay null until then.
        checkPermissionsAndStart();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Stops the updates registered by requestProviderUpdates so that fixes are no longer
        // delivered to this destroyed activity.
        if (locationManager != null) {
            locationManager.removeUpdates(this);
        }
    }

    public boolean isPlayServicesAvailable(Context context) {
        // 0 is ConnectionResult.SUCCESS. Any other result makes startLocationUpdates show an error
        // dialog whose button closes the activity.
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == 0;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Shares a plain-text message containing the store link for this package through a system
        // chooser. Returning true marks the menu item as handled.
        if (id == R.id.share_app) {
            try {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(
                        Intent.EXTRA_SUBJECT,
                        "ალტიმეტრი");

                String apkname = "info.simpleapi.altimeter";
                String apkurl = "https://play.google.com/store/apps/details?id="+apkname;
                String apptext = "\n"+"გაიგე რამდენ მეტრზე იმყოფები ზღვის დონიდან\n\n"+apkurl+"\n\n";
                sendIntent.putExtra(Intent.EXTRA_TEXT, apptext);

                startActivity(Intent.createChooser(sendIntent,"გაზიარება"));
            } catch (Exception e) {

            }

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public void checkPermissionsAndStart() {
        // Before Android 6.0, location permissions are granted at install, so the runtime check
        // runs only on M and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int accessFine = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
            int accessCoarse = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);

            // Both fine and coarse location must be granted. If either is missing, both are
            // requested and startup resumes in onRequestPermissionsResult.
            if (accessFine != PackageManager.PERMISSION_GRANTED ||
                accessCoarse != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, PERMISSION_REQUEST_CODE);
                return;
            }
        }

        startLocationUpdates();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && requestCode == PERMISSION_REQUEST_CODE) {
            // Proceeds only when both permissions came back granted, in the order they were
            // requested. Any denial shows a non-cancelable dialog whose only button finishes the
            // activity.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                startLocationUpdates();
            } else {
                try {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setCancelable(false);
                    builder.setMessage("აპლიკაციის მუშაობისთვის აუცილებელია ადგილმდებარეობის ნებართვა");

                    builder.setPositiveButton(
                            "ok",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    MainActivity.this.finish();
                                }
                            }
                    );

                    builder.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Ties the permission result back to the request made in checkPermissionsAndStart.
     */
    private static final int PERMISSION_REQUEST_CODE = 123;

    public void startLocationUpdates() {
        // The LocationRequest built here is used only to ask Play Services whether the device
        // settings meet high-accuracy needs. The fixes themselves come from LocationManager in
        // requestProviderUpdates.
        if (isPlayServicesAvailable(MainActivity.this)) {
            // interval 5 s, fastest interval 3 s, high-accuracy priority
            LocationRequest mLocationRequest = new LocationRequest();
            mLocationRequest.setInterval(5000L);
            mLocationRequest.setFastestInterval(3000L);
            mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

            ArrayList<LocationRequest> requests = new ArrayList<>();
            requests.add(mLocationRequest);

            SettingsClient client = LocationServices.getSettingsClient(this);
            LocationSettingsRequest settingsRequest = new LocationSettingsRequest.Builder()
                    .addAllLocationRequests(requests).setAlwaysShow(true).build();
            Task<LocationSettingsResponse> settingsTask = client.checkLocationSettings(settingsRequest);

            // The settings are already satisfied, so the flow goes straight to initViews.
            settingsTask.addOnSuccessListener(this, new OnSuccessListener<LocationSettingsResponse>() {
                @Override
                public void onSuccess(LocationSettingsResponse response) {
                    initViews();
                }
            });
            OnFailureListener failureListener = new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    // RESOLUTION_REQUIRED launches the system dialog asking the user to turn
                    // location on, and its outcome returns to onActivityResult with request code
                    // 109. SETTINGS_CHANGE_UNAVAILABLE means the settings cannot be changed from
                    // here, so initViews runs anyway. Any other status falls through with no
                    // action.
                    int statusCode = ((ApiException) e).getStatus().getStatusCode();

                    switch (statusCode) {
                        case CommonStatusCodes.RESOLUTION_REQUIRED:
                            try {
                                ResolvableApiException resolvable = (ResolvableApiException) e;
                                Status status = resolvable.getStatus();
                                // ask the user to enable location settings
                                if (status.hasResolution()) {
                                    startIntentSenderForResult(status.getResolution().getIntentSender(), 109, null, 0, 0, 0);
                                }
                            } catch (IntentSender.SendIntentException sie) {
                            }
                            break;
                        case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                            initViews();
                            break;
                    }
                }
            };
            settingsTask.addOnFailureListener(this, failureListener);
        } else {
            // Without Play Services the settings check cannot run, so a non-cancelable error
            // dialog is shown and its OK button closes the activity.
            try {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setCancelable(false);
                builder.setMessage("დაფიქსირდა შეცდომა.");

                builder.setPositiveButton(
                        "ok",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                MainActivity.this.finish();
                            }
                        }
                );

                builder.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 109 matches the code passed to startIntentSenderForResult. RESULT_OK means the user
        // turned location on and the screen starts. RESULT_CANCELED ends with a dialog that closes
        // the activity.
        if (requestCode == 109) {
            switch (resultCode) {
                case Activity.RESULT_OK:
                    initViews();
                    break;
                case Activity.RESULT_CANCELED:
                    try {
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setCancelable(false);
                        builder.setMessage("აპლიკაციის მუშაობისთვის აუცილებელია ადგილმდებარეობის ჩართვა.");

                        builder.setPositiveButton(
                                "ok",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        MainActivity.this.finish();
                                    }
                                }
                        );

                        builder.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    }

    /**
     * Must run before requestProviderUpdates and onLocationChanged, because both write to
     * providerIcon, altitudeText and the layouts found here. Three paths reach it: settings
     * success, SETTINGS_CHANGE_UNAVAILABLE and a RESULT_OK from onActivityResult.
     */
    public void initViews() {
        loadingLayout = findViewById(R.id.loadingLayout);
        mainLayout = findViewById(R.id.mainLayout);
        altitudeText = findViewById(R.id.altitude);
        copyButton = findViewById(R.id.copyBtn);
        saveButton = findViewById(R.id.saveBtn);
        providerIcon = findViewById(R.id.providerIcon);
        TextView noteText = findViewById(R.id.noteText);

        noteText.setAnimation(AnimationUtils.loadAnimation(this, R.anim.blink));

        copyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                if (clipboard != null) {
                    // The clip holds the same one-decimal string shown on screen, built from the
                    // last accepted fix.
                    ClipData clip = ClipData.newPlainText("text", formatAltitude(lastLocation.getAltitude()));
                    clipboard.setPrimaryClip(clip);
                    final Toast toast = Toast.makeText(MainActivity.this, "დაკოპირდა", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.BOTTOM, 0, 50);
                    toast.show();
                }
            }
        });

        providerIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, SettingsActivity.class));
            }
        });

        // The save flow is split over four listener classes, starting here. This activity is
        // passed in so that later steps can reach its fields and helpers.
        saveButton.setOnClickListener(new SaveDialogClickListener(this));

        requestProviderUpdates();
    }

    /**
     * State 1 shows the loading layout and hides the main one, and state 2 does the opposite. Any
     * other value changes nothing.
     */
    public void setLayoutState(int state) {
        if(state == 1){
            loadingLayout.setVisibility(View.VISIBLE);
            mainLayout.setVisibility(View.GONE);
        }

        if(state == 2){
            loadingLayout.setVisibility(View.GONE);
            mainLayout.setVisibility(View.VISIBLE);
        }
    }

    public void requestProviderUpdates() {
        // Reads the provider chosen in settings. Any value other than the network provider's name,
        // including a missing key, selects GPS.
        String provider = settingsPrefs.getString("altitude-provider", LocationManager.GPS_PROVIDER);
        try {
            if (provider.equals(LocationManager.NETWORK_PROVIDER)) {
                // Updates are requested every 5000 ms with a minimum distance of 0 m, and only if
                // the provider is enabled. The icon is set either way, so it shows the chosen
                // provider even when no updates will come.
                if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)){
                    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 5000, 0, this);
                }
                providerIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_network));
            } else {
                if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)){
                    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 5000, 0, this);
                }
                providerIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_satellite));
            }
        } catch (SecurityException e) {
            // A SecurityException comes when permission is missing and an IllegalArgumentException
            // when the device lacks the provider. Both are only logged, so no updates are
            // registered.
            Log.i("requestLocationUpdates", "fail to request location update, ignore", e);
        } catch (IllegalArgumentException e) {
            Log.d("requestLocationUpdates", "provider does not exist " + e.getMessage());
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        if (location != null) {
            if (location.hasAltitude()) {
                // Fixes without altitude are ignored. A fix replaces the kept one only if it is
                // newer by elapsed realtime, so a late or repeated delivery cannot overwrite a
                // newer reading. The first fix with altitude is always accepted.
                if (lastLocation == null || location.getElapsedRealtimeNanos() > lastLocation.getElapsedRealtimeNanos()) {
                    lastLocation = location;

                    // Each accepted fix switches to the main layout and hides the loading view.
                    setLayoutState(2);
                    altitudeText.setText(formatAltitude(location.getAltitude()));

                    if (!hasFix) {
                        hasFix = true;
                    }
                }
            }
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    public String encodeBase64(String name) {
        // Encodes the name as UTF-8 bytes, then as Base64 with DEFAULT flags, which wrap long
        // output and end with a newline. The Base64 alphabet has no '#', so the name cannot break
        // the '#'-separated saved record.
        byte[] data = name.getBytes(StandardCharsets.UTF_8);
        return Base64.encodeToString(data, Base64.DEFAULT);
    }

    public String currentTimestamp() {
        // Milliseconds since the epoch as a decimal string, used as the key of a saved location.
        return String.valueOf(System.currentTimeMillis());
    }

    public String formatAltitude(double altitude) {
        // "#.#" keeps at most one fraction digit, using half-even rounding, and drops a trailing
        // zero. For example, 512.34 gives "512.3" and 100.04 gives "100". The decimal separator
        // follows the default locale.
        DecimalFormat format = new DecimalFormat("#.#");
        return format.format(altitude);
    }

    public TranslateAnimation createShakeAnimation() {
        final int shakeDuration = 500;
        final float shakeCounts = 7.0f;

        // Moves the view at most 10 px along x. CycleInterpolator with 7 cycles swings the offset
        // between -10 and +10 px seven times over 500 ms, about 71 ms per cycle.
        TranslateAnimation shake = new TranslateAnimation(0, 10, 0, 0);
        shake.setDuration(shakeDuration);
        shake.setInterpolator(new CycleInterpolator(shakeCounts));

        return shake;
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.nav_saved) {
            startActivity(new Intent(MainActivity.this, SavedActivity.class));
        } else if (id == R.id.nav_popular) {
            startActivity(new Intent(MainActivity.this, PopularActivity.class));
        } else if (id == R.id.nav_settings) {
            startActivity(new Intent(MainActivity.this, SettingsActivity.class));
        } else if (id == R.id.ic_vote) {
            String packageName = getPackageName();
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
            } catch (ActivityNotFoundException anfex) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
            }
        }

        // Returning false leaves the tapped item unmarked as selected in the drawer.
        return false;
    }
}
