/*
 * Marker interface for registered components; it declares no members.
 */
package app.registry;

public interface Component {
}
