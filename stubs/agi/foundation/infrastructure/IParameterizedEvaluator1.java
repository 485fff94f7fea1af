// Stand-in for the absent host library, written from this project's callers; not the real library.
package agi.foundation.infrastructure;

import agi.foundation.time.IAvailability;
import agi.foundation.time.JulianDate;

/**
 * An evaluator that takes a parameter value along with the date.
 */
public interface IParameterizedEvaluator1<TParameter, TResult> extends IAvailability, IIsTimeVarying, IThreadAware {
    TResult evaluate(JulianDate date, TParameter parameter);

    void close();
}
