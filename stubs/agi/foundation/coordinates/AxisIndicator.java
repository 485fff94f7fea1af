// Stand-in for the absent host library, written from this project's callers; not the real library.
package agi.foundation.coordinates;

/**
 * One of the three axes of a set of axes.
 */
public enum AxisIndicator {
    FIRST, SECOND, THIRD
}
