/*
 * Puts the simulated device into the state the app needs and launches its screens, for the tests
 * in this package and for its own start test. The helpers set up Play services, location
 * permission, providers and intent handlers. launch builds and resumes an activity and then drains
 * posted work; fix and deliver create location fixes and push them through the shadow
 * LocationManager. Device setup must happen before launch, because start-up reads permissions and
 * providers only once. The start test also draws the main screen into a PNG.
 */
package info.simpleapi.altimeter;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Starts the app as the phone's launcher would, with Robolectric as the device: Play services
 * installed, the GPS provider on, the location request allowed and one GPS fix with an altitude.
 * Run it with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    /**
     * The package name MainActivity's Play services check looks for; with no package of this name
     * installed, start-up shows an error instead.
     */
    static final String PLAY_SERVICES = "com.google.android.gms";

    static void installPlayServices() {
        PackageInfo playServices = new PackageInfo();
        playServices.packageName = PLAY_SERVICES;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(playServices);
    }

    /**
     * Grants both fine and coarse location, because the activity requests them as a pair.
     */
    static void allowLocation() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    static LocationManager locationManager() {
        return RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The drawable resource the provider icon inside this view shows. */
    static int iconOf(View view) {
        // getCreatedFromResId gives the resource ID the drawable was loaded from, so tests can
        // compare it with R.drawable values.
        return shadowOf(((ImageView) view.findViewById(R.id.providerIcon)).getDrawable()).getCreatedFromResId();
    }

    /** The screen starts as the launcher or an intent would; posted work such as the settings answer runs. */
    static <T extends Activity> T launch(Class<T> screen) {
        T activity = Robolectric.buildActivity(screen).setup().get();
        // setup runs create, start and resume, then idle drains work posted during start-up, such
        // as the answer to the location settings check.
        idle();
        return activity;
    }

    /** Lets one activity on the device answer this intent. */
    static void handled(Intent intent) {
        // A made-up activity entry is enough for the package manager to report that something can
        // handle the intent.
        ResolveInfo handler = new ResolveInfo();
        handler.activityInfo = new ActivityInfo();
        handler.activityInfo.packageName = "handler";
        handler.activityInfo.name = "Handler";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(intent, handler);
    }

    /** Play services installed, GPS on, location allowed; then the launcher starts MainActivity. */
    static MainActivity startOnReadyDevice() {
        allowLocation();
        installPlayServices();
        // GPS is switched on explicitly so the activity subscribes at start-up instead of asking
        // for a settings resolution.
        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        return launch(MainActivity.class);
    }

    /** A fix as the device reports it, stamped now. */
    static Location fix(String provider, double altitude) {
        Location location = new Location(provider);
        // Fixed coordinates, so saved entries and map intents in the tests always show 41.7,44.8.
        location.setLatitude(41.7);
        location.setLongitude(44.8);
        location.setAltitude(altitude);
        location.setTime(System.currentTimeMillis());
        // The elapsed-realtime stamp is what the MainActivity tests vary to make a fix count as
        // not newer, so each fresh fix takes the current clock.
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return location;
    }

    static void deliver(Location location) {
        shadowOf(locationManager()).simulateLocation(location);
        // Delivery to listeners is posted to the main looper, so the views change only after idle.
        idle();
    }

    @Test
    public void start() throws IOException {
        MainActivity activity = startOnReadyDevice();
        deliver(fix(LocationManager.GPS_PROVIDER, 512.34));
        System.out.println("altitude: " + ((TextView) activity.findViewById(R.id.altitude)).getText());

        View screen = activity.getWindow().getDecorView();
        // The bitmap takes the laid-out size of the decor view; native graphics mode is what makes
        // the draw produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, normally the project root when run
        // through Maven.
        File png = new File("target/main-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + png.getAbsolutePath());
    }
}
