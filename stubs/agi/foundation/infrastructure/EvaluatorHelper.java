// Stand-in for the absent host library, written from this project's callers; not the real library.
package agi.foundation.infrastructure;

import agi.foundation.time.IAvailability;
import agi.foundation.time.JulianDate;
import agi.foundation.time.TimeIntervalCollection;

/**
 * Combines the properties of the evaluators that an evaluator holds.
 */
public final class EvaluatorHelper {
    private EvaluatorHelper() {
    }

    /**
     * Threads the intervals through each evaluator, giving their intersection.
     */
    public static TimeIntervalCollection getAvailabilityIntervals(TimeIntervalCollection intervals,
            IAvailability... evaluators) {
        TimeIntervalCollection result = intervals;
        for (IAvailability evaluator : evaluators) {
            result = evaluator.getAvailabilityIntervals(result);
        }
        return result;
    }

    public static boolean allEvaluatorsAreAvailable(JulianDate date, IAvailability... evaluators) {
        for (IAvailability evaluator : evaluators) {
            if (!evaluator.isAvailable(date)) {
                return false;
            }
        }
        return true;
    }

    public static boolean anyEvaluatorIsTimeVarying(IIsTimeVarying... evaluators) {
        for (IIsTimeVarying evaluator : evaluators) {
            if (evaluator.getIsTimeVarying()) {
                return true;
            }
        }
        return false;
    }

    public static boolean allEvaluatorsAreThreadSafe(IThreadAware... evaluators) {
        for (IThreadAware evaluator : evaluators) {
            if (!evaluator.getIsThreadSafe()) {
                return false;
            }
        }
        return true;
    }
}
