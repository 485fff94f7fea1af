// Stand-in for the absent host library, written from this project's callers; not the real library.
package agi.foundation.infrastructure;

import agi.foundation.Evaluator;
import agi.foundation.time.JulianDate;
import agi.foundation.time.TimeIntervalCollection;

import java.util.function.Consumer;

/**
 * Evaluates a wrapped evaluator after binding its parameter to the value given with the date.
 */
public class ParameterizedEvaluator1<TParameter, TResult> implements IParameterizedEvaluator1<TParameter, TResult> {
    private final Evaluator<TResult> m_evaluator;
    private final Consumer<TParameter> m_binder;

    public ParameterizedEvaluator1(Evaluator<TResult> evaluator, Consumer<TParameter> binder) {
        m_evaluator = evaluator;
        m_binder = binder;
    }

    @Override
    public TResult evaluate(JulianDate date, TParameter parameter) {
        m_binder.accept(parameter);
        return m_evaluator.evaluate(date);
    }

    @Override
    public TimeIntervalCollection getAvailabilityIntervals(TimeIntervalCollection consideredIntervals) {
        return m_evaluator.getAvailabilityIntervals(consideredIntervals);
    }

    @Override
    public boolean isAvailable(JulianDate date) {
        return m_evaluator.isAvailable(date);
    }

    @Override
    public boolean getIsTimeVarying() {
        return m_evaluator.getIsTimeVarying();
    }

    @Override
    public boolean getIsThreadSafe() {
        return false;
    }

    @Override
    public void close() {
        m_evaluator.close();
    }
}
