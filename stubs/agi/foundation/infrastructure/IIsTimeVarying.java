// Stand-in for the absent host library, written from this project's callers; not the real library.
package agi.foundation.infrastructure;

/**
 * Something whose value may change with time.
 */
public interface IIsTimeVarying {
    boolean getIsTimeVarying();
}
