package agi.foundation.aircraftpropagation;

import agi.foundation.ComponentLibrary;
import agi.foundation.Evaluator;
import agi.foundation.EvaluatorGroup;
import agi.foundation.Localization;
import agi.foundation.Motion1;
import agi.foundation.Motion2;
import agi.foundation.PropertyInvalidException;
import agi.foundation.UnsupportedCaseException;
import agi.foundation.celestial.CentralBody;
import agi.foundation.celestial.WindModel;
import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.compatibility.StringHelper;
import agi.foundation.coordinates.Cartesian;
import agi.foundation.coordinates.UnitCartesian;
import agi.foundation.coordinates.UnitQuaternion;
import agi.foundation.geometry.AxesEastNorthUp;
import agi.foundation.geometry.AxesEvaluator;
import agi.foundation.geometry.GeometryTransformer;
import agi.foundation.geometry.Point;
import agi.foundation.geometry.PointEvaluator;
import agi.foundation.geometry.ReferenceFrame;
import agi.foundation.geometry.Scalar;
import agi.foundation.geometry.shapes.Ellipsoid;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.DefinitionalObject;
import agi.foundation.infrastructure.DependencyEnumerator;
import agi.foundation.infrastructure.EvaluatorHelper;
import agi.foundation.infrastructure.HashCode;
import agi.foundation.numericalmethods.DerivativeMode;
import agi.foundation.propagators.PropagationStateArray;
import agi.foundation.propagators.advanced.PropagationPointElement;
import agi.foundation.propagators.advanced.PropagationStateElementConverter;
import agi.foundation.propagators.advanced.PropagationStateElementEvaluator;
import agi.foundation.propagators.advanced.PropagationStateParameter;
import agi.foundation.time.JulianDate;
import agi.foundation.time.TimeIntervalCollection;

import javax.annotation.Nonnull;

/**
 * Holds the initial state of an aircraft and produces a
 * {@link PropagationPointElement} describing its motion once a
 * {@link Maneuver} is applied.
 */
public class AircraftMotionElement {
	/**
	 * Initializes a new instance of the {@link AircraftMotionElement} class.
	 * <p />
	 * The element's position and velocity will be determined by the provided
	 * <paramref name="initialState"/> and <paramref name="winds"/>.
	 * 
	 * 
	 * @param studyIdentification
	 *            The name used to identify the aircraft. This name will be
	 *            used to tag the output of the motions of this element.
	 * @param initialState
	 *            The {@link AircraftReferenceState} from which state of the
	 *            aircraft will be initialized.
	 * @param backgroundWindModel
	 *            The ambient wind model in which the aircraft will move. The
	 *            {@link agi.foundation.celestial.CentralBody} of this model
	 *            will be the {@link agi.foundation.celestial.CentralBody} upon
	 *            which the aircraft will move.
	 */
	public AircraftMotionElement(final String studyIdentification, @Nonnull final AircraftReferenceState initialState,
			@Nonnull final WindModel backgroundWindModel) {
		if (initialState == null) {
			throw new ArgumentNullException("initialState");
		}

		if (backgroundWindModel == null) {
			throw new ArgumentNullException("winds");
		}

		// The license is checked only after both arguments pass their null checks, so a null
		// argument is reported first.
		ComponentLibrary.getAircraftPropagation().validateLicense();

		setIdentification(studyIdentification);

		// The wind model's central body defines the surface the aircraft moves over. The
		// integration point built on it is shared by every element that applyManeuver returns.
		final CentralBody body = backgroundWindModel.getCentralBody();
		m_point = new AircraftMotionIntegrationPoint(body);

		// The reference state is resolved against the winds into fixed-frame motion: the value
		// gives the initial position and the first derivative gives the initial velocity.
		final Motion1 initialMotionInFixedFrame = initialState.toMotionInFixedFrame(backgroundWindModel);
		setInitialPosition((Cartesian) initialMotionInFixedFrame.getValue());
		setInitialVelocity((Cartesian) initialMotionInFixedFrame.getFirstDerivative());
	}

	/**
	 * Gets the name of the element. This name will be used to tag the output of
	 * motions of this element.
	 * 
	 * <returns>
	 * The identification.
	 * </returns>
	 */
	public final String getIdentification() {
		return m_identification;
	}

	public final void setIdentification(final String value) {
		m_identification = value;
	}

	private String m_identification;

	/**
	 * Gets or sets the initial position of the element.
	 * 
	 * <returns>
	 * The initial position, in the central body's fixed frame.
	 * </returns>
	 */
	@Nonnull
	public final Cartesian getInitialPosition() {
		return m_initialPosition;
	}

	public final void setInitialPosition(@Nonnull final Cartesian value) {
		m_initialPosition = value;
	}

	@Nonnull
	private Cartesian m_initialPosition = new Cartesian();

	/**
	 * Gets or sets the initial velocity of the element.
	 * 
	 * <returns>
	 * The initial velocity, in the central body's fixed frame.
	 * </returns>
	 */
	@Nonnull
	public final Cartesian getInitialVelocity() {
		return m_initialVelocity;
	}

	public final void setInitialVelocity(@Nonnull final Cartesian value) {
		m_initialVelocity = value;
	}

	@Nonnull
	private Cartesian m_initialVelocity = new Cartesian();

	/**
	 * Gets the point at which this element will be integrated.
	 * 
	 * <returns>
	 * The point at which this element will be integrated.
	 * </returns>
	 */
	public final Point getIntegrationPoint() {
		return m_point;
	}

	/**
	 * Gets or sets the mass.
	 * 
	 * <returns>
	 * An {@link Scalar} representing the aircraft's mass.
	 * </returns>
	 */
	public final Scalar getMass() {
		return m_mass;
	}

	public final void setMass(final Scalar value) {
		m_mass = value;
	}

	/**
	 * Mass stays null until it is set, and applyManeuver rejects a null mass.
	 */
	private Scalar m_mass;

	/**
	 * Applies the provided {@link Maneuver} to this element beginning at the
	 * current initial motion of this element.
	 * 
	 * @param maneuver
	 *            The initial {@link Maneuver} to apply to this element.
	 * 
	 * <returns>
	 * A <see cref="PropagationPointElement"/> object representing the motion of
	 * the aircraft propagated according to the <paramref name="maneuver"/>.
	 * </returns>
	 */
	@Nonnull
	public final PropagationPointElement applyManeuver(@Nonnull final Maneuver maneuver) {
		if (maneuver == null) {
			throw new ArgumentNullException("maneuver");
		}

		// Both a null and an empty identification are rejected, because the identification tags
		// this element's output.
		if (StringHelper.isNullOrEmpty(getIdentification())) {
			throw new PropertyInvalidException("Identification", PropertyInvalidException.PropertyMustBeSet);
		}
		PropertyInvalidException.validateNonNull(getMass(), "Mass");

		// The same integration point instance is passed to every element, so a state parameter set
		// through one element is seen by all of them.
		return new AircraftPointElement(getIdentification(), getInitialPosition(), getInitialVelocity(), maneuver,
				getMass(), m_point);
	}

	/**
	 * Propagation element integrating the aircraft's motion according to its maneuver.
	 */
	private static final class AircraftPointElement extends PropagationPointElement {
		@Nonnull
		private Cartesian m_initialPosition;
		@Nonnull
		private Cartesian m_initialVelocity;
		@Nonnull
		private Maneuver m_maneuver;
		@Nonnull
		private Scalar m_mass;
		@Nonnull
		private AircraftMotionIntegrationPoint m_point;
		@Nonnull
		private AxesEastNorthUp m_axes;

		public AircraftPointElement(final String id, @Nonnull final Cartesian initialPosition,
				@Nonnull final Cartesian initialVelocity, @Nonnull final Maneuver maneuver, @Nonnull final Scalar mass,
				@Nonnull final AircraftMotionIntegrationPoint sharedIntegrationPoint) {
			setIdentification(id);
			// Acceleration, the highest derivative, is included in the propagated output.
			setIncludeHighestDerivativeInOutput(true);

			final CentralBody centralBody = maneuver.getWindModel().getCentralBody();

			m_point = sharedIntegrationPoint;
			// The east-north-up axes are anchored at the moving integration point, so they turn as
			// the aircraft travels.
			m_axes = new AxesEastNorthUp(centralBody, m_point);
			m_initialPosition = initialPosition;
			m_initialVelocity = initialVelocity;

			m_mass = mass;
			m_maneuver = maneuver;
		}

		private AircraftPointElement(@Nonnull final AircraftPointElement copyFrom, @Nonnull final CopyContext context) {
			super(copyFrom, context);

			// Initial position and velocity are taken as they are. Only the definitional objects
			// below are remapped through the context.
			m_initialPosition = copyFrom.m_initialPosition;
			m_initialVelocity = copyFrom.m_initialVelocity;

			m_maneuver = context.updateReference(copyFrom.m_maneuver);
			m_mass = context.updateReference(copyFrom.m_mass);
			m_point = context.updateReference(copyFrom.m_point);
			m_axes = context.updateReference(copyFrom.m_axes);
		}

		/**
		 * Returns a copy of this instance, copying as needed with the provided
		 * <paramref name="context"/>.
		 * 
		 * @param context
		 *            Object that contains information for copying aggregated
		 *            objects.
		 * 
		 * <returns>
		 * A new copy of this instance.
		 * </returns>
		 */
		@Override
		public Object clone(final CopyContext context) {
			return new AircraftPointElement(this, context);
		}

		/**
		 * Determines whether the specified object has the same definition as the
		 * current object.
		 * 
		 * @param other
		 *            Another object to compare to.
		 * 
		 * <returns>
		 * <see langword="true"/> if the specified object is the same type as the
		 * current object and has the same definition; otherwise,
		 * <see langword="false"/>.
		 * </returns>
		 */
		@Override
		protected boolean checkForSameDefinition(final PropagationPointElement other) {
			final AircraftPointElement aircraftElement = other instanceof AircraftPointElement
					? (AircraftPointElement) other : null;
			// Two elements match only when all six aggregated values match, including the shared
			// point and the axes.
			return aircraftElement != null && areSameDefinition(m_initialVelocity, aircraftElement.m_initialVelocity)
					&& areSameDefinition(m_initialPosition, aircraftElement.m_initialPosition)
					&& areSameDefinition(m_maneuver, aircraftElement.m_maneuver)
					&& areSameDefinition(m_mass, aircraftElement.m_mass)
					&& areSameDefinition(m_point, aircraftElement.m_point)
					&& areSameDefinition(m_axes, aircraftElement.m_axes);
		}

		/**
		 * Returns the hash code for the current definition of this object.
		 * 
		 * @return
		 *         Returns the current definition hash code.
		 * 
		 * @seealso DefinitionalObject#checkForSameDefinition
		 */
		@Override
		protected int computeCurrentDefinitionHashCode() {
			return HashCode.combine(new int[] { 239869410, super.computeCurrentDefinitionHashCode(),
					DefinitionalObject.getDefinitionHashCode(m_initialPosition),
					DefinitionalObject.getDefinitionHashCode(m_initialVelocity),
					DefinitionalObject.getDefinitionHashCode(m_maneuver),
					DefinitionalObject.getDefinitionHashCode(m_mass), DefinitionalObject.getDefinitionHashCode(m_point),
					DefinitionalObject.getDefinitionHashCode(m_axes) });
		}

		/**
		 * Enumerates any aggregated objects.
		 * 
		 * @param enumerator
		 *            Enumerator in which the aggregated objects are put.
		 */
		@Override
		public void enumerateDependencies(final DependencyEnumerator enumerator) {
			super.enumerateDependencies(enumerator);

			enumerator.enumerate(m_maneuver);
			enumerator.enumerate(m_mass);
			enumerator.enumerate(m_point);
			enumerator.enumerate(m_axes);
		}

		@Override
		protected void freezeAggregatedObjects() {
			super.freezeAggregatedObjects();

			// Mass was required to be non-null before construction, so every aggregated object
			// here can be frozen.
			m_maneuver.freeze();
			m_mass.freeze();
			m_point.freeze();
			m_axes.freeze();
		}

		/**
		 * Gets the order of the element: position and velocity form the state,
		 * and acceleration is the highest derivative.
		 * 
		 * @return
		 *         The order of the element.
		 */
		@Override
		public int getOrder() {
			// An order of 2 means position and velocity are integrated state and acceleration is
			// their highest derivative.
			return 2;
		}

		@Override
		public int getDimension() {
			// Three components per derivative, one for each spatial axis.
			return 3;
		}

		/**
		 * Gets the integration point upon which this element is based.
		 * 
		 * @return
		 *         The integration point of this element.
		 */
		@Override
		public Point getIntegrationPoint() {
			return m_point;
		}

		/**
		 * Gets or sets the <see cref="PropagationStateParameter"/> of the
		 * integration point.
		 * 
		 * @return
		 *         The <see cref="PropagationStateParameter"/> of the
		 *         integration point.
		 */
		@Override
		public PropagationStateParameter getStateParameter() {
			return m_point.getStateParameter();
		}

		@Override
		public void setStateParameter(final PropagationStateParameter value) {
			// Stored on the shared point rather than on this element, so every element using the
			// point sees the change.
			m_point.setStateParameter(value);
		}

		/**
		 * Gets the integration frame of the integration point. The frame cannot
		 * be changed.
		 * 
		 * @return
		 *         The frame in which the results of this element will be computed.
		 */
		@Override
		public ReferenceFrame getIntegrationFrame() {
			return m_point.getIntegrationFrame();
		}

		@Override
		public void setIntegrationFrame(final ReferenceFrame value) {
			// Always throws. The frame is fixed by the integration point.
			throw new UnsupportedOperationException(Localization.getCannotChangeIntegrationFrame());
		}

		/**
		 * Gets a {@link PropagationStateElementConverter} that describes this
		 * element in the context of a larger state array.
		 * 
		 * @param group
		 *            The {@link EvaluatorGroup} under which any evaluators
		 *            computed should be created.
		 * @param motionIndices
		 *            The indices of the position, velocity, and acceleration
		 *            (respectively) of this element within the overall state.
		 * 
		 * @return
		 *         A {@link PropagationStateElementConverter} that describes this
		 *         element in the context of a larger state array.
		 */
		@Override
		public PropagationStateElementConverter getConverter(final EvaluatorGroup group,
				@Nonnull final Motion1<int[]> motionIndices) {
			if (group == null) {
				throw new ArgumentNullException("group");
			}

			// The position, velocity and acceleration indices are registered on the point's
			// evaluator in this group before the converter is built.
			AircraftMotionIntegrationPoint.configureIndicesOnEvaluator(group, m_point, motionIndices);

			return new AircraftStateElementConverter(getIdentification(), motionIndices, m_initialPosition,
					m_initialVelocity, m_maneuver.getWindModel().getCentralBody().getShape());
		}

		/**
		 * Gets a <see cref="PropagationStateElementEvaluator"/> that computes the
		 * derivatives of this element.
		 * 
		 * @param group
		 *            The {@link EvaluatorGroup} under which the evaluator should
		 *            be created.
		 * 
		 * @return
		 *         The evaluator that computes the derivatives associated with this
		 *         element.
		 */
		@Override
		public PropagationStateElementEvaluator getDerivatives(final EvaluatorGroup group) {
			if (group == null) {
				throw new ArgumentNullException("group");
			}

			// Creation goes through the group, so the evaluator belongs to the group. The name and
			// parameter types passed identify the factory method to the group.
			return group.createEvaluator(
					new EvaluatorGroup.Callback0<PropagationStateElementEvaluator>(this, "createEvaluator", //$NON-NLS-1$
					new Class[] { EvaluatorGroup.class }) {
				@Override
				public PropagationStateElementEvaluator invoke(final EvaluatorGroup innerGroup) {
					return createEvaluator(innerGroup);
				}
			});
		}

		@Nonnull
		private final PropagationStateElementEvaluator createEvaluator(@Nonnull final EvaluatorGroup group) {
			final PointEvaluator pointEvaluator = m_point.getEvaluator(group);
			final Evaluator<Cartesian> accelerationInEastNorthUpEvaluator = m_maneuver.getAccelerationEvaluator(group,
					getIntegrationPoint());

			// This transformation runs from the integration frame's axes to the local
			// east-north-up axes. Its value is conjugated later, and its first derivative supplies
			// the rotation term.
			final AxesEvaluator fixedToEastNorthUpEvaluator = GeometryTransformer.getAxesTransformation(getIntegrationFrame()
					.getAxes(), m_axes, group);

			return new AccelerationEvaluator(group, m_maneuver.getWindModel().getCentralBody().getShape(),
					pointEvaluator, accelerationInEastNorthUpEvaluator, fixedToEastNorthUpEvaluator);
		}

		/**
		 * Computes the derivatives of the aircraft's motion relative to the
		 * surface of the central body's ellipsoid.
		 */
		private static final class AccelerationEvaluator extends PropagationStateElementEvaluator {
            /**
             * Unlike the other inputs, the ellipsoid is not null-checked and is not closed on
             * dispose.
             */
            private Ellipsoid m_ellipsoid;
			@Nonnull
			private PointEvaluator m_pointEvaluator;
			@Nonnull
			private Evaluator<Cartesian> m_accelerationInEastNorthUpEvaluator;
			@Nonnull
			private AxesEvaluator m_fixedToEastNorthUpEvaluator;

			public AccelerationEvaluator(@Nonnull final EvaluatorGroup group,
                    final Ellipsoid ellipsoid,
					@Nonnull final PointEvaluator pointEvaluator,
					@Nonnull final Evaluator<Cartesian> accelerationInEastNorthUpEvaluator,
					@Nonnull final AxesEvaluator fixedToEastNorthUpEvaluator) {
				super(group);

				if (pointEvaluator == null) {
					throw new ArgumentNullException("pointEvaluator");
				}

				if (accelerationInEastNorthUpEvaluator == null) {
					throw new ArgumentNullException("accelerationInEastNorthUpEvaluator");
				}

				if (fixedToEastNorthUpEvaluator == null) {
					throw new ArgumentNullException("fixedToEastNorthUpEvaluator");
				}

				m_ellipsoid = ellipsoid;
				m_pointEvaluator = pointEvaluator;
				m_accelerationInEastNorthUpEvaluator = accelerationInEastNorthUpEvaluator;
				m_fixedToEastNorthUpEvaluator = fixedToEastNorthUpEvaluator;
			}

			private AccelerationEvaluator(@Nonnull final AccelerationEvaluator copySource,
					@Nonnull final CopyContext context) {
				super(copySource, context);
				m_ellipsoid = copySource.m_ellipsoid;
				m_pointEvaluator = copySource.m_pointEvaluator;
				m_accelerationInEastNorthUpEvaluator = copySource.m_accelerationInEastNorthUpEvaluator;
				m_fixedToEastNorthUpEvaluator = copySource.m_fixedToEastNorthUpEvaluator;

				// Fields are first copied as-is and then remapped through the context in one
				// place.
				updateEvaluatorReferences(context);
			}

			@Override
			public void updateEvaluatorReferences(final CopyContext context) {
				m_pointEvaluator = context.updateReference(m_pointEvaluator);
				m_accelerationInEastNorthUpEvaluator = context
						.updateReference(m_accelerationInEastNorthUpEvaluator);
				m_fixedToEastNorthUpEvaluator = context.updateReference(m_fixedToEastNorthUpEvaluator);
			}

			@Override
			public Object clone(final CopyContext context) {
				return new AccelerationEvaluator(this, context);
			}

			private boolean m_isDisposed;

			/**
			 * Releases the evaluators used by this instance.
			 * 
			 * @param disposing
			 *            True to release the evaluators; false to do nothing.
			 */
			@Override
			protected void dispose(final boolean disposing) {
				// Repeated calls do nothing, so each nested evaluator is closed at most once.
				if (!m_isDisposed && disposing) {
					m_isDisposed = true;

					m_pointEvaluator.close();
					m_accelerationInEastNorthUpEvaluator.close();
					m_fixedToEastNorthUpEvaluator.close();
				}
			}

			@Override
			public TimeIntervalCollection getAvailabilityIntervals(final TimeIntervalCollection consideredIntervals) {
				return EvaluatorHelper.getAvailabilityIntervals(consideredIntervals, m_pointEvaluator,
						m_accelerationInEastNorthUpEvaluator, m_fixedToEastNorthUpEvaluator);
			}

			@Override
			public boolean isAvailable(@Nonnull final JulianDate time) {
				return EvaluatorHelper.allEvaluatorsAreAvailable(time, m_pointEvaluator,
						m_accelerationInEastNorthUpEvaluator, m_fixedToEastNorthUpEvaluator);
			}

			/**
			 * Gets a value indicating whether this object changes with time.
			 * 
			 * <returns>
			 * Returns {@code true} if the evaluator changes with time; otherwise, {@code false}.
			 * </returns>
			 */
			@Override
			public boolean getIsTimeVarying() {
				return EvaluatorHelper.anyEvaluatorIsTimeVarying(m_pointEvaluator, m_accelerationInEastNorthUpEvaluator, m_fixedToEastNorthUpEvaluator);
			}

			/**
			 * Gets a value indicating whether the Evaluator is thread safe. Returns <c>true</c> if this instance is thread safe; otherwise, <c>false</c>.
			 */
			@Override
			public boolean getIsThreadSafe() {
				return EvaluatorHelper.allEvaluatorsAreThreadSafe(m_pointEvaluator, m_accelerationInEastNorthUpEvaluator, m_fixedToEastNorthUpEvaluator);
			}

			/**
			 * Adds the derivatives of the aircraft's state at the given time to the
			 * output array. Nothing is added for perturbation evaluations.
			 * 
			 * @param time
			 *            The time at which the state should be evaluated.
			 * @param derivativeMode
			 *            Indicates how the derivatives should be calculated.
			 * @param derivatives
			 *            A <see cref="PropagationStateArray"/> to which the
			 *            derivatives are added.
			 */
			@Override
			public void addDerivatives(@Nonnull final JulianDate time, @Nonnull final DerivativeMode derivativeMode,
					@Nonnull final PropagationStateArray derivatives) {
				// Full and principal evaluations both compute the derivatives. A perturbation
				// evaluation adds nothing, and any other mode throws.
				switch (derivativeMode) {
				case FULL_EVALUATION:
				case PRINCIPAL_EVALUATION:
					break;
				case PERTURBATION_EVALUATION:
					return;
				default:
					throw new UnsupportedCaseException();
				}

				// Evaluate inputs
				final Motion1 rbMotion = m_pointEvaluator.evaluate(time, 1);
				final Cartesian rbPosition = (Cartesian) rbMotion.getValue();
				final Cartesian rbVelocity = (Cartesian) rbMotion.getFirstDerivative();

				// Use effective acceleration for evaluation.
				final Motion2 orientationMotion = m_fixedToEastNorthUpEvaluator.evaluate(time, 1);
				final UnitQuaternion eastNorthUpToFixedOrientation = ((UnitQuaternion) orientationMotion.getValue()).conjugate();
				final Cartesian coriolisReactionAcceleration = ((Cartesian) orientationMotion.getFirstDerivative())
						.cross(rbVelocity);

				// The maneuver's acceleration is given in east-north-up axes. It is rotated by the
				// conjugated orientation and then summed with the rotation term.
				final Cartesian effectiveAccelerationInFixedFrame = Cartesian.add((m_accelerationInEastNorthUpEvaluator.evaluate(time)).rotate(eastNorthUpToFixedOrientation),
						coriolisReactionAcceleration);

				// First project onto the ellipsoid.
				final Motion1 integrationPointMotionWrtEllipsoid = m_ellipsoid.surfaceProjection(new Motion1(new Cartesian[] { rbPosition, rbVelocity, effectiveAccelerationInFixedFrame }), 2);

				final Cartesian r0 = (Cartesian)integrationPointMotionWrtEllipsoid.getValue();
				final Cartesian v0 = (Cartesian)integrationPointMotionWrtEllipsoid.getFirstDerivative();
				final Cartesian a0 = (Cartesian)integrationPointMotionWrtEllipsoid.getSecondDerivative();

				// The normal's motion follows the projected surface point, not the aircraft
				// itself.
				final Motion2 surfaceNormalMotion = m_ellipsoid.surfaceNormalMotion(integrationPointMotionWrtEllipsoid, 2);
				final UnitCartesian n = (UnitCartesian)surfaceNormalMotion.getValue();
				final Cartesian nDoubleDot = (Cartesian)surfaceNormalMotion.getSecondDerivative();

				final Cartesian semiaxisLengths = m_ellipsoid.getSemiaxisLengths();
				// Dividing each axis by its semiaxis maps the surface point onto a unit sphere.
				// For example, with semiaxes (a, a, b) and r0 = (a, 0, 0), sSigma is (1, 0, 0).
				// dSigma1 and dSigma2 scale v0 and a0 the same way.
				final UnitCartesian sSigma = new UnitCartesian(r0.getX() / semiaxisLengths.getX(), r0.getY() / semiaxisLengths.getY(), r0.getZ() / semiaxisLengths.getZ());
				final Cartesian dSigma1 = new Cartesian(v0.getX() / semiaxisLengths.getX(), v0.getY() / semiaxisLengths.getY(), v0.getZ() / semiaxisLengths.getZ());
				final Cartesian dSigma2 = new Cartesian(a0.getX() / semiaxisLengths.getX(), a0.getY() / semiaxisLengths.getY(), a0.getZ() / semiaxisLengths.getZ());

				final double sx = sSigma.getX();
				final double sy = sSigma.getY();
				final double sz = sSigma.getZ();

				// sxy2 is the squared distance from the polar axis on the unit sphere. Below
				// 1e-20, meaning sxy is below 1e-10, the azimuth is undefined and the divisions by
				// sxy and sxy2 would blow up.
				final double sxy2 = sx * sx + sy * sy;
				if (sxy2 < 1.0e-20) {
					// Near the poles, the singularities make an angle parameterization impossible.
					final double geocentricRadius = rbPosition.getMagnitude();
					final double x0 = r0.getMagnitude();
					final double x = geocentricRadius - x0;
					final double epsilon = Cartesian.subtract(Cartesian.subtract(effectiveAccelerationInFixedFrame, a0), Cartesian.multiply(x, nDoubleDot)).dot(Cartesian.toCartesian(n));
					// The tangential magnitude is the square root of the squared total minus the
					// squared normal part, scaled by the radius. For example, a magnitude of 5
					// with epsilon 3 gives 4 / geocentricRadius.
					final double latitudeAcceleration = Math.sqrt(effectiveAccelerationInFixedFrame.getMagnitudeSquared() - epsilon * epsilon) / geocentricRadius;

					// The first slot is left unchanged at the pole, since no azimuthal direction
					// exists there.
					derivatives.set(0, derivatives.get(0) + 0.0);
					derivatives.set(1, derivatives.get(1) + latitudeAcceleration);
					derivatives.set(2, derivatives.get(2) + epsilon);
				}
				else {
					// Height of the aircraft above its projected surface point, measured along the
					// surface normal.
					final double x = Cartesian.subtract(rbPosition, r0).dot(Cartesian.toCartesian(n));
					final double sxy = Math.sqrt(sxy2);
					final double sigmaDot3OverSxy = dSigma1.getZ() / sxy;
					// Azimuth rate around the polar axis on the unit sphere. For example, sx = 1,
					// sy = 0 and dSigma1.y = 0.001 give thetaDot = 0.001.
					final double thetaDot = (sx * dSigma1.getY() - sy * dSigma1.getX()) / sxy2;
					// Normal component of the effective acceleration after removing the surface
					// point's acceleration and the height-weighted normal change.
					final double epsilon = Cartesian.subtract(Cartesian.subtract(effectiveAccelerationInFixedFrame, a0), Cartesian.multiply(x, nDoubleDot)).dot(Cartesian.toCartesian(n));
					final double latitudeAcceleration = (dSigma2.getZ() + sz * sigmaDot3OverSxy * sigmaDot3OverSxy)/ sxy;
					final double longitudeAcceleration = (sx * dSigma2.getY() - sy * dSigma2.getX() + 2.0 * sz * dSigma1.getZ() * thetaDot)/ sxy2;

					// Each value is added to the slot instead of assigned, so contributions from
					// other evaluators already in the array are kept.
					derivatives.set(0, derivatives.get(0) + longitudeAcceleration);
					derivatives.set(1, derivatives.get(1) + latitudeAcceleration);
					derivatives.set(2, derivatives.get(2) + epsilon);
				}
			}
		}
	}
	
	// Integration point state
	@Nonnull
	private AircraftMotionIntegrationPoint m_point;
}
