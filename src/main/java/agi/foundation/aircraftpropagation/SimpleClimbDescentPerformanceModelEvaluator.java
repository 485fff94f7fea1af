package agi.foundation.aircraftpropagation;

import agi.foundation.Evaluator;
import agi.foundation.EvaluatorGroup;
import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.compatibility.annotations.Internal;
import agi.foundation.geometry.ScalarEvaluator;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.EvaluatorHelper;
import agi.foundation.time.JulianDate;
import agi.foundation.time.TimeIntervalCollection;

import javax.annotation.Nonnull;

/**
 * Provides the values for an instance of {@link ClimbDescentCommandedValues}.
 */
@Deprecated
@Internal
public final  class SimpleClimbDescentPerformanceModelEvaluator extends Evaluator<ClimbDescentCommandedValues>
{
    /**
     * Evaluator for a climb or descent command, built from three scalar evaluators. This flag is
     * set on the first disposing call so that repeated disposal closes those evaluators only once.
     */
    private boolean m_isDisposed;

    @Nonnull
    private ScalarEvaluator m_altitudeRateEvaluator;

    @Nonnull
    private ScalarEvaluator m_airspeedEvaluator;

    @Nonnull
    private ScalarEvaluator m_fuelFlowRateEvaluator;

    // The constructor is not meant to be used directly. Instead, use the SimpleClimbPerformanceModel.getEvaluator method.
	public SimpleClimbDescentPerformanceModelEvaluator(
	    @Nonnull EvaluatorGroup group,
	    @Nonnull ScalarEvaluator altitudeRateEvaluator,
	    @Nonnull ScalarEvaluator airspeedEvaluator,
	    @Nonnull ScalarEvaluator fuelFlowRateEvaluator)
	{
	    super(group);
	    // Each scalar evaluator is required, so a missing one fails here when the evaluator is
	    // built rather than later when it is evaluated.
	    if (altitudeRateEvaluator == null)
	    {
	    	throw new ArgumentNullException("altitudeRateEvaluator");
	    }

	    if (airspeedEvaluator == null)
	    {
	    	throw new ArgumentNullException("airspeedEvaluator");
	    }

	    if (fuelFlowRateEvaluator == null)
	    {
	    	throw new ArgumentNullException("fuelFlowRateEvaluator");
	    }

	    m_altitudeRateEvaluator = altitudeRateEvaluator;
	    m_airspeedEvaluator = airspeedEvaluator;
	    m_fuelFlowRateEvaluator = fuelFlowRateEvaluator;
	}

    /**
     * Copy constructor used by clone. It first takes this instance's evaluators, then lets the
     * context replace each one with the reference it maps to.
     */
    private SimpleClimbDescentPerformanceModelEvaluator(@Nonnull SimpleClimbDescentPerformanceModelEvaluator copyInstance, @Nonnull CopyContext context)
    {
        super(copyInstance, context);
        m_altitudeRateEvaluator = copyInstance.m_altitudeRateEvaluator;
        m_airspeedEvaluator = copyInstance.m_airspeedEvaluator;
        m_fuelFlowRateEvaluator = copyInstance.m_fuelFlowRateEvaluator;

        // This must run after the three fields are assigned, because it rewrites those fields in
        // place.
        updateEvaluatorReferences(context);
    }

	public void updateEvaluatorReferences(CopyContext context)
    {
        m_altitudeRateEvaluator = context.updateReference(m_altitudeRateEvaluator);
        m_airspeedEvaluator = context.updateReference(m_airspeedEvaluator);
        m_fuelFlowRateEvaluator = context.updateReference(m_fuelFlowRateEvaluator);
    }

	public Object clone(CopyContext context)
    {
    	return new SimpleClimbDescentPerformanceModelEvaluator(this, context);
    }

    /**
     * Closes the three scalar evaluators held here. A call with disposing false, or any call after
     * the first, does nothing.
     */
    protected void dispose(boolean disposing)
    {
        if (!m_isDisposed && disposing)
        {
            m_isDisposed = true;
            this.m_altitudeRateEvaluator.close();
            this.m_airspeedEvaluator.close();
            this.m_fuelFlowRateEvaluator.close();
        }
    }

    /**
    Returns the collection of intervals for which the evaluator can return results.
    The {@link Evaluator#getAvailabilityIntervals(TimeIntervalCollection)} property is useful for
    understanding when Evaluator methods return null.

    @param resultIntervals Optional. An output {@link TimeIntervalCollection} that is modified to match
    	this <see cref="Evaluator{T}"/>'s availability intervals.  If this parameter is not specified, a new instance
    	of {@link TimeIntervalCollection} is created. Passing an existing instance of {@link TimeIntervalCollection}
    	can improve performance when many <see cref="Evaluator{T}"/>s are sharing the same <paramref name="resultIntervals"/>
    	by combining the availability of all the <see cref="Evaluator{T}"/>s in a reference implementation.

    @return A {@link TimeIntervalCollection} containing the result of the computation.
    	If <paramref name="resultIntervals"/> is non-null, that instance of {@link TimeIntervalCollection} will be returned.
    	Otherwise, a new instance of <see cref="TimeIntervalCollection"/> is returned, which will be empty if the parameters are not available.
    */
    @Override
	public TimeIntervalCollection getAvailabilityIntervals(TimeIntervalCollection resultIntervals)
    {
    	return EvaluatorHelper.getAvailabilityIntervals(resultIntervals, m_altitudeRateEvaluator, m_airspeedEvaluator, m_fuelFlowRateEvaluator);
    }

    /**
    Determines if the evaluator can return valid results for the given time.

    @param time The time that is being evaluated.
    @return True if the object is available at the time; false otherwise.
    */
    @Override
	public boolean isAvailable(@Nonnull JulianDate time)
    {
    	// Available only when all three scalars are available at the given time.
    	return EvaluatorHelper.allEvaluatorsAreAvailable(time, m_altitudeRateEvaluator, m_airspeedEvaluator, m_fuelFlowRateEvaluator);
    }

    /**
    Gets a value indicating if the value of the evaluator changes over time (as opposed to the case
    where the evaluator is evaluated and always returns the same result no matter which time is specified).

    @return A value indicating if the evaluate method always returns the same result regardless of the time specified.
    */
    @Override
	public boolean getIsTimeVarying()
    {
    	// Time-varying if any one scalar varies. The result is constant only when all three
    	// scalars are.
    	return EvaluatorHelper.anyEvaluatorIsTimeVarying(m_altitudeRateEvaluator, m_airspeedEvaluator, m_fuelFlowRateEvaluator);
    }

    /**
    Gets a value indicating if its results can be requested from multiple threads at the same time.
    Look at each derived class for more details on its thread safety.
    Examples of operations that are not thread safe include reference derived classes adding or removing
    source evaluators and specialized evaluators toggling between availability and unavailability during an evaluation
    (a NetMessageEvaluator triggered out of order, for example).
    The only method that must always be thread safe is the evaluate method.

    @return True if getting results from multiple threads at the same time is safe; false if is it not.
    */
    @Override
	public boolean getIsThreadSafe()
    {
    	// Thread-safe only when all three scalars are. The argument order does not affect this
    	// all-of test.
    	return EvaluatorHelper.allEvaluatorsAreThreadSafe(m_fuelFlowRateEvaluator, m_altitudeRateEvaluator, m_airspeedEvaluator);
    }

        /**
        Evaluates a time when the evaluator has known bounds.
        This can include the case when the evaluator is only time-varying within a specified coverage period.

        @param time The time that is being evaluated.
        @return The evaluated result.
        */
    @Override
    @Nonnull
    public ClimbDescentCommandedValues evaluate(@Nonnull JulianDate time)
    {
        // All three scalars are evaluated at the same time, and none of them depends on the value
        // of another.
        double airspeed = m_airspeedEvaluator.evaluate(time);
        double altitudeRate = m_altitudeRateEvaluator.evaluate(time);
        double fuelFlowRate = m_fuelFlowRateEvaluator.evaluate(time);
    	// ClimbDescentCommandedValues takes airspeed first and altitude rate second. This class's
    	// constructor takes altitude rate first.
    	return new ClimbDescentCommandedValues(airspeed, altitudeRate, fuelFlowRate);
    }
}
