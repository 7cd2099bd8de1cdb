/*
 * Holds a signature string built from a set of dependencies, along with the source it was created
 * with.
 */
package app.registry;

import java.util.Iterator;
import java.util.Set;

public class ComponentSignature implements Component {

    public final String signature;

    public final ComponentSource source;

    public ComponentSignature(Set<ComponentDependency> dependencies, ComponentSource source) {
        this.signature = buildSignature(dependencies);
        this.source = source;
    }

    // Joins the dependencies as "name/version" entries separated by spaces.
    public static String buildSignature(Set<ComponentDependency> dependencies) {

        StringBuilder signature = new StringBuilder();
        Iterator<ComponentDependency> it = dependencies.iterator();
        while (it.hasNext()) {

            ComponentDependency d = it.next();

            // Each element is cast to ComponentDependencyImpl, so any other implementation throws
            // ClassCastException. For {a 1.0, b 2.0} the result is "a/1.0 b/2.0", in the set's
            // iteration order.
            signature.append(((ComponentDependencyImpl) d).name)
                     .append('/')
                     .append(((ComponentDependencyImpl) d).version);

            // The separator is added only between entries, so there is no trailing space; an empty
            // set yields an empty string.
            if (it.hasNext()) {
                signature.append(' ');
            }
        }
        return signature.toString();
    }
}
