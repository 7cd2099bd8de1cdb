/*
 * Immutable name and version pair that marks one dependency a registrar can collect.
 */
package app.registry;

public class ComponentDependencyImpl implements ComponentDependency {

    public final String name;

    public final String version;

    public ComponentDependencyImpl(String name, String version) {
        this.name = name;
        this.version = version;
    }
}
