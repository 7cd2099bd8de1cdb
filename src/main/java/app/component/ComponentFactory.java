/*
 * Lets a caller build one component from a supplied container.
 */
package app.component;

public interface ComponentFactory {

    Object create(ComponentContainer container);
}
