// Stand-in for the absent host library, written from this project's callers; not the real library.
package agi.foundation.time;

/**
 * Something that is available over some times.
 */
public interface IAvailability {
    TimeIntervalCollection getAvailabilityIntervals(TimeIntervalCollection consideredIntervals);

    boolean isAvailable(JulianDate date);
}
