package app.component;

import java.util.Set;

/**
 * Holds the components a caller has registered; handed in by that caller.
 */
public interface ComponentContainer {

    <T> Set<T> getAll(Class<T> type);
}
