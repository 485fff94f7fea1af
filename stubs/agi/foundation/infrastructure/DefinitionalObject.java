// Stand-in for the absent host library, written from this project's callers; not the real library.
package agi.foundation.infrastructure;

import java.util.Iterator;

/**
 * An object defined by its properties: it can be compared and hashed by definition, copied, and
 * frozen against change.
 */
public abstract class DefinitionalObject {
    private boolean m_isFrozen;

    protected DefinitionalObject() {
    }

    protected DefinitionalObject(DefinitionalObject existing, CopyContext context) {
    }

    public abstract Object clone(CopyContext context);

    protected abstract boolean checkForSameDefinition(DefinitionalObject other);

    protected int computeCurrentDefinitionHashCode() {
        return getClass().getName().hashCode();
    }

    public void enumerateDependencies(DependencyEnumerator enumerator) {
    }

    /**
     * Freezes this object, and then what it aggregates, against further change.
     */
    public final void freeze() {
        if (!m_isFrozen) {
            m_isFrozen = true;
            freezeAggregatedObjects();
        }
    }

    protected void freezeAggregatedObjects() {
    }

    protected final void throwIfFrozen() {
        if (m_isFrozen) {
            throw new IllegalStateException("The object is frozen and cannot be changed.");
        }
    }

    public static boolean areSameDefinition(Object a, Object b) {
        if (a == b) {
            return true;
        }
        if (a == null || b == null) {
            return false;
        }
        if (a instanceof DefinitionalObject && b instanceof DefinitionalObject) {
            return a.getClass() == b.getClass() && ((DefinitionalObject) a).checkForSameDefinition((DefinitionalObject) b);
        }
        return a.equals(b);
    }

    public static int getDefinitionHashCode(Object value) {
        if (value == null) {
            return 0;
        }
        if (value instanceof DefinitionalObject) {
            return ((DefinitionalObject) value).computeCurrentDefinitionHashCode();
        }
        return value.hashCode();
    }

    public static <T> boolean collectionItemsAreSameDefinition(Iterable<T> a, Iterable<T> b) {
        Iterator<T> first = a.iterator();
        Iterator<T> second = b.iterator();
        while (first.hasNext() && second.hasNext()) {
            if (!areSameDefinition(first.next(), second.next())) {
                return false;
            }
        }
        return !first.hasNext() && !second.hasNext();
    }

    public static <T> int getCollectionHashCode(Iterable<T> items) {
        int hash = 17;
        for (T item : items) {
            hash = HashCode.combine(hash, getDefinitionHashCode(item));
        }
        return hash;
    }
}
