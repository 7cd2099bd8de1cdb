/*
 * Exercises the saved-locations list, the settings screen and the web-based popular-places screen.
 * Saved entries are written directly into shared preferences in the same '#'-separated form that
 * MainActivity saves, and the list rows are then found by their title text. Web page events are
 * fed to the WebView's client by hand, using a minimal main-frame request and error, and each
 * result is read from which of three panels is visible. Delayed work such as reloads and the
 * restart is checked by moving the main looper's clock.
 */
package info.simpleapi.altimeter;

import static info.simpleapi.altimeter.StartApp.handled;
import static info.simpleapi.altimeter.StartApp.iconOf;
import static info.simpleapi.altimeter.StartApp.idle;
import static info.simpleapi.altimeter.StartApp.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.savedlocations.SavedLocationsAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collections;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class OtherScreensTest {

    /**
     * Two stored entries: a GPS one titled "Peak" and a network one; the values match what saving
     * in MainActivity produces.
     */
    private static final String PEAK = "512.34#41.7,44.8#UGVhaw==\n#gps";
    private static final String FIELD = "120.5#41.6,44.7#4YOV4YOU4YOa4YOY\n#network";

    private static SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, 0);
    }

    private static Intent view(String uri) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
    }

    /**
     * Searches only the rows currently attached to the list, matching the title exactly, and
     * throws an AssertionError when none matches.
     */
    private static View rowWith(RecyclerView list, String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (((TextView) row.findViewById(R.id.textViewHead)).getText().toString().equals(title)) {
                return row;
            }
        }
        throw new AssertionError("no row " + title);
    }

    private static SavedActivity savedWithTwoEntries() {
        // The keys are epoch milliseconds, and each row shows its key as the saved date.
        prefs("saved-locations").edit().putString("1700000000000", PEAK).putString("1700000100000", FIELD).commit();
        return launch(SavedActivity.class);
    }

    @Test
    public void savedListShowsDecodedEntries() {
        SavedActivity activity = savedWithTwoEntries();
        RecyclerView list = activity.findViewById(R.id.recycler_view);

        assertEquals(2, list.getChildCount());
        View peak = rowWith(list, "Peak");
        // The description shows the altitude to one decimal (512.34 becomes "512.3") followed by a
        // fixed suffix.
        assertEquals("512.3 მეტრი ზღვის დონიდან", ((TextView) peak.findViewById(R.id.textViewDesc)).getText().toString());
        // The expected date is formatted from the entry's key in the device's default time zone,
        // so the check holds whatever zone the test runs in.
        assertEquals(android.text.format.DateFormat.format("dd.MM.yyyy HH:mm", 1700000000000L).toString(),
                ((TextView) peak.findViewById(R.id.textViewDate)).getText().toString());
        assertEquals(R.drawable.ic_satellite, iconOf(peak));
        assertEquals(R.drawable.ic_network, iconOf(rowWith(list, "ველი")));
        // A row view that showed a network entry is reused for the GPS one.
        SavedLocationsAdapter.LocationViewHolder reused = (SavedLocationsAdapter.LocationViewHolder)
                list.getChildViewHolder(rowWith(list, "ველი"));
        ((SavedLocationsAdapter) list.getAdapter()).onBindViewHolder(reused, list.getChildAdapterPosition(peak));
        assertEquals(R.drawable.ic_satellite, iconOf(reused.itemView));
        assertEquals(View.GONE, activity.findViewById(R.id.empty_view).getVisibility());
    }

    @Test
    public void emptySavedListShowsEmptyView() {
        SavedActivity activity = launch(SavedActivity.class);

        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty_view).getVisibility());
        // With nothing stored, the empty view replaces the list.
        assertEquals(View.GONE, activity.findViewById(R.id.recycler_view).getVisibility());
    }

    @Test
    public void deletingRowsRemovesEntriesUntilEmpty() {
        SavedActivity activity = savedWithTwoEntries();
        RecyclerView list = activity.findViewById(R.id.recycler_view);

        rowWith(list, "Peak").findViewById(R.id.deleteBtn).performClick();
        // After the first delete, preferences hold only the network entry and the adapter reports
        // one item.
        idle();
        assertEquals(Collections.singletonMap("1700000100000", FIELD), prefs("saved-locations").getAll());
        assertEquals(1, list.getAdapter().getItemCount());

        rowWith(list, "ველი").findViewById(R.id.deleteBtn).performClick();
        // Deleting the last entry empties the store and swaps the list for the empty view straight
        // away.
        assertTrue(prefs("saved-locations").getAll().isEmpty());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty_view).getVisibility());
        assertEquals(View.GONE, list.getVisibility());
    }

    @Test
    public void mapButtonOpensMapsOnlyWhenItHandlesTheRow() {
        SavedActivity activity = savedWithTwoEntries();
        View peak = rowWith(activity.findViewById(R.id.recycler_view), "Peak");

        peak.findViewById(R.id.mapBtn).performClick();
        // With no app to handle the map intent, the button starts nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // The map intent is a geo: URI with the coordinates repeated as the query, aimed at the
        // maps package; it is registered as handled, so the click now starts it.
        Intent map = view("geo:41.7,44.8?q=41.7,44.8").setPackage("com.google.android.apps.maps");
        handled(map);
        peak.findViewById(R.id.mapBtn).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(map.getData(), started.getData());
        assertEquals("com.google.android.apps.maps", started.getPackage());
    }

    @Test
    public void settingsSavesChosenProviderAndSchedulesRestart() {
        SettingsActivity activity = launch(SettingsActivity.class);
        // With no stored provider, the satellite option starts out checked.
        assertTrue(((RadioButton) activity.findViewById(R.id.settingsRadioSatellite)).isChecked());

        activity.findViewById(R.id.settingsRadioNetwork).performClick();
        activity.findViewById(R.id.saveBtn).performClick();

        // Choosing network and saving stores the string "network".
        assertEquals("network", prefs("settings").getString("altitude-provider", null));
        assertEquals("შენახულია", ShadowToast.getTextOfLatestToast());
        // the restart ends the process, so it is only seen scheduled, never run
        assertEquals(Duration.ofMillis(500), shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().minusMillis(
                android.os.SystemClock.uptimeMillis()));
    }

    @Test
    public void settingsChecksStoredNetwork() {
        prefs("settings").edit().putString("altitude-provider", "network").commit();
        SettingsActivity activity = launch(SettingsActivity.class);

        assertTrue(((RadioButton) activity.findViewById(R.id.settingsRadioNetwork)).isChecked());
    }

    /**
     * A minimal main-frame GET request, used to call the client's request-based overloads.
     */
    private static WebResourceRequest mainFrame(final String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    /**
     * Exactly the panel given must be visible, and the other two must be gone.
     */
    private static void assertPanel(Activity activity, int shown) {
        for (int panel : new int[]{R.id.progressLayout, R.id.webLayout, R.id.errorLayout}) {
            assertEquals(panel == shown ? View.VISIBLE : View.GONE, activity.findViewById(panel).getVisibility());
        }
    }

    @Test
    public void popularPagePanelsFollowThePageLife() {
        PopularActivity activity = launch(PopularActivity.class);
        WebView web = activity.findViewById(R.id.mainWebView);
        String url = shadowOf(web).getLastLoadedUrl();
        // The start URL ends in a noCache query parameter.
        assertTrue(url.startsWith("https://appsite.example/apps/altimeter/places/popular/?noCache="));
        WebViewClient client = shadowOf(web).getWebViewClient();

        // Page start shows the progress panel, and page finish swaps it for the web panel.
        client.onPageStarted(web, url, null);
        assertPanel(activity, R.id.progressLayout);
        client.onPageFinished(web, url);
        assertPanel(activity, R.id.webLayout);

        client.onPageStarted(web, url, null);
        // A main-frame error during a load must leave the error panel showing even after the page
        // reports it has finished.
        client.onReceivedError(web, mainFrame(url), new WebResourceError() {
            public int getErrorCode() { return WebViewClient.ERROR_HOST_LOOKUP; }
            public CharSequence getDescription() { return "offline"; }
        });
        client.onPageFinished(web, url);
        assertPanel(activity, R.id.errorLayout);
    }

    @Test
    public void reloadButtonAndPullToRefreshReload() throws Exception {
        PopularActivity activity = launch(PopularActivity.class);
        WebView web = activity.findViewById(R.id.mainWebView);

        // The reload button shows progress at once, but the WebView reload runs only after a 500
        // ms delay.
        activity.findViewById(R.id.reloadBtn).performClick();
        assertPanel(activity, R.id.progressLayout);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(1, shadowOf(web).getReloadInvocations());

        // the listener the widget calls when the user pulls the page down
        SwipeRefreshLayout pull = activity.findViewById(R.id.pullToRefresh);
        // The refresh listener is a private field of SwipeRefreshLayout, so it is read by
        // reflection to call what a pull would call.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        activity.showPanel(3);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(pull)).onRefresh();
        // After the pull, progress is showing within 500 ms, but the second reload is only counted
        // once the clock has moved 1000 ms in total.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertPanel(activity, R.id.progressLayout);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(2, shadowOf(web).getReloadInvocations());
    }

    @Test
    public void linksStayInSiteOrGoOutside() {
        PopularActivity activity = launch(PopularActivity.class);
        WebView web = activity.findViewById(R.id.mainWebView);
        WebViewClient client = shadowOf(web).getWebViewClient();

        // A link to the site's own host, or to its m. host, is loaded in the WebView over https
        // (an http link is upgraded), and the client returns true.
        assertTrue(client.shouldOverrideUrlLoading(web, "http://appsite.example/apps/altimeter/a"));
        assertEquals("https://appsite.example/apps/altimeter/a", shadowOf(web).getLastLoadedUrl());
        assertTrue(client.shouldOverrideUrlLoading(web, mainFrame("http://m.appsite.example/b")));
        assertEquals("https://m.appsite.example/b", shadowOf(web).getLastLoadedUrl());

        // Links to another host, site links with openBrowser=1, and non-web schemes such as tel:
        // are each sent out as a VIEW intent through both the string and request overloads.
        String[] outside = {"https://other.example/x", "https://appsite.example/y?openBrowser=1", "tel:123"};
        for (String link : outside) {
            handled(view(link));
            client.shouldOverrideUrlLoading(web, link);
            assertEquals(Uri.parse(link), shadowOf(activity).getNextStartedActivity().getData());
            client.shouldOverrideUrlLoading(web, mainFrame(link));
            assertEquals(Uri.parse(link), shadowOf(activity).getNextStartedActivity().getData());
        }
        // The WebView's last URL is unchanged, so none of the outside links loaded inside it.
        assertEquals("https://m.appsite.example/b", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void javascriptBridgeServesThePage() {
        PopularActivity activity = launch(PopularActivity.class);
        // The page reaches the bridge under the name "android_interface".
        PopularActivity.JsBridge bridge = (PopularActivity.JsBridge)
                shadowOf((WebView) activity.findViewById(R.id.mainWebView)).getJavascriptInterface("android_interface");

        bridge.makeToast("გამარჯობა");
        assertEquals("გამარჯობა", ShadowToast.getTextOfLatestToast());

        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.installed";
        shadowOf(activity.getPackageManager()).installPackage(installed);
        // A package reported by the package manager counts as both installed and enabled; an
        // unknown package is neither.
        assertTrue(bridge.isAppInstalled("com.example.installed"));
        assertTrue(bridge.isAppEnabled("com.example.installed"));
        assertFalse(bridge.isAppInstalled("com.example.unknown"));
        assertFalse(bridge.isAppEnabled("com.example.unknown"));

        handled(view("https://other.example/page"));
        bridge.openWeb("https://other.example/page");
        assertEquals(Uri.parse("https://other.example/page"), shadowOf(activity).getNextStartedActivity().getData());

        bridge.simpleDialog("სათაური", "ტექსტი");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The dialog uses the ordinary application window type.
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION, dialog.getWindow().getAttributes().type);
        assertEquals("სათაური", shadowOf(dialog).getTitle().toString());
        assertEquals("ტექსტი", shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void homeArrowFinishesEachScreen() {
        // The home arrow finishes every screen; the class name labels whichever screen fails.
        for (Class<? extends Activity> screen : new Class[]{SavedActivity.class, SettingsActivity.class, PopularActivity.class}) {
            Activity activity = launch(screen);
            shadowOf(activity).clickMenuItem(android.R.id.home);
            assertTrue(screen.getSimpleName(), activity.isFinishing());
        }
    }
}
