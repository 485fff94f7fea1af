// Stand-in for the absent host library, written from this project's callers; not the real library.
package agi.foundation.compatibility;

/**
 * An enumeration with a stable integer code.
 */
public interface Enumeration {
    int getValue();
}
