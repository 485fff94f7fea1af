// Stand-in for the absent host library, written from this project's callers; not the real library.
package agi.foundation.compatibility;

/**
 * A type that compares itself with another of its type.
 */
public interface IEquatable<T> {
    boolean equalsType(T other);
}
