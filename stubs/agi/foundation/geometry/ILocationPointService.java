// Stand-in for the absent host library, written from this project's callers; not the real library.
package agi.foundation.geometry;

/**
 * Provides the point at which something is located.
 */
public interface ILocationPointService {
    Point getLocationPoint();
}
