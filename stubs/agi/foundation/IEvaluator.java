// Stand-in for the absent host library, written from this project's callers; not the real library.
package agi.foundation;

import agi.foundation.infrastructure.IIsTimeVarying;
import agi.foundation.infrastructure.IThreadAware;
import agi.foundation.time.IAvailability;

/**
 * An evaluator: available over some times, possibly time-varying, possibly thread-safe.
 */
public interface IEvaluator extends IAvailability, IIsTimeVarying, IThreadAware {
    /**
     * Releases the evaluator and the evaluators it holds.
     */
    void close();

    /**
     * Gets a version of this evaluator that caches its results, or the evaluator itself.
     */
    IEvaluator getCachingWrapper();
}
