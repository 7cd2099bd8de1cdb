/*
 * Keeps one shared instance that getDefault returns on every call.
 */
package app.registry;

public final class ComponentSource {

    private static final ComponentSource DEFAULT = new ComponentSource();

    public static ComponentSource getDefault() {
        return DEFAULT;
    }
}
