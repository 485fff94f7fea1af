/*
 * Models propeller propulsion in forward flight as a definitional object whose settings feed three
 * derived scalars: power required, throttle setting and fuel flow rate. Each getter builds a fresh
 * nested scalar that wraps this object. When a scalar is asked for an evaluator, it validates only
 * the settings its formula needs, then hands construction to the evaluator group through a
 * callback that builds child evaluators from the model's current settings. The scalars chain: the
 * throttle evaluator is built on a power-required evaluator, and the fuel-flow evaluator on a
 * throttle evaluator, so building a fuel-flow evaluator also runs the throttle and power checks.
 * Settings can change until the object is frozen, and copying, equality and hashing each cover all
 * ten settings.
 */
package agi.foundation.aircraftpropagation;

import agi.foundation.Bounds;
import agi.foundation.ComponentLibrary;
import agi.foundation.EvaluatorGroup;
import agi.foundation.Localization;
import agi.foundation.Motion1;
import agi.foundation.PropertyInvalidException;
import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.geometry.Point;
import agi.foundation.geometry.Scalar;
import agi.foundation.geometry.ScalarDependentOnServiceProvider;
import agi.foundation.geometry.ScalarEvaluator;
import agi.foundation.geometry.VectorDependentOnServiceProvider;
import agi.foundation.geometry.VectorEvaluator;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.DefinitionalObject;
import agi.foundation.infrastructure.DependencyEnumerator;
import agi.foundation.infrastructure.EvaluatorHelper;
import agi.foundation.infrastructure.HashCode;
import agi.foundation.infrastructure.ValueDefinition;
import agi.foundation.infrastructure.ValueEvaluator;
import agi.foundation.time.JulianDate;
import agi.foundation.time.TimeIntervalCollection;

import javax.annotation.Nonnull;

/** 
 Represents the rules for computing power required, throttle setting, and fuel flow rate for a simple forward-flight 
 approximation for a propeller using momentum theory. 
 */
public final class SimpleForwardFlightPropellerPropulsion extends
		DefinitionalObject {
	/**
	 Creates an instance of {@link agi.foundation.aircraftpropagation.SimpleForwardFlightPropellerPropulsion}.
	 */
	public SimpleForwardFlightPropellerPropulsion() {
        // Every instance made through this constructor validates the aircraft propagation
        // component license; the starting settings come from the field initializers.
        ComponentLibrary.getAircraftPropagation().validateLicense();
	}

	/**
	 Infrastructure. Helper constructor for CopyContext to do a deep copy.

	 @param toCopy The object to copy.
	 @param context The object copy context.
	 */
	public SimpleForwardFlightPropellerPropulsion(
			@Nonnull final SimpleForwardFlightPropellerPropulsion toCopy,
			@Nonnull final CopyContext context) {
		super(toCopy, context);
		// The count is a primitive and the two Bounds are assigned as they are; every other
		// setting goes through context.updateReference, so a deep copy can substitute copies of
		// those definitional objects.
		m_propellerCount = toCopy.m_propellerCount;
		m_propellerRadius = context.updateReference(toCopy.m_propellerRadius);
		m_fuelFlowRateLimits = toCopy.m_fuelFlowRateLimits;
		m_powerAvailableLimits = toCopy.m_powerAvailableLimits;
		m_powerDropOffParameter = context.updateReference(toCopy.m_powerDropOffParameter);
		m_referencePoint = context.updateReference(toCopy.m_referencePoint);
		m_density = context.updateReference(toCopy.m_density);
		m_densityRatio = context.updateReference(toCopy.m_densityRatio);
		m_relativeVelocity = context.updateReference(toCopy.m_relativeVelocity);
		m_thrustRequired = context.updateReference(toCopy.m_thrustRequired);
	}

	/**
	 Creates a deep copy of this SimpleForwardFlightPropellerPropulsion instance.
	 Infrastructure.

	 @param context The context for the copy.
	 @return A deep copy of this instance.
	 */
	@Override
	public Object clone(final CopyContext context) {
		return new SimpleForwardFlightPropellerPropulsion(this, context);
	}

	/** 
	 Tests for equality against another {@link agi.foundation.aircraftpropagation.SimpleForwardFlightPropellerPropulsion}. 
	 
	 @param other Another {@link agi.foundation.aircraftpropagation.SimpleForwardFlightPropellerPropulsion}
	         to compare against for equality.
	 @return <code>true</code> if object is equal to this one; otherwise, <code>false</code>.
	 */
	@Override
	protected boolean checkForSameDefinition(final DefinitionalObject other) {
		// The same definition holds only when other is this exact class and all ten settings match
		// one by one, including the primitive count and both Bounds; for any other type the cast
		// yields null and the result is false.
		SimpleForwardFlightPropellerPropulsion casted = other instanceof SimpleForwardFlightPropellerPropulsion ? (SimpleForwardFlightPropellerPropulsion)other : null;
		return (casted != null 
				&& areSameDefinition(m_propellerCount, casted.m_propellerCount)
				&& areSameDefinition(m_propellerRadius, casted.m_propellerRadius)
				&& areSameDefinition(m_fuelFlowRateLimits, casted.m_fuelFlowRateLimits)
				&& areSameDefinition(m_powerAvailableLimits, casted.m_powerAvailableLimits)
				&& areSameDefinition(m_powerDropOffParameter, casted.m_powerDropOffParameter)
				&& areSameDefinition(m_referencePoint, casted.m_referencePoint)
				&& areSameDefinition(m_density, casted.m_density)
				&& areSameDefinition(m_densityRatio, casted.m_densityRatio)
				&& areSameDefinition(m_relativeVelocity, casted.m_relativeVelocity)
				&& areSameDefinition(m_thrustRequired, casted.m_thrustRequired));
	}

	/** 
	 Computes a hash code for this instance.

	 @return The hash code.
	 */
	@Override
	protected int computeCurrentDefinitionHashCode() {
		// Folds in the same ten settings that checkForSameDefinition compares, in the same order,
		// so objects with the same definition hash alike; keep both lists in step when a setting
		// is added.
		return HashCode.combine(348071154, super.computeCurrentDefinitionHashCode(),
			getDefinitionHashCode(m_propellerCount),
			getDefinitionHashCode(m_propellerRadius),
			getDefinitionHashCode(m_fuelFlowRateLimits),
			getDefinitionHashCode(m_powerAvailableLimits),
			getDefinitionHashCode(m_powerDropOffParameter),
			getDefinitionHashCode(m_referencePoint),
			getDefinitionHashCode(m_density),
			getDefinitionHashCode(m_densityRatio),
			getDefinitionHashCode(m_relativeVelocity),
			getDefinitionHashCode(m_thrustRequired));
	}

	/** 
	 Gathers the direct and indirect dependent values of the current instance.
	 
	 @param enumerator The dependency enumerator. 
	 */
	@Override
	public void enumerateDependencies(final DependencyEnumerator enumerator) {
		// Only the seven object-valued settings are passed to the enumerator; the propeller count
		// and the two Bounds are not.
		super.enumerateDependencies(enumerator);
		enumerator.enumerate(m_propellerRadius);
		enumerator.enumerate(m_powerDropOffParameter);
		enumerator.enumerate(m_referencePoint);
		enumerator.enumerate(m_density);
		enumerator.enumerate(m_densityRatio);
		enumerator.enumerate(m_relativeVelocity);
		enumerator.enumerate(m_thrustRequired);
	}

	/**
	 Gets ReferencePoint.
	 */
	public final Point getReferencePoint() { return m_referencePoint; }
	/**
	 Sets ReferencePoint.
	 */
	public final void setReferencePoint(Point value) {
		// Every setter calls throwIfFrozen first, so no setting changes once this object is
		// frozen; the reference point is where the density, density ratio and relative velocity
		// evaluators are taken.
		throwIfFrozen();
		m_referencePoint = value;
	}

	/**
	 Gets PropellerCount.
	 */
	public final int getPropellerCount() { return m_propellerCount; }
	/**
	 Sets PropellerCount.
	 */
	public final void setPropellerCount(int value) {
		throwIfFrozen();
		// A count of zero or less is accepted here and rejected only when a power-required
		// evaluator is requested.
		m_propellerCount = value;
	}

	/**
	 Gets PropellerRadius.
	 */
	public final ValueDefinition<Double> getPropellerRadius() { return m_propellerRadius; }
	/**
	 Sets PropellerRadius.
	 */
	public final void setPropellerRadius(ValueDefinition<Double> value) {
		throwIfFrozen();
		// Null is accepted here and rejected by validatePropertiesForPowerRequired; the radius
		// value itself is checked for being above zero only when the power evaluator runs.
		m_propellerRadius = value;
	}

	/**
	 Gets FuelFlowRateLimits.
	 */
	@Nonnull
	public final Bounds getFuelFlowRateLimits() { return m_fuelFlowRateLimits; }
	/**
	 Sets FuelFlowRateLimits.
	 */
	public final void setFuelFlowRateLimits(@Nonnull Bounds value) {
		throwIfFrozen();
		// These limits start undefined and must be set, with a non-negative lower bound, before a
		// fuel flow rate evaluator can be requested.
		m_fuelFlowRateLimits = value;
	}

	/**
	 Gets PowerAvailableLimits.
	 */
	@Nonnull
	public final Bounds getPowerAvailableLimits() { return m_powerAvailableLimits; }
	/**
	 Sets PowerAvailableLimits.
	 */
	public final void setPowerAvailableLimits(@Nonnull Bounds value) {
		throwIfFrozen();
		// These limits start undefined; throttle setting needs them set with a non-negative lower
		// bound, and both ends are scaled by the normalized density ratio at each evaluation.
		m_powerAvailableLimits = value;
	}

	/**
	 Gets PowerDropOffParameter.
	 */
	public final ValueDefinition<Double> getPowerDropOffParameter() { return m_powerDropOffParameter; }
	/**
	 Sets PowerDropOffParameter.
	 */
	public final void setPowerDropOffParameter(ValueDefinition<Double> value) {
		throwIfFrozen();
		// The definition is evaluated, and its value checked to lie in [0, 1), each time a
		// throttle evaluator runs, not here.
		m_powerDropOffParameter = value;
	}

	/**
	 Gets DensityRatio.
	 */
	public final ScalarDependentOnServiceProvider getDensityRatio() { return m_densityRatio; }
	/**
	 Sets DensityRatio.
	 */
	public final void setDensityRatio(ScalarDependentOnServiceProvider value) {
		throwIfFrozen();
		// Read by both throttle setting and fuel flow rate, always at the reference point.
		m_densityRatio = value;
	}

	/**
	 Gets Density.
	 */
	public final ScalarDependentOnServiceProvider getDensity() { return m_density; }
	/**
	 Sets Density.
	 */
	public final void setDensity(ScalarDependentOnServiceProvider value) {
		throwIfFrozen();
		// Needed only for power required, where it divides the thrust together with the total disk
		// area.
		m_density = value;
	}

	/**
	 Gets RelativeVelocity.
	 */
	public final VectorDependentOnServiceProvider getRelativeVelocity() { return m_relativeVelocity; }
	/**
	 Sets RelativeVelocity.
	 */
	public final void setRelativeVelocity(VectorDependentOnServiceProvider value) {
		throwIfFrozen();
		// Only the magnitude of this vector is used, as the speed in the power formula, evaluated
		// at the reference point.
		m_relativeVelocity = value;
	}

	/**
	 Gets ThrustRequired.
	 */
	public final Scalar getThrustRequired() { return m_thrustRequired; }
	/**
	 Sets ThrustRequired.
	 */
	public final void setThrustRequired(Scalar value) {
		throwIfFrozen();
		// Unlike density and relative velocity, thrust gets its evaluator from the group alone,
		// without the reference point.
		m_thrustRequired = value;
	}

	/**
	 Gets {@link agi.foundation.geometry.Scalar} that returns power required.
	 */
	@Nonnull
	public final Scalar getPowerRequired() { return new PowerRequiredScalar(this); }
	/**
	 Gets {@link agi.foundation.geometry.Scalar} that returns throttle setting.
	 */
	@Nonnull
	public final Scalar getThrottleSetting() { return new ThrottleSettingScalar(this); }
	/**
	 Gets {@link agi.foundation.geometry.Scalar} that returns fuel flow rate.
	 */
	@Nonnull
	public final Scalar getFuelFlowRate() { return new FuelFlowRateScalar(this); }

	/**
	 * Checks what the power formula reads when its evaluator is requested: a count of at least one
	 * and non-null radius, reference point, density, relative velocity and thrust; the density
	 * ratio and both Bounds are not needed here.
	 */
	private void validatePropertiesForPowerRequired() {
		PropertyInvalidException.validateGreaterThanZero(getPropellerCount(), "PropellerCount",
			PropertyInvalidException.PropertyCannotBeLessThanOne);

		PropertyInvalidException.validateNonNull(getPropellerRadius(), "PropellerRadius");
		PropertyInvalidException.validateNonNull(getReferencePoint(), "ReferencePoint");
		PropertyInvalidException.validateNonNull(getDensity(), "Density");
		PropertyInvalidException.validateNonNull(getRelativeVelocity(), "RelativeVelocity");
		PropertyInvalidException.validateNonNull(getThrustRequired(), "ThrustRequired");
	}

	/**
	 * Fuel flow needs the density ratio and defined fuel limits with a lower bound of zero or
	 * more; the reference point and power limits are checked when
	 * FuelFlowRateScalar.createEvaluator requests the throttle evaluator.
	 */
	private void validatePropertiesForFuelFlowRate() {
		PropertyInvalidException.validateNonNull(getDensityRatio(), "DensityRatio");
		if (getFuelFlowRateLimits().getIsUndefined())
			throw new PropertyInvalidException("FuelFlowRateLimits", PropertyInvalidException.PropertyMustBeSet);
		PropertyInvalidException.validateNonNegative(getFuelFlowRateLimits().getLowerBound(), "FuelFlowRateLimits");
	}

	/**
	 * Throttle setting needs the reference point, the density ratio and defined power limits with
	 * a lower bound of zero or more; the power-required settings are checked when createEvaluator
	 * requests that evaluator.
	 */
	private void validatePropertiesForThrottleSetting() {
		PropertyInvalidException.validateNonNull(getReferencePoint(), "ReferencePoint");
		PropertyInvalidException.validateNonNull(getDensityRatio(), "DensityRatio");
		PropertyInvalidException.validateNonNull(getPowerRequired(), "PowerRequired");
		if (getPowerAvailableLimits().getIsUndefined())
			throw new PropertyInvalidException("PowerAvailableLimits", PropertyInvalidException.PropertyMustBeSet);

		PropertyInvalidException.validateNonNegative(getPowerAvailableLimits().getLowerBound(), "PowerAvailableLimits");
	}

	/**
	 * Called on every power evaluation, since the radius is a value definition read only then; a
	 * radius of zero or less throws.
	 */
	private static void validatePropellerRadiusValue(double value) {
		PropertyInvalidException.validateGreaterThanZero(value, "PropellerRadius");
	}

	/**
	 * Accepts 0 up to but not including 1; at 1 the throttle formula's denominator 1 - p would be
	 * zero.
	 */
	private static void validatePowerDropOffParameterValue(double value) {
		if (value < 0 || value >= 1) 
			throw new PropertyInvalidException("PowerDropOffParameter", Localization.getPowerDropOffParameterNotInRange());
	}

	/**
	 * Defaults are one propeller of radius 1.0 and no fuel or power limits; the reference point
	 * and the four scalar and vector inputs start null and must be set before the scalars that
	 * read them.
	 */
	private int m_propellerCount = 1;
	private ValueDefinition<Double> m_propellerRadius = ValueDefinition.<Double> toValueDefinition(1.0);
	private @Nonnull Bounds m_fuelFlowRateLimits = Bounds.getUndefined();
	private @Nonnull Bounds m_powerAvailableLimits = Bounds.getUndefined();
	/**
	 * The default drop-off parameter lies inside the [0, 1) range checked at throttle evaluation.
	 */
	private ValueDefinition<Double> m_powerDropOffParameter = ValueDefinition.<Double> toValueDefinition(0.117);
	private Point m_referencePoint;
	private ScalarDependentOnServiceProvider m_density;
	private ScalarDependentOnServiceProvider m_densityRatio;
	private VectorDependentOnServiceProvider m_relativeVelocity;
	private Scalar m_thrustRequired;

	/**
	 * Holds only the propulsion model and reads its settings when an evaluator is built, so each
	 * new evaluator reflects the model's settings at that moment.
	 */
	private static final class PowerRequiredScalar extends Scalar {
		/**
		 * Creates a new Scalar instance for computing the required power.
		 * 
		 * @param propulsion The SimpleForwardFlightPropellerPropulsion model.
		 */
		public PowerRequiredScalar(
				@Nonnull final SimpleForwardFlightPropellerPropulsion propulsion) {
			m_propulsion = propulsion;
		}

		private PowerRequiredScalar(
				@Nonnull final PowerRequiredScalar toCopy,
				@Nonnull final CopyContext context) {
			super(toCopy, context);
			// The model reference is remapped through the context, the same way the model remaps
			// its own references.
			m_propulsion = context.updateReference(toCopy.m_propulsion);
		}

		@Override
		public Object clone(final CopyContext context) {
			return new PowerRequiredScalar(this, context);
		}

		@Override
		protected boolean checkForSameDefinition(final Scalar other) {
			// Two power scalars have the same definition exactly when their models do, so a
			// throttle or fuel scalar over the same model never matches.
			PowerRequiredScalar casted = other instanceof PowerRequiredScalar ? (PowerRequiredScalar)other : null;
			return (casted != null && areSameDefinition(m_propulsion,
					casted.m_propulsion));
		}

		@Override
		protected int computeCurrentDefinitionHashCode() {
			return HashCode.combine(348071155, super.computeCurrentDefinitionHashCode(),
				getDefinitionHashCode(m_propulsion));
		}

		@Override
		public void enumerateDependencies(final DependencyEnumerator enumerator) {
			super.enumerateDependencies(enumerator);
			enumerator.enumerate(m_propulsion);
		}

		@Override
		public ScalarEvaluator getEvaluator(final EvaluatorGroup group) {
			// Validation runs before the group is asked, so a missing or invalid setting throws
			// from getEvaluator itself; the group then receives a callback naming createEvaluator
			// and its parameter types.
			if (group == null)
				throw new ArgumentNullException("group");
			m_propulsion.validatePropertiesForPowerRequired();
			return group
					.<ScalarEvaluator> createEvaluator(new EvaluatorGroup.Callback0<ScalarEvaluator>(
							this, "createEvaluator",
							new Class<?>[] { EvaluatorGroup.class }) {
						@Override
						public ScalarEvaluator invoke(EvaluatorGroup group) {
							return PowerRequiredScalar.this.createEvaluator(group);
						}
					});
		}

		@SuppressWarnings("synthetic-access")
		@Nonnull
		private ScalarEvaluator createEvaluator(@Nonnull EvaluatorGroup group) {
			// Density and relative velocity are taken at the model's reference point; radius and
			// thrust need only the group. The count is copied as a plain int, so a later change to
			// the model affects only evaluators built afterwards.
			ValueEvaluator<Double> propellerRadiusEvaluator = m_propulsion
					.getPropellerRadius().getEvaluator(group);
			ScalarEvaluator densityEvaluator = m_propulsion.getDensity()
					.getEvaluator(group, m_propulsion.getReferencePoint());
			VectorEvaluator relativeVelocityEvaluator = m_propulsion
					.getRelativeVelocity().getEvaluator(group,
							m_propulsion.getReferencePoint());
			ScalarEvaluator thrustRequiredEvaluator = m_propulsion
					.getThrustRequired().getEvaluator(group);
			return new Evaluator(group, propellerRadiusEvaluator,
					m_propulsion.getPropellerCount(), densityEvaluator,
					relativeVelocityEvaluator, thrustRequiredEvaluator);
		}

		@Nonnull
		private SimpleForwardFlightPropellerPropulsion m_propulsion;

		/**
		 * Computes power required from four child evaluators and the propeller count fixed when it
		 * was created.
		 */
		private static final class Evaluator extends ScalarEvaluator {
			public Evaluator(@Nonnull EvaluatorGroup group,
					@Nonnull ValueEvaluator<Double> propellerRadiusEvaluator,
					final int propellerCount,
					@Nonnull ScalarEvaluator densityEvaluator,
					@Nonnull VectorEvaluator relativeVelocityEvaluator,
					@Nonnull ScalarEvaluator thrustRequiredEvaluator) {
				super(group);
				// These checks back up the @Nonnull annotations, which Java does not enforce at
				// run time.
				if (propellerRadiusEvaluator == null)
					throw new ArgumentNullException("propellerRadiusEvaluator");
				if (densityEvaluator == null)
					throw new ArgumentNullException("densityEvaluator");
				if (relativeVelocityEvaluator == null)
					throw new ArgumentNullException(
							"relativeVelocityEvaluator");
				if (thrustRequiredEvaluator == null)
					throw new ArgumentNullException("thrustRequiredEvaluator");

				m_propellerRadiusEvaluator = propellerRadiusEvaluator;
				m_propellerCount = propellerCount;
				m_densityEvaluator = densityEvaluator;
				m_relativeVelocityEvaluator = relativeVelocityEvaluator;
				m_thrustRequiredEvaluator = thrustRequiredEvaluator;
			}

			private Evaluator(@Nonnull final Evaluator toCopy,
					@Nonnull final CopyContext context) {
				// The references are copied first, then updateEvaluatorReferences replaces each
				// child with its counterpart in the context; the int count needs no remapping.
				super(toCopy, context);
				m_propellerRadiusEvaluator = toCopy.m_propellerRadiusEvaluator;
				m_propellerCount = toCopy.m_propellerCount;
				m_densityEvaluator = toCopy.m_densityEvaluator;
				m_relativeVelocityEvaluator = toCopy.m_relativeVelocityEvaluator;
				m_thrustRequiredEvaluator = toCopy.m_thrustRequiredEvaluator;
				updateEvaluatorReferences(context);
			}

			@SuppressWarnings("synthetic-access")
    @Override
			public void updateEvaluatorReferences(CopyContext context) {
				// Must cover every child evaluator field; one left out would keep pointing at the
				// source evaluator's child after a copy.
				m_propellerRadiusEvaluator = context
						.updateReference(m_propellerRadiusEvaluator);
				m_densityEvaluator = context.updateReference(m_densityEvaluator);
				m_relativeVelocityEvaluator = context
						.updateReference(m_relativeVelocityEvaluator);
				m_thrustRequiredEvaluator = context
						.updateReference(m_thrustRequiredEvaluator);
			}

			@Override
			public Object clone(final CopyContext context) {
				return new Evaluator(this, context);
			}

			@Override
			protected void dispose(final boolean disposing) {
				// Standard IDisposableInfrastructure implementation
				if (m_isDisposed || !disposing)
					return;
				// The flag turns any later call into a no-op, so each child is closed at most
				// once; a call with disposing false releases nothing.
				m_isDisposed = true;

				m_propellerRadiusEvaluator.close();
				m_densityEvaluator.close();
				m_relativeVelocityEvaluator.close();
				m_thrustRequiredEvaluator.close();
			}

			@SuppressWarnings("deprecation")
			@Override
			public TimeIntervalCollection getAvailabilityIntervals(
					final TimeIntervalCollection consideredIntervals) {
				// The result is available only where all four children are available.
				return EvaluatorHelper.getAvailabilityIntervals(consideredIntervals,
						m_propellerRadiusEvaluator, m_densityEvaluator,
						m_relativeVelocityEvaluator, m_thrustRequiredEvaluator);
			}

			@Override
			public boolean isAvailable(@Nonnull final JulianDate date) {
				return EvaluatorHelper
						.allEvaluatorsAreAvailable(date,
								m_propellerRadiusEvaluator, m_densityEvaluator,
								m_relativeVelocityEvaluator,
								m_thrustRequiredEvaluator);
			}

			@Override
			public boolean getIsTimeVarying() {
				return EvaluatorHelper.anyEvaluatorIsTimeVarying(m_densityEvaluator,
						m_relativeVelocityEvaluator, m_thrustRequiredEvaluator);
			}

			@Override
			public boolean getIsThreadSafe() {
				return EvaluatorHelper
						.allEvaluatorsAreThreadSafe(m_propellerRadiusEvaluator, m_densityEvaluator,
								m_relativeVelocityEvaluator,
								m_thrustRequiredEvaluator);
			}

			@Override
			public Double evaluate(@Nonnull JulianDate date) {
				// The radius is read without a date and checked above zero on every call, so a bad
				// value throws here rather than when the evaluator is created. Area is the total
				// disk area n·π·r²: two propellers of radius 1 give about 6.283.
				double propellerRadius = m_propellerRadiusEvaluator.evaluate();
				validatePropellerRadiusValue(propellerRadius);
				double area = m_propellerCount * Math.PI * propellerRadius
						* propellerRadius;
				double density = m_densityEvaluator.evaluate(date);
				double velocity = m_relativeVelocityEvaluator.evaluate(date)
						.getMagnitude();
				double thrust = m_thrustRequiredEvaluator.evaluate(date);
				// Power is thrust times the sum of half the speed and the root of (v/2)² +
				// T/(2ρA). Example: one propeller of radius 1 (A ≈ 3.1416), ρ = 1.225, T = 1000, v
				// = 20: half speed 10, radicand 100 + 129.92 = 229.92, root 15.16, power ≈ 1000 ×
				// 25.16 = 25163; at v = 0 it is about 11398.
				double halfVelocity = velocity / 2.0;
				double radicand = halfVelocity * halfVelocity
						+ thrust / (2.0 * area * density);
				// A non-positive radicand contributes no induced velocity.
				return thrust * (halfVelocity + (radicand > 0.0 ? Math.sqrt(radicand) : 0.0));
			}

	    @Nonnull
	    @Override
	    public Motion1<Double> evaluate(@Nonnull JulianDate date, int derivativeOrder) {
	      // Only the value is wrapped; derivativeOrder plays no part in the result.
	      return new Motion1<Double>(evaluate(date));
	    }

			private boolean m_isDisposed;
			@Nonnull
			private ValueEvaluator<Double> m_propellerRadiusEvaluator;
			@Nonnull
			private ScalarEvaluator m_densityEvaluator;
			private int m_propellerCount;
			@Nonnull
			private VectorEvaluator m_relativeVelocityEvaluator;
			@Nonnull
			private ScalarEvaluator m_thrustRequiredEvaluator;
		}
	}

	/**
	 * Turns power required into a throttle fraction between power limits scaled by the normalized
	 * density ratio.
	 */
	private static final class ThrottleSettingScalar extends Scalar {
		/**
		 * Creates a new Scalar instance representing throttle setting.
		 * 
		 * @param propulsion The SimpleForwardFlightPropellerPropulsion model.
		 */
		public ThrottleSettingScalar(
				@Nonnull final SimpleForwardFlightPropellerPropulsion propulsion) {
			m_propulsion = propulsion;
		}

		private ThrottleSettingScalar(@Nonnull final ThrottleSettingScalar toCopy,
				@Nonnull final CopyContext context) {
			super(toCopy, context);
			m_propulsion = context.updateReference(toCopy.m_propulsion);
		}

		@Override
		public Object clone(final CopyContext context) {
			return new ThrottleSettingScalar(this, context);
		}

		@Override
		protected boolean checkForSameDefinition(final Scalar other) {
			// Throttle scalars match only other throttle scalars whose models share a definition.
			ThrottleSettingScalar casted = other instanceof ThrottleSettingScalar ? (ThrottleSettingScalar)other : null;
			return (casted != null && areSameDefinition(m_propulsion,
					casted.m_propulsion));
		}

		@Override
		protected int computeCurrentDefinitionHashCode() {
			// Each of the three nested scalars uses its own seed here, so scalars of different
			// kinds over one model hash differently.
			return HashCode.combine(348071156, super.computeCurrentDefinitionHashCode(),
				getDefinitionHashCode(m_propulsion));
		}

		@Override
		public void enumerateDependencies(final DependencyEnumerator enumerator) {
			super.enumerateDependencies(enumerator);
			enumerator.enumerate(m_propulsion);
		}

		@Override
		public ScalarEvaluator getEvaluator(final EvaluatorGroup group) {
			if (group == null)
				throw new ArgumentNullException("group");
			// The throttle checks run here; the power-required checks follow when createEvaluator
			// asks for the power evaluator.
			m_propulsion.validatePropertiesForThrottleSetting();
			return group
					.<ScalarEvaluator> createEvaluator(new EvaluatorGroup.Callback0<ScalarEvaluator>(
							this, "createEvaluator",
							new Class<?>[] { EvaluatorGroup.class }) {
						@Override
						public ScalarEvaluator invoke(EvaluatorGroup group) {
							return ThrottleSettingScalar.this.createEvaluator(group);
						}
					});
		}

		@SuppressWarnings("synthetic-access")
		@Nonnull
		private ScalarEvaluator createEvaluator(@Nonnull EvaluatorGroup group) {
			// The power evaluator comes from a fresh PowerRequiredScalar through the same group;
			// the density ratio is taken at the reference point, and the power limits are passed
			// as the model's current Bounds.
			ScalarEvaluator powerRequiredEvaluator = m_propulsion
					.getPowerRequired().getEvaluator(group);
			ScalarEvaluator densityRatioEvaluator = m_propulsion
					.getDensityRatio().getEvaluator(group,
							m_propulsion.getReferencePoint());
			ValueEvaluator<Double> powerDropOffParameterEvaluator = m_propulsion
					.getPowerDropOffParameter().getEvaluator(group);
			return new Evaluator(group, m_propulsion.getPowerAvailableLimits(),
					powerRequiredEvaluator, densityRatioEvaluator,
					powerDropOffParameterEvaluator);
		}

		@Nonnull
		private SimpleForwardFlightPropellerPropulsion m_propulsion;

		/**
		 * Holds the power limits as a Bounds value next to three child evaluators; only the
		 * evaluators take part in availability and disposal.
		 */
		private static final class Evaluator extends ScalarEvaluator {
			public Evaluator(
					@Nonnull EvaluatorGroup group,
					@Nonnull Bounds powerAvailable,
					@Nonnull ScalarEvaluator powerRequiredEvaluator,
					@Nonnull ScalarEvaluator densityRatioEvaluator,
					@Nonnull ValueEvaluator<Double> powerDropOffParameterEvaluator) {
				super(group);
				if (powerRequiredEvaluator == null)
					throw new ArgumentNullException("powerRequiredEvaluator");
				if (densityRatioEvaluator == null)
					throw new ArgumentNullException("densityRatioEvaluator");
				if (powerDropOffParameterEvaluator == null)
					throw new ArgumentNullException(
							"powerDropOffParameterEvaluator");
				m_powerAvailable = powerAvailable;
				m_powerRequiredEvaluator = powerRequiredEvaluator;
				m_densityRatioEvaluator = densityRatioEvaluator;
				m_powerDropOffParameterEvaluator = powerDropOffParameterEvaluator;
			}

			private Evaluator(@Nonnull final Evaluator toCopy, @Nonnull final CopyContext context) {
				super(toCopy, context);
				m_powerAvailable = toCopy.m_powerAvailable;
				m_powerRequiredEvaluator = toCopy.m_powerRequiredEvaluator;
				m_densityRatioEvaluator = toCopy.m_densityRatioEvaluator;
				m_powerDropOffParameterEvaluator = toCopy.m_powerDropOffParameterEvaluator;
				updateEvaluatorReferences(context);
			}

			@SuppressWarnings("synthetic-access")
    @Override
			public void updateEvaluatorReferences(CopyContext context) {
				// Remaps the three child evaluators to their counterparts in the context; the
				// stored Bounds is left as it is.
				m_powerRequiredEvaluator = context
						.updateReference(m_powerRequiredEvaluator);
				m_densityRatioEvaluator = context
						.updateReference(m_densityRatioEvaluator);
				m_powerDropOffParameterEvaluator = context
						.updateReference(m_powerDropOffParameterEvaluator);
			}

			@Override
			public Object clone(final CopyContext context) {
				return new Evaluator(this, context);
			}

			@Override
			protected void dispose(final boolean disposing) {
				// Standard IDisposableInfrastructure implementation
				if (m_isDisposed || !disposing)
					return;
				// The flag turns repeat calls into no-ops; the power-required, density-ratio and
				// drop-off evaluators are each closed once.
				m_isDisposed = true;

				m_powerRequiredEvaluator.close();
				m_densityRatioEvaluator.close();
				m_powerDropOffParameterEvaluator.close();
			}

			@SuppressWarnings("deprecation")
			@Override
			public TimeIntervalCollection getAvailabilityIntervals(
					TimeIntervalCollection consideredIntervals) {
				// The result is available only where all three children are, including the
				// drop-off evaluator.
				return EvaluatorHelper.getAvailabilityIntervals(consideredIntervals,
						m_powerRequiredEvaluator, m_densityRatioEvaluator,
						m_powerDropOffParameterEvaluator);
			}

			@Override
			public boolean isAvailable(@Nonnull final JulianDate date) {
				return EvaluatorHelper.allEvaluatorsAreAvailable(date,
						m_powerRequiredEvaluator, m_densityRatioEvaluator,
						m_powerDropOffParameterEvaluator);
			}

			@Override
			public boolean getIsTimeVarying() {
				return EvaluatorHelper.anyEvaluatorIsTimeVarying(m_powerRequiredEvaluator,
						m_densityRatioEvaluator);
			}

			@Override
			public boolean getIsThreadSafe() {
				return EvaluatorHelper.allEvaluatorsAreThreadSafe(m_powerRequiredEvaluator,
						m_densityRatioEvaluator, m_powerDropOffParameterEvaluator);
			}

			@Override
			public Double evaluate(@Nonnull JulianDate date) {
				// The drop-off value is read without a date and range-checked on every call; with
				// p in [0, 1), the normalized ratio (σ - p)/(1 - p) is 1 at σ = 1 and 0 at σ = p.
				double powerDropOffParameter = m_powerDropOffParameterEvaluator
						.evaluate();
				validatePowerDropOffParameterValue(powerDropOffParameter);
				double normalizedDensityRatio = (m_densityRatioEvaluator
						.evaluate(date) - powerDropOffParameter)
						/ (1.0 - powerDropOffParameter);
				// Both limits scale by the same normalized ratio. Example: limits 0 to 1000, σ =
				// 0.8, p = 0.117: the ratio is 0.683/0.883 ≈ 0.7735, so the band is 0 to 773.5,
				// and a power required of 400 gives a throttle of about 0.517.
				double minimumPower = m_powerAvailable.getLowerBound() * normalizedDensityRatio;
				double maximumPower = m_powerAvailable.getUpperBound() * normalizedDensityRatio;
				double powerRequired = m_powerRequiredEvaluator.evaluate(date);

				// When the minimum does not exceed the maximum, clamping keeps the result in [0,
				// 1]: power above the band gives 1 and power below it gives 0.
				powerRequired = Math.min(Math.max(powerRequired, minimumPower),
						maximumPower);

				// Returning 0 at the minimum also covers a band of zero width, where the clamp
				// leaves power equal to both limits and the division below would be 0/0.
				if (powerRequired == minimumPower)
					return 0.0;
				else
					return (powerRequired - minimumPower)
							/ (maximumPower - minimumPower);
			}

	    @Nonnull
	    @Override
	    public Motion1<Double> evaluate(@Nonnull JulianDate date, int derivativeOrder) {
	      // As in the power evaluator, only the value is wrapped and derivativeOrder plays no
	      // part.
	      return new Motion1<Double>(evaluate(date));
	    }

			@Nonnull
			private Bounds m_powerAvailable = new Bounds();
			private boolean m_isDisposed;
			@Nonnull
			private ValueEvaluator<Double> m_powerDropOffParameterEvaluator;
			@Nonnull
			private ScalarEvaluator m_powerRequiredEvaluator;
			@Nonnull
			private ScalarEvaluator m_densityRatioEvaluator;
		}
	}

	/**
	 * Produces fuel flow rate from the throttle setting, the density ratio and the model's fuel
	 * limits.
	 */
	private static final class FuelFlowRateScalar extends Scalar {
		/**
		 * Creates a new Scalar instance representing fuel flow rate.
		 * 
		 * @param propulsion The SimpleForwardFlightPropellerPropulsion model.
		 */
		public FuelFlowRateScalar(
				@Nonnull final SimpleForwardFlightPropellerPropulsion propulsion) {
			m_propulsion = propulsion;
		}

		private FuelFlowRateScalar(
				@Nonnull final FuelFlowRateScalar toCopy,
				@Nonnull final CopyContext context) {
			super(toCopy, context);
			m_propulsion = context.updateReference(toCopy.m_propulsion);
		}

		@Override
		public Object clone(final CopyContext context) {
			return new FuelFlowRateScalar(this, context);
		}

		@Override
		protected boolean checkForSameDefinition(final Scalar other) {
			// Fuel scalars match only other fuel scalars whose models share a definition.
			FuelFlowRateScalar casted = other instanceof FuelFlowRateScalar ? (FuelFlowRateScalar)other : null;
			return (casted != null && areSameDefinition(m_propulsion,
					casted.m_propulsion));
		}

		@Override
		protected int computeCurrentDefinitionHashCode() {
			return HashCode.combine(348071157, super.computeCurrentDefinitionHashCode(),
				getDefinitionHashCode(m_propulsion));
		}

		@Override
		public void enumerateDependencies(final DependencyEnumerator enumerator) {
			super.enumerateDependencies(enumerator);
			enumerator.enumerate(m_propulsion);
		}

		@Override
		public ScalarEvaluator getEvaluator(final EvaluatorGroup group) {
			if (group == null)
				throw new ArgumentNullException("group");
			// Only the fuel-specific checks run here; building the throttle evaluator inside
			// createEvaluator then runs the throttle checks and, through it, the power-required
			// checks.
			m_propulsion.validatePropertiesForFuelFlowRate();
			return group
					.<ScalarEvaluator> createEvaluator(new EvaluatorGroup.Callback0<ScalarEvaluator>(
							this, "createEvaluator",
							new Class<?>[] { EvaluatorGroup.class }) {
						@Override
						public ScalarEvaluator invoke(EvaluatorGroup group) {
							return FuelFlowRateScalar.this.createEvaluator(group);
						}
					});
		}

		@SuppressWarnings("synthetic-access")
		@Nonnull
		private ScalarEvaluator createEvaluator(@Nonnull EvaluatorGroup group) {
			// Combines a throttle evaluator, which itself wraps a power-required evaluator, with
			// the density ratio at the reference point; the model's fuel limits are handed as they
			// stand to ScalarFuelFlowRateEvaluator.
			ScalarEvaluator throttleSettingEvaluator = m_propulsion
					.getThrottleSetting().getEvaluator(group);
			ScalarEvaluator densityRatioEvaluator = m_propulsion
					.getDensityRatio().getEvaluator(group,
							m_propulsion.getReferencePoint());
			return new ScalarFuelFlowRateEvaluator(group,
					m_propulsion.getFuelFlowRateLimits(),
					throttleSettingEvaluator, densityRatioEvaluator);
		}

		@Nonnull
		private SimpleForwardFlightPropellerPropulsion m_propulsion;
	}
}
