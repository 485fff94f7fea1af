// Stand-in for the absent host library, written from this project's callers; not the real library.
package agi.foundation.infrastructure;

/**
 * Visits the direct dependencies of a definitional object; the host hands one to
 * {@link DefinitionalObject#enumerateDependencies}.
 */
public abstract class DependencyEnumerator {
    /**
     * Visits one dependency, which may be null.
     */
    public abstract void enumerate(DefinitionalObject dependency);

    /**
     * Visits the object when it is a definitional object.
     */
    public void enumerateAnyObject(Object dependency) {
        if (dependency instanceof DefinitionalObject) {
            enumerate((DefinitionalObject) dependency);
        }
    }
}
