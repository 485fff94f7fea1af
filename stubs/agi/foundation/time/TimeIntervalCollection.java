// Stand-in for the absent host library, written from this project's callers; not the real library.
package agi.foundation.time;

/**
 * A set of time intervals. The stand-in's evaluators are available at all times, so availability
 * passes the considered intervals through unchanged and no member of this class is needed.
 */
public final class TimeIntervalCollection {
}
