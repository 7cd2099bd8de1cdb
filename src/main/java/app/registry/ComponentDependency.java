/*
 * Marker interface for component dependencies; it declares no members.
 */
package app.registry;

public interface ComponentDependency {
}
