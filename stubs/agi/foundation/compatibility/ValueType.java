// Stand-in for the absent host library, written from this project's callers; not the real library.
package agi.foundation.compatibility;

/**
 * Marks a value type.
 */
public interface ValueType {
}
