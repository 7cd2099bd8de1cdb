/*
 * Singleton factory that gathers every ComponentDependency the container holds and wraps them,
 * together with the default source, in a ComponentSignature.
 */
package app.registry;

import app.component.ComponentContainer;
import app.component.ComponentFactory;

import java.util.Set;

public final class ComponentRegistrar implements ComponentFactory {

    public static final ComponentRegistrar INSTANCE = new ComponentRegistrar();

    @Override
    public Object create(ComponentContainer container) {
        Set<ComponentDependency> dependencies = container.getAll(ComponentDependency.class);
        return new ComponentSignature(dependencies, ComponentSource.getDefault());
    }
}
