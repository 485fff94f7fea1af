// Stand-in for the absent host library, written from this project's callers; not the real library.
package agi.foundation;

/**
 * Provides services by type.
 */
public interface IServiceProvider {
    /**
     * Gets the service of the given type, or null when this provider has none.
     */
    Object getService(Class<?> serviceType);
}
