/*
 * Checks two library pieces against simulated device state. The registrar's factory is given a
 * container of mixed objects and must build a signature that joins each dependency's name and
 * version. The data-collection config must read its enabled flag from a stored preference first,
 * then from the manifest meta-data flag, and otherwise default to true. The helpers here filter
 * the caller's objects by type in registration order, and they write directly into Robolectric's
 * package and storage state before each config is built.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;

import app.component.ComponentContainer;
import app.datacollection.DataCollectionConfig;
import app.registry.ComponentDependencyImpl;
import app.registry.ComponentRegistrar;
import app.registry.ComponentSignature;
import app.registry.ComponentSource;
import app.settings.ComponentSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class LibraryPartsTest {

    private static final String FLAG = "firebase_data_collection_default_enabled";

    /** A caller's container: hands out the registered objects of the asked type, in order. */
    private static ComponentContainer container(final Object... components) {
        // A LinkedHashSet keeps registration order, and the signature assertion depends on that
        // order: with a plain HashSet the two dependencies could join in either order.
        return new ComponentContainer() {
            @Override
            public <T> Set<T> getAll(Class<T> type) {
                Set<T> found = new LinkedHashSet<>();
                for (Object component : components) {
                    // isInstance drops anything of another type, such as the plain string passed
                    // in the first test, so only matching objects reach the caller.
                    if (type.isInstance(component)) {
                        found.add(type.cast(component));
                    }
                }
                return found;
            }
        };
    }

    @Test
    public void signatureJoinsEveryDependency() {
        ComponentSignature signature = (ComponentSignature) ComponentRegistrar.INSTANCE.create(container(
                new ComponentDependencyImpl("lib-a", "1.0"), "not a dependency", new ComponentDependencyImpl("lib-b", "2")));

        // Each dependency contributes name/version, and the parts are joined by single spaces with
        // no trailing space; the string between them is skipped.
        assertEquals("lib-a/1.0 lib-b/2", signature.signature);
        assertSame(ComponentSource.getDefault(), signature.source);
        // A container with no dependencies yields an empty signature rather than null.
        assertEquals("", ((ComponentSignature) ComponentRegistrar.INSTANCE.create(container())).signature);
    }

    private static boolean enabled(Application app) {
        // A new config is built on every call, so each read reflects the preference and manifest
        // state at that moment rather than a cached value.
        return new DataCollectionConfig(app, "app", new ComponentSettings()).dataCollectionEnabled.get();
    }

    private static void manifestFlag(Application app, boolean value) {
        Bundle metaData = new Bundle();
        metaData.putBoolean(FLAG, value);
        // Sets the meta-data on the package info that the package manager returns, so the config
        // sees it as if it came from the manifest.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = metaData;
    }

    @Test
    public void storedPreferenceWinsOverManifestFlag() {
        Application app = RuntimeEnvironment.getApplication();
        manifestFlag(app, true);
        // The preference file name ends in the same "app" name that enabled passes to the config,
        // and it lives in device-protected storage; commit writes it synchronously before the
        // config is built.
        app.createDeviceProtectedStorageContext().getSharedPreferences("com.google.firebase.common.prefs:app", 0)
                .edit().putBoolean(FLAG, false).commit();

        assertFalse(enabled(app));
    }

    @Test
    public void manifestFlagElseTrueDecidesWithoutPreference() {
        Application app = RuntimeEnvironment.getApplication();
        // With no stored preference and no manifest flag, the default is true.
        assertTrue(enabled(app));

        manifestFlag(app, false);
        assertFalse(enabled(app));
    }
}
