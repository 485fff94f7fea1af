// Stand-in for the absent host library, written from this project's callers; not the real library.
package agi.foundation.compatibility;

/**
 * A type that copies itself.
 */
public interface ICloneable extends Cloneable {
    Object clone();
}
