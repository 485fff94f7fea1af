package agi.foundation.aircraftpropagation;

import agi.foundation.Bounds;
import agi.foundation.EvaluatorGroup;
import agi.foundation.Motion1;
import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.compatibility.annotations.Internal;
import agi.foundation.geometry.ScalarEvaluator;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.EvaluatorHelper;
import agi.foundation.time.JulianDate;
import agi.foundation.time.TimeIntervalCollection;

import javax.annotation.Nonnull;

/**
 * Computes fuel flow rate based on the throttle setting, the ambient density ratio, and the engine fuel flow bounds.
 * @deprecated This type is obsolete. It is not intended for use.
 */
@Deprecated
@Internal
public final class ScalarFuelFlowRateEvaluator extends ScalarEvaluator
{
    /**
     * Initializes a new instance of {@link ScalarFuelFlowRateEvaluator}.
     * @param group The {@link EvaluatorGroup} to which this evaluator instance belongs.
     * @param fuelFlowAvailable Engine fuel flow bounds.
     * @param throttleSettingEvaluator The evaluator that computes the throttle setting as the fraction of throttle advance away
     *            from idle.
     * @param densityRatioEvaluator The evaluator that computes the ambient density ratio.
     * @deprecated This type is obsolete. It is not intended for use.
     */
    @Deprecated
    @Internal
    public ScalarFuelFlowRateEvaluator(@Nonnull EvaluatorGroup group, @Nonnull Bounds fuelFlowAvailable, @Nonnull ScalarEvaluator throttleSettingEvaluator, @Nonnull ScalarEvaluator densityRatioEvaluator)
    {
        // fuelFlowAvailable is not null-checked; the two nested evaluators are.
        super(group);

        if (throttleSettingEvaluator == null)
        {
            throw new ArgumentNullException("throttleSettingEvaluator");
        }

        if (densityRatioEvaluator == null)
        {
            throw new ArgumentNullException("densityRatioEvaluator");
        }

        m_fuelFlowAvailable = fuelFlowAvailable;
        m_throttleSettingEvaluator = throttleSettingEvaluator;
        m_densityRatioEvaluator = densityRatioEvaluator;
    }

    private ScalarFuelFlowRateEvaluator(@Nonnull ScalarFuelFlowRateEvaluator evaluator, @Nonnull CopyContext context)
    {
        super(evaluator, context);

        m_fuelFlowAvailable = evaluator.m_fuelFlowAvailable;
        m_throttleSettingEvaluator = evaluator.m_throttleSettingEvaluator;
        m_densityRatioEvaluator = evaluator.m_densityRatioEvaluator;
        // References are remapped after all fields are copied, so the copy uses the copy context's
        // versions of both nested evaluators.
        updateEvaluatorReferences(context);
    }

    @Override
    public void updateEvaluatorReferences(CopyContext context)
    {
        m_throttleSettingEvaluator = context.updateReference(m_throttleSettingEvaluator);
        m_densityRatioEvaluator = context.updateReference(m_densityRatioEvaluator);
    }

    @Override
    public Object clone(CopyContext context)
    {
        return new ScalarFuelFlowRateEvaluator(this, context);
    }

    @Override
    protected void dispose(boolean disposing)
    {
        // The flag keeps the nested evaluators from being closed twice. Both are closed together
        // and only when disposing is true.
        if (disposing && !m_isDisposed)
        {
            m_isDisposed = true;

            m_throttleSettingEvaluator.close();
            m_densityRatioEvaluator.close();
        }
    }

    @Override
    public TimeIntervalCollection getAvailabilityIntervals(TimeIntervalCollection intervalsToSearch)
    {
        // The result is available only where both nested evaluators are, and it varies with time
        // if either of them does.
        return EvaluatorHelper.getAvailabilityIntervals(intervalsToSearch, m_throttleSettingEvaluator, m_densityRatioEvaluator);
    }

    @Override
    public boolean isAvailable(@Nonnull JulianDate date)
    {
        return EvaluatorHelper.allEvaluatorsAreAvailable(date, m_throttleSettingEvaluator, m_densityRatioEvaluator);
    }

    @Override
    public boolean getIsTimeVarying()
    {
        return EvaluatorHelper.anyEvaluatorIsTimeVarying(m_throttleSettingEvaluator, m_densityRatioEvaluator);
    }

    @Override
    public boolean getIsThreadSafe()
    {
        return EvaluatorHelper.allEvaluatorsAreThreadSafe(m_throttleSettingEvaluator, m_densityRatioEvaluator);
    }

    /**
     * Engine fuel flow bounds.
     */
    @Nonnull
    private Bounds m_fuelFlowAvailable = new Bounds();
    private boolean m_isDisposed;
    /**
     * The evaluator that computes the throttle setting as the fraction of throttle advance from idle.
     */
    @Nonnull
    private ScalarEvaluator m_throttleSettingEvaluator;
    /**
     * The evaluator that computes the ambient density ratio.
     */
    @Nonnull
    private ScalarEvaluator m_densityRatioEvaluator;

    /**
     * Example: with bounds 0.2 to 1.0, density ratio 0.8 and throttle 0.5, the result is
     * 0.2*0.8*0.5 + 1.0*0.8*0.5 = 0.48. A throttle of 0 gives lower*densityRatio, and a throttle
     * of 1 gives upper*densityRatio. Throttle values outside 0 to 1 are not clamped, so they
     * extrapolate past the bounds.
     */
    @Override
    public Double evaluate(@Nonnull JulianDate atDate)
    {
        double throttleSetting = m_throttleSettingEvaluator.evaluate(atDate);
        double densityRatio = m_densityRatioEvaluator.evaluate(atDate);

        // Interpolate between the fuel flow bounds by throttle setting and scale by density ratio.
        return m_fuelFlowAvailable.getLowerBound() * densityRatio * (1d - throttleSetting) + m_fuelFlowAvailable.getUpperBound() * densityRatio * throttleSetting;
    }

    @Nonnull
    @Override
    public Motion1<Double> evaluate(@Nonnull JulianDate atDate, int order)
    {
        // Only the value is returned; order is not used and no derivatives are computed.
        return new Motion1<Double>(evaluate(atDate));
    }
}
