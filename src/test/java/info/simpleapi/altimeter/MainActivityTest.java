/*
 * Drives MainActivity through its start-up checks and its screen actions on a simulated device.
 * Each test first sets up permissions, Play services and location providers through the StartApp
 * helpers, then launches the activity. It answers the activity's permission request (code 123) or
 * settings resolution (code 109) by calling the activity's callbacks directly. Fixes arrive either
 * through the shadow LocationManager or straight through onLocationChanged. Results are read from
 * views, the clipboard, toasts, dialogs, shared preferences and the intents the activity starts,
 * and the main looper is idled wherever the effect is posted rather than run at once.
 */
package info.simpleapi.altimeter;

import static info.simpleapi.altimeter.StartApp.allowLocation;
import static info.simpleapi.altimeter.StartApp.deliver;
import static info.simpleapi.altimeter.StartApp.fix;
import static info.simpleapi.altimeter.StartApp.handled;
import static info.simpleapi.altimeter.StartApp.iconOf;
import static info.simpleapi.altimeter.StartApp.idle;
import static info.simpleapi.altimeter.StartApp.installPlayServices;
import static info.simpleapi.altimeter.StartApp.launch;
import static info.simpleapi.altimeter.StartApp.locationManager;
import static info.simpleapi.altimeter.StartApp.startOnReadyDevice;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.facebook.ads.AdView;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The order must match the activity's request, because assertArrayEquals compares element by
     * element.
     */
    private static final String[] LOCATION = {
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

    /** Shows the latest dialog's message, then presses its OK and tells whether the activity finished. */
    private static boolean okFinishes(Activity activity, String message) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(message, shadowOf(dialog).getMessage().toString());
        // The looper is idled after the click because the finish can be posted work; without the
        // idle, isFinishing could still read false.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        return activity.isFinishing();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int iconRes(Activity activity) {
        return iconOf(activity.getWindow().getDecorView());
    }

    private static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void gpsFixShowsAltitudeOnMainLayout() {
        MainActivity activity = startOnReadyDevice();

        deliver(fix(LocationManager.GPS_PROVIDER, 512.34));

        // The altitude 512.34 is shown with one decimal as "512.3", and receiving the fix swaps
        // the loading layout for the main layout.
        assertEquals("512.3", text(activity, R.id.altitude));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.mainLayout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.loadingLayout).getVisibility());
    }

    @Test
    public void missingPermissionsAreRequestedAndDenialFinishes() {
        installPlayServices();
        MainActivity activity = launch(MainActivity.class);

        // 123 is the request code the activity uses for its location permission request; the later
        // onRequestPermissionsResult call must pass the same code.
        assertEquals(123, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertArrayEquals(LOCATION, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        // One denied permission out of the two is enough to show the message and finish.
        activity.onRequestPermissionsResult(123, LOCATION,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertTrue(okFinishes(activity, "აპლიკაციის მუშაობისთვის აუცილებელია ადგილმდებარეობის ნებართვა"));
    }

    @Test
    public void grantedPermissionsGoOnToUpdates() {
        installPlayServices();
        MainActivity activity = launch(MainActivity.class);

        // Permissions are granted on the device before the result arrives, so the activity's own
        // permission check passes when it subscribes to updates.
        allowLocation();
        activity.onRequestPermissionsResult(123, LOCATION,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        idle();
        // The activity registers itself as the GPS listener, which is why contains(activity) is
        // the check.
        assertTrue(shadowOf(locationManager()).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).contains(activity));
    }

    @Test
    public void missingPlayServicesShowsErrorThatFinishes() {
        // Play services is left uninstalled here, so start-up shows the generic error dialog,
        // whose OK finishes the activity.
        allowLocation();
        MainActivity activity = launch(MainActivity.class);

        assertTrue(okFinishes(activity, "დაფიქსირდა შეცდომა."));
    }

    @Test
    public void gpsOffStartsResolutionWhoseAnswerDecides() {
        allowLocation();
        installPlayServices();
        // With GPS disabled, the activity asks the system to resolve location settings (code 109)
        // and subscribes to nothing until it gets an answer.
        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        MainActivity activity = launch(MainActivity.class);

        assertEquals(109, shadowOf(activity).getLastIntentSenderRequest().requestCode);
        assertTrue(shadowOf(locationManager()).getLocationUpdateListeners().isEmpty());

        // GPS is switched on before the OK result, so the subscription that follows has an enabled
        // provider.
        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        activity.onActivityResult(109, Activity.RESULT_OK, null);
        assertTrue(shadowOf(locationManager()).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).contains(activity));

        // A cancelled resolution shows the location-required message, and OK finishes the
        // activity.
        activity.onActivityResult(109, Activity.RESULT_CANCELED, null);
        assertTrue(okFinishes(activity, "აპლიკაციის მუშაობისთვის აუცილებელია ადგილმდებარეობის ჩართვა."));
    }

    @Test
    public void deviceWithoutGpsStillStartsViews() {
        allowLocation();
        installPlayServices();
        // With no GPS provider on the device, start-up still reaches the view setup and shows the
        // satellite icon.
        shadowOf(locationManager()).removeProvider(LocationManager.GPS_PROVIDER);
        MainActivity activity = launch(MainActivity.class);

        assertEquals(R.drawable.ic_satellite, iconRes(activity));
    }

    @Test
    public void storedNetworkProviderIsUsed() {
        // The "settings" preference "altitude-provider" picks which provider the activity
        // subscribes to; without it, GPS is used.
        RuntimeEnvironment.getApplication().getSharedPreferences("settings", 0).edit()
                .putString("altitude-provider", LocationManager.NETWORK_PROVIDER).commit();
        shadowOf(locationManager()).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        MainActivity activity = startOnReadyDevice();

        assertTrue(shadowOf(locationManager()).getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER).contains(activity));
        assertFalse(shadowOf(locationManager()).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).contains(activity));
        // The provider icon follows the chosen provider: network shows ic_network and GPS shows
        // ic_satellite.
        assertEquals(R.drawable.ic_network, iconRes(activity));
    }

    @Test
    public void fixesWithoutAltitudeOrNotNewerAreIgnoredAndDestroyStopsUpdates() {
        MainActivity activity = startOnReadyDevice();
        assertEquals(R.drawable.ic_satellite, iconRes(activity));

        // A fix with no altitude is ignored, so the loading layout stays up.
        deliver(new Location(LocationManager.GPS_PROVIDER));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.loadingLayout).getVisibility());

        Location first = fix(LocationManager.GPS_PROVIDER, 100.0);
        activity.onLocationChanged(first);
        Location stale = fix(LocationManager.GPS_PROVIDER, 200.0);
        // The stale fix has the same elapsed-realtime stamp as the first, so it does not count as
        // newer, and its 200 never replaces the displayed 100.
        stale.setElapsedRealtimeNanos(first.getElapsedRealtimeNanos());
        activity.onLocationChanged(stale);
        // A whole-number altitude is shown without a decimal: 100.0 displays as "100".
        assertEquals("100", text(activity, R.id.altitude));

        activity.onDestroy();
        // onDestroy removes the activity from every provider's listener list.
        assertTrue(shadowOf(locationManager()).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void copyPutsShownAltitudeOnClipboard() {
        MainActivity activity = startOnReadyDevice();
        deliver(fix(LocationManager.GPS_PROVIDER, 512.34));

        activity.findViewById(R.id.copyBtn).performClick();

        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipboard gets the displayed text, "512.3", not the full-precision 512.34.
        assertEquals("512.3", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("დაკოპირდა", ShadowToast.getTextOfLatestToast());
    }

    private static AlertDialog openSaveDialog(MainActivity activity, String name) {
        activity.findViewById(R.id.saveBtn).performClick();
        // The looper is idled so the posted dialog is showing before the test looks for it.
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.saveDialogInput)).setText(name);
        return dialog;
    }

    @Test
    public void saveStoresOneNamedEntry() {
        MainActivity activity = startOnReadyDevice();
        deliver(fix(LocationManager.GPS_PROVIDER, 512.34));

        AlertDialog dialog = openSaveDialog(activity, "Peak");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        Map<String, ?> saved = activity.getSharedPreferences("saved-locations", 0).getAll();
        assertEquals(1, saved.size());
        // The single entry holds fields separated by '#': the altitude at full precision, the
        // fix's coordinates, an encoded name field ending in a newline, and the provider name.
        assertEquals("512.34#41.7,44.8#UGVhaw==\n#gps", saved.values().iterator().next());
        assertEquals("შენახულია", ShadowToast.getTextOfLatestToast());
        // A valid name closes the dialog after saving.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void blankNameOrCancelStoresNothing() {
        MainActivity activity = startOnReadyDevice();
        deliver(fix(LocationManager.GPS_PROVIDER, 512.34));
        SharedPreferences saved = activity.getSharedPreferences("saved-locations", 0);

        AlertDialog dialog = openSaveDialog(activity, "   ");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // A name of only spaces counts as blank: a toast is shown, and the dialog stays open
        // because the positive button does not dismiss it in this case.
        assertEquals("დასახელება არ არის მითითებული", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        // Cancel closes the dialog, and the saved-locations store is still empty.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(saved.getAll().isEmpty());
    }

    @Test
    public void providerIconOpensSettings() {
        MainActivity activity = startOnReadyDevice();

        activity.findViewById(R.id.providerIcon).performClick();

        assertEquals(SettingsActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
    }

    @Test
    public void drawerItemsOpenScreensAndStore() {
        MainActivity activity = startOnReadyDevice();
        NavigationView nav = activity.findViewById(R.id.nav_view);

        // The two arrays pair up by index, so each menu item must line up with the screen it
        // opens.
        int[] items = {R.id.nav_saved, R.id.nav_popular, R.id.nav_settings};
        Class<?>[] screens = {SavedActivity.class, PopularActivity.class, SettingsActivity.class};
        for (int i = 0; i < items.length; i++) {
            nav.getMenu().performIdentifierAction(items[i], 0);
            assertEquals(screens[i].getName(), nextStarted(activity).getComponent().getClassName());
        }
        // Vote first tries the market: URI for the app's package.
        nav.getMenu().performIdentifierAction(R.id.ic_vote, 0);
        assertEquals(Uri.parse("market://details?id=info.simpleapi.altimeter"), nextStarted(activity).getData());
    }

    @Test
    public void voteFallsBackToWebStoreWithoutMarketApp() {
        MainActivity activity = startOnReadyDevice();
        Uri web = Uri.parse("https://play.google.com/store/apps/details?id=info.simpleapi.altimeter");
        // Only the web store URI is given a handler, and checkActivities(true) makes unresolvable
        // starts fail, so the market attempt fails and the web link is started instead.
        handled(new Intent(Intent.ACTION_VIEW, web));
        shadowOf(activity.getApplication()).checkActivities(true);

        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.ic_vote, 0);

        assertEquals(web, nextStarted(activity).getData());
    }

    @Test
    public void headerTapClosesDrawer() {
        MainActivity activity = startOnReadyDevice();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // The drawer is opened without animation, so it starts fully open.
        drawer.openDrawer(Gravity.START, false);

        ((NavigationView) activity.findViewById(R.id.nav_view)).getHeaderView(0).performClick();
        // The close slides; here no frame draws it, so the test moves the clock and the slide on.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        // computeScroll advances the drawer's settle animation once the clock has moved, and
        // without it the drawer would still count as open.
        drawer.computeScroll();
        idle();

        assertFalse(drawer.isDrawerOpen(Gravity.START));
    }

    @Test
    public void shareAppStartsChooserWithStoreLink() {
        MainActivity activity = startOnReadyDevice();

        // Share is an options-menu item, not a drawer item.
        shadowOf(activity).clickMenuItem(R.id.share_app);

        Intent chooser = nextStarted(activity);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the send intent in EXTRA_INTENT, and that inner intent's text carries
        // the web store link.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)
                .contains("https://play.google.com/store/apps/details?id=info.simpleapi.altimeter"));
    }

    @Test
    public void bannerHoldsAdView() {
        MainActivity activity = startOnReadyDevice();

        // The ad view is added as the first child of the banner container.
        assertTrue(((android.view.ViewGroup) activity.findViewById(R.id.banner_container)).getChildAt(0) instanceof AdView);
    }
}
