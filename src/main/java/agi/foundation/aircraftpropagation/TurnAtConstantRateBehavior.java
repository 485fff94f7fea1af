/*
 * Models an aircraft turning at a constant rate: it holds a turn-rate definition and a maneuver
 * reference axes choice, and turns them into an evaluator of HorizontalBehaviorDerivatives.
 * getEvaluator validates the properties, then asks the evaluator group to build the evaluator
 * through a callback into the private createEvaluator, which gets a turn-rate ValueEvaluator from
 * the same group and wraps it in the nested evaluator. The nested evaluator ignores the date,
 * pairs the axes with the turn-rate value, and takes its availability, thread safety and disposal
 * from the turn-rate evaluator. Both setters throw once the object is frozen.
 */
package agi.foundation.aircraftpropagation;

import agi.foundation.Evaluator;
import agi.foundation.EvaluatorGroup;
import agi.foundation.IServiceProvider;
import agi.foundation.Localization;
import agi.foundation.PropertyInvalidException;
import agi.foundation.UnsupportedCaseException;
import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.DefinitionalObject;
import agi.foundation.infrastructure.DependencyEnumerator;
import agi.foundation.infrastructure.HashCode;
import agi.foundation.infrastructure.ValueDefinition;
import agi.foundation.infrastructure.ValueEvaluator;
import agi.foundation.time.JulianDate;
import agi.foundation.time.TimeIntervalCollection;

import javax.annotation.Nonnull;

public final class TurnAtConstantRateBehavior extends HorizontalBehavior {

    public TurnAtConstantRateBehavior() {
        // Defaults to static-atmosphere axes and a constant turn rate of 0, so a default instance
        // is fully valid for getEvaluator.
        this(ManeuverReferenceAxes.STATIC_ATMOSPHERE, 0);
    }

    public TurnAtConstantRateBehavior(@Nonnull ManeuverReferenceAxes maneuverReferenceAxes, double turnRate) {
        // The plain double becomes a constant ValueDefinition, so the field always has the same
        // type that setTurnRate accepts.
        m_turnRate = ValueDefinition.toValueDefinition(turnRate);
        // The field initializer runs first, so this assignment replaces the getDefault value.
        m_maneuverReferenceAxes = maneuverReferenceAxes;
    }

    private TurnAtConstantRateBehavior(@Nonnull TurnAtConstantRateBehavior source, @Nonnull CopyContext context) {
        super(source, context);
        // The copy context decides whether the clone shares or copies the turn-rate definition;
        // the axes value is an enum constant and is assigned directly.
        m_turnRate = context.updateReference(source.m_turnRate);
        m_maneuverReferenceAxes = source.m_maneuverReferenceAxes;
    }

    @Override
    public Object clone(CopyContext context) {
        return new TurnAtConstantRateBehavior(this, context);
    }

    @Override
    protected boolean checkForSameDefinition(HorizontalBehavior otherObject) {
        // Any other HorizontalBehavior subclass, or null, yields false.
        TurnAtConstantRateBehavior other = otherObject instanceof TurnAtConstantRateBehavior ? (TurnAtConstantRateBehavior) otherObject : null;

        return other != null &&
            areSameDefinition(m_turnRate, other.m_turnRate) &&
            areSameDefinition(m_maneuverReferenceAxes, other.m_maneuverReferenceAxes);
    }

    @Override
    protected int computeCurrentDefinitionHashCode() {
        // Hashes the same two properties that checkForSameDefinition compares, plus the base hash,
        // so definitions judged equal hash alike.
        return HashCode.combine(1763962076,
          super.computeCurrentDefinitionHashCode(),
          DefinitionalObject.getDefinitionHashCode(m_turnRate),
          DefinitionalObject.getDefinitionHashCode(m_maneuverReferenceAxes)
        );
    }

    @Override
    public void enumerateDependencies(DependencyEnumerator enumerator) {
        super.enumerateDependencies(enumerator);
        // Only the turn rate is enumerated; the axes value is an enum constant, not a definitional
        // object.
        enumerator.enumerate(m_turnRate);
    }

    public final ValueDefinition<Double> getTurnRate() {
        return m_turnRate;
    }

    public final void setTurnRate(ValueDefinition<Double> value) {
        throwIfFrozen();
        m_turnRate = value;
    }

    private ValueDefinition<Double> m_turnRate;

    @Nonnull
    public final ManeuverReferenceAxes getManeuverReferenceAxes() {
        return m_maneuverReferenceAxes;
    }

    public final void setManeuverReferenceAxes(@Nonnull ManeuverReferenceAxes value) {
        this.throwIfFrozen();
        m_maneuverReferenceAxes = value;
    }

    @Nonnull
    private ManeuverReferenceAxes m_maneuverReferenceAxes = ManeuverReferenceAxes.getDefault();

    @Override
    public Evaluator<HorizontalBehaviorDerivatives> getEvaluator(EvaluatorGroup evaluatorGroup, IServiceProvider serviceProvider) {
        // Base-class checks run before the turn rate is checked.
        validateProperties(evaluatorGroup, serviceProvider);

        // A null turn rate fails here with PropertyInvalidException naming TurnRate, before the
        // group is asked for anything.
        PropertyInvalidException.validateNonNull(getTurnRate(), "TurnRate");

        // Both supported axes build the same evaluator, because the axes value is only carried
        // through into the derivatives; any other value throws UnsupportedCaseException.
        switch (getManeuverReferenceAxes()) {
            case MOVING_ATMOSPHERE:
            case STATIC_ATMOSPHERE:
                // The callback names this object, the method "createEvaluator" and its parameter
                // types, and the group invokes it with its own group and service provider.
                return evaluatorGroup.createEvaluator(new EvaluatorGroup.Callback1<Evaluator<HorizontalBehaviorDerivatives>, IServiceProvider>(this, "createEvaluator", new Class[]{EvaluatorGroup.class, IServiceProvider.class}) {
                    @Override
                    public Evaluator<HorizontalBehaviorDerivatives> invoke(EvaluatorGroup innerGroup, IServiceProvider innerServiceProvider) {
                        return TurnAtConstantRateBehavior.this.createEvaluator(innerGroup, innerServiceProvider);
                    }
                }, serviceProvider);

            default:
                throw new UnsupportedCaseException(Localization.getUnsupportedEnumerationValue());
        }
    }

    @Nonnull
    private Evaluator<HorizontalBehaviorDerivatives> createEvaluator(@Nonnull EvaluatorGroup evaluatorGroup, @Nonnull IServiceProvider serviceProvider) {
        // The turn-rate evaluator is created in the same group as the evaluator that will own it.
        ValueEvaluator<Double> turnRateEvaluator = this.getTurnRate().getEvaluator(evaluatorGroup);

        return new TurnAtConstantRateEvaluator(evaluatorGroup, this.getManeuverReferenceAxes(), turnRateEvaluator);
    }

    /**
     * Produces one derivatives value per evaluation from the axes fixed at creation and the
     * wrapped turn-rate evaluator.
     */
    private static final class TurnAtConstantRateEvaluator extends Evaluator<HorizontalBehaviorDerivatives> {

        public TurnAtConstantRateEvaluator(@Nonnull EvaluatorGroup evaluatorGroup, @Nonnull ManeuverReferenceAxes maneuverReferenceAxes, @Nonnull ValueEvaluator<Double> turnRateEvaluator) {
            super(evaluatorGroup);
            // Rejects a null turn-rate evaluator up front; evaluate, availability and disposal all
            // dereference it.
            if (turnRateEvaluator == null) throw new ArgumentNullException("turnRateEvaluator");

            m_maneuverReferenceAxes = maneuverReferenceAxes;

            m_turnRateEvaluator = turnRateEvaluator;
        }

        private TurnAtConstantRateEvaluator(@Nonnull TurnAtConstantRateEvaluator source, @Nonnull CopyContext context) {
            super(source, context);

            m_maneuverReferenceAxes = source.m_maneuverReferenceAxes;

            m_turnRateEvaluator = source.m_turnRateEvaluator;

            // The copied field still points at the source's turn-rate evaluator until the context
            // substitutes its own copy here.
            this.updateEvaluatorReferences(context);
        }

        public void updateEvaluatorReferences(CopyContext context) {
            m_turnRateEvaluator = context.updateReference(m_turnRateEvaluator);
        }

        @Override
        public Object clone(CopyContext context) {
            return new TurnAtConstantRateEvaluator(this, context);
        }

        @Override
        @Nonnull
        public HorizontalBehaviorDerivatives evaluate(@Nonnull JulianDate date) {
            // The date is not passed on; the turn rate comes from the value evaluator's
            // parameterless evaluate, and a new derivatives object is built on each call.
            return new HorizontalBehaviorDerivatives(m_maneuverReferenceAxes, m_turnRateEvaluator.evaluate());
        }

        @Nonnull
        private ManeuverReferenceAxes m_maneuverReferenceAxes = ManeuverReferenceAxes.getDefault();

        @Nonnull
        private ValueEvaluator<Double> m_turnRateEvaluator;

        /**
         * Set on the first disposing call so the turn-rate evaluator is closed at most once.
         */
        private boolean m_isDisposed;

        @Override
        public boolean isAvailable(@Nonnull JulianDate date) {
            // Availability is exactly that of the turn rate, since the evaluator has no other
            // time-dependent input.
            return m_turnRateEvaluator.isAvailable(date);
        }

        @Override
        public TimeIntervalCollection getAvailabilityIntervals(TimeIntervalCollection timeRange) {
            return m_turnRateEvaluator.getAvailabilityIntervals(timeRange);
        }

        @Override
        public boolean getIsTimeVarying() {
            // Reports a non-time-varying result, matching evaluate, which does not use its date.
            return false;
        }

        @Override
        public boolean getIsThreadSafe() {
            return m_turnRateEvaluator.getIsThreadSafe();
        }

        @Override
        protected void dispose(boolean disposing) {
            // A call with disposing false, or any repeat call, does nothing.
            if (!m_isDisposed && disposing) {
                m_isDisposed = true;

                m_turnRateEvaluator.close();
            }
        }
    }
}
