package agi.foundation.aircraftpropagation;

import agi.foundation.Bounds;
import agi.foundation.ComponentLibrary;
import agi.foundation.Evaluator;
import agi.foundation.EvaluatorGroup;
import agi.foundation.IServiceProvider;
import agi.foundation.Motion1;
import agi.foundation.PropertyInvalidException;
import agi.foundation.TypeLiteral;
import agi.foundation.celestial.CentralBodiesFacet;
import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.coordinates.Cartesian;
import agi.foundation.coordinates.Cartographic;
import agi.foundation.geometry.AxesEastNorthUp;
import agi.foundation.geometry.GeometryTransformer;
import agi.foundation.geometry.ILocationPointService;
import agi.foundation.geometry.Point;
import agi.foundation.geometry.PointEvaluator;
import agi.foundation.geometry.VectorEvaluator;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.DefinitionalObject;
import agi.foundation.infrastructure.DependencyEnumerator;
import agi.foundation.infrastructure.EvaluatorHelper;
import agi.foundation.infrastructure.HashCode;
import agi.foundation.infrastructure.ServiceHelper;
import agi.foundation.infrastructure.ValueDefinition;
import agi.foundation.infrastructure.ValueEvaluator;
import agi.foundation.terrain.TerrainProvider;
import agi.foundation.time.JulianDate;
import agi.foundation.time.TimeIntervalCollection;

import javax.annotation.Nonnull;

/**
 * Implements a vertical behavior that levels the aircraft at a cruise altitude.  Outside the level off altitude bands, the altitude rate and
 * airspeed are driven towards the climb or descent commanded values while limiting the flight path and airspeed accelerations to performance limits. When the aircraft is
 * within the level off altitude band of the target cruise altitude, the behavior implements positive pitch when it is below the target
 * cruise altitude and negative pitch when it is above the target cruise altitude.
 */
public final class CruiseBehavior extends VerticalBehavior {
	/**
	 * Altitude and both level-off bands stay null until they are set, and getEvaluator rejects a
	 * null value for each of them.
	 */
	private ValueDefinition<Double> m_timeConstant;
	private ValueDefinition<Double> m_altitude;
	private ValueDefinition<Double> m_levelOffAltitudeBandAboveCruise;
	private ValueDefinition<Double> m_levelOffAltitudeBandBelowCruise;
	private TerrainProvider m_heightReferenceSurface;

	/**
	 * Initializes a new instance.  Note that you must set the {@link CruiseBehavior#setAltitude(ValueDefinition)}, {@link CruiseBehavior#setLevelOffAltitudeBandAboveCruise(ValueDefinition)},
	 * and {@link CruiseBehavior#setLevelOffAltitudeBandBelowCruise(ValueDefinition)} properties before using this behavior.
	 * The Earth's mean sea level is used as the height reference surface.
	 */
	public CruiseBehavior() {
		// The mean sea level is taken from the CentralBodiesFacet of the current context at
		// construction. It stays fixed until setHeightReferenceSurface replaces it.
		this(CentralBodiesFacet.getFromContext().getEarth().getMeanSeaLevel());
	}

	/**
	 * Initializes a new instance.  Note that you must set the {@link CruiseBehavior#setAltitude(ValueDefinition)}, {@link CruiseBehavior#setLevelOffAltitudeBandAboveCruise(ValueDefinition)},
	 * and {@link CruiseBehavior#setLevelOffAltitudeBandBelowCruise(ValueDefinition)} properties before using this behavior.
	 *
	 * @param heightReferenceSurface The height reference surface.
	 */
	public CruiseBehavior(final TerrainProvider heightReferenceSurface) {
		// Throw an exception if the license isn't available.
		ComponentLibrary.getAircraftPropagation().validateLicense();

		// The license check above throws before any field is assigned. A null surface is stored as
		// given and only rejected later by getEvaluator.
		m_heightReferenceSurface = heightReferenceSurface;
		// The default time constant is 1.0. With it, an error e is corrected at a commanded rate
		// of -e per second, before the acceleration limits clamp it.
		m_timeConstant = ValueDefinition.toValueDefinition(1.0);
	}

	/**
	 * Each definitional field is passed through context.updateReference, so the copy refers to
	 * whatever the context maps the source's object to.
	 */
	private CruiseBehavior(@Nonnull final CruiseBehavior cruiseBehavior, @Nonnull final CopyContext context) {
		super(cruiseBehavior, context);
		m_altitude = context.updateReference(cruiseBehavior.m_altitude);
		m_levelOffAltitudeBandAboveCruise = context.updateReference(cruiseBehavior.m_levelOffAltitudeBandAboveCruise);
		m_levelOffAltitudeBandBelowCruise = context.updateReference(cruiseBehavior.m_levelOffAltitudeBandBelowCruise);
		m_timeConstant = context.updateReference(cruiseBehavior.m_timeConstant);
		m_heightReferenceSurface = context.updateReference(cruiseBehavior.m_heightReferenceSurface);
	}

	public Object clone(final CopyContext context) {
		return new CruiseBehavior(this, context);
	}

	@Override
	protected boolean checkForSameDefinition(VerticalBehavior other) {
		// instanceof is false for null, so a null or any other VerticalBehavior type yields false.
		final CruiseBehavior otherCruiseBehavior = other instanceof CruiseBehavior ? (CruiseBehavior)other : null;
		return otherCruiseBehavior != null
			&& areSameDefinition(m_altitude, otherCruiseBehavior.m_altitude)
			&& areSameDefinition(m_levelOffAltitudeBandAboveCruise, otherCruiseBehavior.m_levelOffAltitudeBandAboveCruise)
			&& areSameDefinition(m_levelOffAltitudeBandBelowCruise, otherCruiseBehavior.m_levelOffAltitudeBandBelowCruise)
			&& areSameDefinition(m_timeConstant, otherCruiseBehavior.m_timeConstant)
			&& areSameDefinition(m_heightReferenceSurface, otherCruiseBehavior.m_heightReferenceSurface);
	}

	@Override
	protected int computeCurrentDefinitionHashCode() {
		// This must cover exactly the fields compared in checkForSameDefinition, so equal
		// definitions give equal hash codes. Add any new field to both.
		return HashCode.combine(
			1763962066,
			super.computeCurrentDefinitionHashCode(),
			DefinitionalObject.getDefinitionHashCode(m_altitude),
			DefinitionalObject.getDefinitionHashCode(m_levelOffAltitudeBandAboveCruise),
			DefinitionalObject.getDefinitionHashCode(m_levelOffAltitudeBandBelowCruise),
			DefinitionalObject.getDefinitionHashCode(m_timeConstant),
			DefinitionalObject.getDefinitionHashCode(m_heightReferenceSurface));
	}

	@Override
	public void enumerateDependencies(DependencyEnumerator dependencyEnumerator) {
		// Base dependencies are enumerated first, then each value definition that createEvaluator
		// reads.
		super.enumerateDependencies(dependencyEnumerator);
		dependencyEnumerator.enumerate(m_altitude);
		dependencyEnumerator.enumerate(m_levelOffAltitudeBandAboveCruise);
		dependencyEnumerator.enumerate(m_levelOffAltitudeBandBelowCruise);
		dependencyEnumerator.enumerate(m_timeConstant);
	}

	/**
	 * Gets the commanded aircraft altitude.
	 */
	public final ValueDefinition<Double> getAltitude() {
		return m_altitude;
	}

	public final void setAltitude(final ValueDefinition<Double> altitude) {
		// This throws once the object is frozen. A null value is accepted here and rejected by
		// getEvaluator.
		throwIfFrozen();
		m_altitude = altitude;
	}

	/**
	* Gets the maximum offset above the commanded cruise altitude that the aircraft must climb before this behavior transitions to descending to the commanded altitude.
	* <p>
	* This value must be greater than zero.
	* </p>
	*/
	public final ValueDefinition<Double> getLevelOffAltitudeBandAboveCruise() {
		return m_levelOffAltitudeBandAboveCruise;
	}

	public final void setLevelOffAltitudeBandAboveCruise(final ValueDefinition<Double> levelOffAltitudeBandAboveCruise) {
		// The sign is not checked here. The value must be greater than zero and is checked on each
		// evaluation.
		throwIfFrozen();
		m_levelOffAltitudeBandAboveCruise = levelOffAltitudeBandAboveCruise;
	}

	/**
	* Gets the maximum offset below the commanded cruise altitude that the aircraft must descend before this behavior transitions to climbing to the commanded altitude.
	* <p>
	* This value must be greater than zero.
	* </p>
	*/
	public final ValueDefinition<Double> getLevelOffAltitudeBandBelowCruise() {
		return m_levelOffAltitudeBandBelowCruise;
	}

	public final void setLevelOffAltitudeBandBelowCruise(final ValueDefinition<Double> levelOffAltitudeBandBelowCruise) {
		throwIfFrozen();
		m_levelOffAltitudeBandBelowCruise = levelOffAltitudeBandBelowCruise;
	}

	/**
	 * Gets or sets a value that defines how quickly the behavior causes the aircraft to reach the requested values for airspeed and altitude and reduce the airspeed and altitude errors.
	 * <p>
	 * This value is the amount of time in seconds that it would take to reduce the airspeed and altitude errors at the rate the aircraft
	 * is climbing when acceleration limits are ignored.  As this time constant is decreased, the airspeed and altitude errors are typically reduced more
	 * quickly and the airspeed and altitude rate limits and acceleration limits are hit more often.  As the time constant is increased, the airspeed and altitude
	 * errors are typically reduced less quickly and the airspeed and altitude rate limits and acceleration limits are hit less often.
	 * The value of the time constant should generally be greater than the time step being used because it is not physical for the airspeed altitude errors to be reduced faster than the time step.
	 * However, time constants equal or lower than the time step can be useful when it is desirable to control the flight path to a particular airspeed and altitude when doing so is prioritized over minimizing maneuvering.
	 * For example, time constants on the order of the time step can be useful when simulating automated air traffic control (ATC),
	 * where simulations are initialized on an airway far from the origin and destination, while the purpose of the simulation is to analyze more limited airspace around the origin and destination.
	 * The ATC system controls the aircraft to the airway using a certain assumed heading and altitude. To ensure this airspeed and altitude is closely reproduced,
	 * it is important that the aircraft is controlled to this airspeed and altitude very quickly, to minimize deviation of the flight path from the required path (and hysteresis from this deviation).
	 * <p>
	 * This value must be greater than zero.
	 */
	public final ValueDefinition<Double> getTimeConstant() {
		return m_timeConstant;
	}

	public final void setTimeConstant(final ValueDefinition<Double> timeConstant) {
		// This is checked to be greater than zero only at evaluation time, where it divides every
		// error-correction rate.
		throwIfFrozen();
		m_timeConstant = timeConstant;
	}

	/**
	 * Gets or sets the height reference surface.  This reference surface describes the surface from which the aircraft {@link Cartographic#getHeight()} is measured.  This is unrelated to the surfaces for which the {@link CruiseBehavior#setAltitude(ValueDefinition) altitude}, {@link CruiseBehavior#setLevelOffAltitudeBandAboveCruise(ValueDefinition) level off altitude above}, and {@link CruiseBehavior#setLevelOffAltitudeBandBelowCruise(ValueDefinition) level off altitude below} are measured relative to.
	 * This property defaults to the mean sea level.
	 */
	public final TerrainProvider getHeightReferenceSurface() {
		return m_heightReferenceSurface;
	}

	public final void setHeightReferenceSurface(final TerrainProvider heightReferenceSurface) {
		throwIfFrozen();
		m_heightReferenceSurface = heightReferenceSurface;
	}

	@Override
	public Evaluator<VerticalBehaviorDerivatives> getEvaluator(EvaluatorGroup evaluatorGroup, IServiceProvider serviceProvider) {
		// Properties are checked before the evaluator is built, so an incomplete definition fails
		// here rather than inside the group callback.
		validateProperties(evaluatorGroup, serviceProvider);
		PropertyInvalidException.validateNonNull(getAltitude(), "Altitude");
		PropertyInvalidException.validateNonNull(getLevelOffAltitudeBandAboveCruise(), "LevelOffAltitudeBandAboveCruise");
		PropertyInvalidException.validateNonNull(getLevelOffAltitudeBandBelowCruise(), "LevelOffAltitudeBandBelowCruise");
		PropertyInvalidException.validateNonNull(getTimeConstant(), "TimeConstant");
		PropertyInvalidException.validateNonNull(getHeightReferenceSurface(), "HeightReferenceSurface");

		// Creation is routed through the evaluator group, which invokes the callback with the
		// service provider passed here.
		return evaluatorGroup.createEvaluator(new EvaluatorGroup.Callback1<Evaluator<VerticalBehaviorDerivatives>, IServiceProvider>(this, "createEvaluator",
			new Class<?>[] { EvaluatorGroup.class, IServiceProvider.class }) {
			public Evaluator<VerticalBehaviorDerivatives> invoke(EvaluatorGroup evaluatorGroup, IServiceProvider otherServiceProvider) {
				return CruiseBehavior.this.createEvaluator(evaluatorGroup, otherServiceProvider);
			}
		}, serviceProvider);
	}

	/**
	 * All five properties are non-null here because getEvaluator checks them first. Each
	 * sub-evaluator is created in the same group as the returned evaluator.
	 */
	@Nonnull
	private Evaluator<VerticalBehaviorDerivatives> createEvaluator(@Nonnull EvaluatorGroup group, @Nonnull IServiceProvider serviceProvider) {
		ValueEvaluator<Double> altitudeEvaluator = getAltitude().getEvaluator(group);
		ValueEvaluator<Double> levelOffAltitudeBandAboveCruiseEvaluator = getLevelOffAltitudeBandAboveCruise().getEvaluator(group);
		ValueEvaluator<Double> levelOffAltitudeBandBelowCruiseEvaluator = getLevelOffAltitudeBandBelowCruise().getEvaluator(group);
		ValueEvaluator<Double> timeConstantEvaluator = getTimeConstant().getEvaluator(group);
		Evaluator<ClimbDescentCommandedValues> climbCommandEvaluator =
			getPerformanceModels().getClimb().getEvaluator(group, serviceProvider);
		Evaluator<CruiseCommandedValues> cruiseCommandEvaluator =
			getPerformanceModels().getCruise().getEvaluator(group, serviceProvider);
		Evaluator<ClimbDescentCommandedValues> descentCommandEvaluator =
			getPerformanceModels().getDescent().getEvaluator(group, serviceProvider);
		Evaluator<Bounds> longitudinalAccelerationLimitsEvaluator =
			getPerformanceModels().getAcceleration().getLongitudinalAccelerationLimitsEvaluator(group, serviceProvider);
		Evaluator<Bounds> verticalAccelerationLimitsEvaluator =
			getPerformanceModels().getAcceleration().getVerticalAccelerationLimitsEvaluator(group, serviceProvider);

		// The same location point serves both as the observed position and as the origin of the
		// east-north-up axes.
		Point locationPoint = ServiceHelper.getService(new TypeLiteral<ILocationPointService>() {
		}, serviceProvider).getLocationPoint();
		// The point is observed in the shape-fixed frame of the height reference surface because
		// evaluate converts it to cartographic with that same surface's shape.
		PointEvaluator pointEvaluator = GeometryTransformer.observePoint(locationPoint, m_heightReferenceSurface.getShapeFixedFrame(), group);
		// This is the velocity relative to the wind model's atmosphere, expressed in east-north-up
		// axes at the aircraft location. evaluate uses its magnitude as airspeed.
		VectorEvaluator relativeVelocityInEastNorthUpEvaluator = GeometryTransformer.observeVector(
			getWindModel().getRelativeVelocityVector().applyServiceProvider(serviceProvider),
			new AxesEastNorthUp(getWindModel().getCentralBody(), locationPoint), group);

		return new CruiseEvaluator(
			group,
			pointEvaluator,
			relativeVelocityInEastNorthUpEvaluator,
			climbCommandEvaluator,
			cruiseCommandEvaluator,
			descentCommandEvaluator,
			longitudinalAccelerationLimitsEvaluator,
			verticalAccelerationLimitsEvaluator,
			getHeightReferenceSurface(),
			altitudeEvaluator,
			levelOffAltitudeBandAboveCruiseEvaluator,
			levelOffAltitudeBandBelowCruiseEvaluator,
			timeConstantEvaluator);
	}

	private static void validateLevelOffAltitudeBandAboveCruiseValue(final double levelOffAltitudeBandAboveCruise) {
		PropertyInvalidException.validateGreaterThanZero(levelOffAltitudeBandAboveCruise, "LevelOffAltitudeBandAboveCruise");
	}

	private static void validateLevelOffAltitudeBandBelowCruiseValue(final double levelOffAltitudeBandBelowCruise) {
		PropertyInvalidException.validateGreaterThanZero(levelOffAltitudeBandBelowCruise, "LevelOffAltitudeBandBelowCruise");
	}

	private static void validateTimeConstantValue(final double timeConstant) {
		PropertyInvalidException.validateGreaterThanZero(timeConstant, "TimeConstant");
	}

	/**
	 * This evaluates the vertical derivatives for one date. It chooses climb, descent, level-off
	 * transition, pull-up or push-over, or cruise hold from the height relative to cruise
	 * altitude, then clamps to the acceleration limits.
	 */
	private static final class CruiseEvaluator extends Evaluator<VerticalBehaviorDerivatives> {
		@Nonnull
		private PointEvaluator m_pointEvaluator;

		@Nonnull
		private VectorEvaluator m_relativeVelocityInEastNorthUpEvaluator;

		@Nonnull
		private Evaluator<ClimbDescentCommandedValues> m_climbCommandEvaluator;

		@Nonnull
		private Evaluator<CruiseCommandedValues> m_cruiseCommandEvaluator;

		@Nonnull
		private Evaluator<ClimbDescentCommandedValues> m_descentCommandEvaluator;

		@Nonnull
		private Evaluator<Bounds> m_longitudinalAccelerationLimitsEvaluator;

		@Nonnull
		private Evaluator<Bounds> m_verticalAccelerationLimitsEvaluator;

		@Nonnull
		private ValueEvaluator<Double> m_cruiseAltitudeEvaluator;

		@Nonnull
		private ValueEvaluator<Double> m_levelOffAltitudeBandAboveEvaluator;

		@Nonnull
		private ValueEvaluator<Double> m_levelOffAltitudeBandBelowEvaluator;

		@Nonnull
		private ValueEvaluator<Double> m_timeConstantEvaluator;

		@Nonnull
		private TerrainProvider m_heightReferenceSurface;

		private boolean m_isDisposed;

		/**
		 * Errors within 0.001 of zero are treated as zero, so the commanded rate is exactly zero
		 * rather than a tiny correction.
		 */
		private static final double AltitudeTolerance = .001;
		private static final double AltitudeRateTolerance = .001;
		private static final double AirspeedTolerance = .001;

		/**
		 * Initializes a new instance.
		 */
		@SuppressWarnings("unchecked")
		public CruiseEvaluator(
			@Nonnull final EvaluatorGroup evaluatorGroup,
			@Nonnull final PointEvaluator pointEvaluator,
			@Nonnull final VectorEvaluator relativeVelocityInEastNorthUpEvaluator,
			@Nonnull final Evaluator<ClimbDescentCommandedValues> climbCommandEvaluator,
			@Nonnull final Evaluator<CruiseCommandedValues> cruiseCommandEvaluator,
			@Nonnull final Evaluator<ClimbDescentCommandedValues> descentCommandEvaluator,
			@Nonnull final Evaluator<Bounds> longitudinalAccelerationLimitsEvaluator,
			@Nonnull final Evaluator<Bounds> verticalAccelerationLimitsEvaluator,
			@Nonnull final TerrainProvider heightReferenceSurface,
			@Nonnull final ValueEvaluator<Double> cruiseAltitudeEvaluator,
			@Nonnull final ValueEvaluator<Double> levelOffAltitudeBandAboveEvaluator,
			@Nonnull final ValueEvaluator<Double> levelOffAltitudeBandBelowEvaluator,
			@Nonnull final ValueEvaluator<Double> timeConstantEvaluator) {

			super(evaluatorGroup);

			// Every argument is checked explicitly, because the @Nonnull annotations are not
			// enforced at run time.
			if (pointEvaluator == null) {
				throw new ArgumentNullException("pointEvaluator");
			}

			if (relativeVelocityInEastNorthUpEvaluator == null) {
				throw new ArgumentNullException("relativeVelocityInEastNorthUpEvaluator");
			}

			if (climbCommandEvaluator == null) {
				throw new ArgumentNullException("climbCommandEvaluator");
			}

			if (cruiseCommandEvaluator == null) {
				throw new ArgumentNullException("cruiseCommandEvaluator");
			}

			if (descentCommandEvaluator == null) {
				throw new ArgumentNullException("descentCommandEvaluator");
			}

			if (longitudinalAccelerationLimitsEvaluator == null) {
				throw new ArgumentNullException("longitudinalAccelerationLimitsEvaluator");
			}

			if (verticalAccelerationLimitsEvaluator == null) {
				throw new ArgumentNullException("verticalAccelerationLimitsEvaluator");
			}

			if (heightReferenceSurface == null) {
				throw new ArgumentNullException("heightReferenceSurface");
			}

			if (cruiseAltitudeEvaluator == null) {
				throw new ArgumentNullException("cruiseAltitudeEvaluator");
			}

			if (levelOffAltitudeBandAboveEvaluator == null) {
				throw new ArgumentNullException("levelOffAltitudeBandAboveEvaluator");
			}

			if (levelOffAltitudeBandBelowEvaluator == null) {
				throw new ArgumentNullException("levelOffAltitudeBandBelowEvaluator");
			}

			if (timeConstantEvaluator == null) {
				throw new ArgumentNullException("timeConstantEvaluator");
			}

			m_pointEvaluator = pointEvaluator;
			m_relativeVelocityInEastNorthUpEvaluator = relativeVelocityInEastNorthUpEvaluator;
			m_climbCommandEvaluator = climbCommandEvaluator;
			m_cruiseCommandEvaluator = cruiseCommandEvaluator;
			m_descentCommandEvaluator = descentCommandEvaluator;
			m_longitudinalAccelerationLimitsEvaluator = longitudinalAccelerationLimitsEvaluator;
			m_verticalAccelerationLimitsEvaluator = verticalAccelerationLimitsEvaluator;
			m_cruiseAltitudeEvaluator = cruiseAltitudeEvaluator;
			m_levelOffAltitudeBandAboveEvaluator = levelOffAltitudeBandAboveEvaluator;
			m_levelOffAltitudeBandBelowEvaluator = levelOffAltitudeBandBelowEvaluator;
			m_timeConstantEvaluator = timeConstantEvaluator;
			m_heightReferenceSurface = heightReferenceSurface;
		}

		/**
		 * Fields first take the source references. updateEvaluatorReferences then remaps each
		 * evaluator through the context, and the surface is remapped separately because it is not
		 * an evaluator.
		 */
		private CruiseEvaluator(@Nonnull final CruiseEvaluator cruiseEvaluator, @Nonnull final CopyContext context) {
			super(cruiseEvaluator, context);
			m_pointEvaluator = cruiseEvaluator.m_pointEvaluator;
			m_relativeVelocityInEastNorthUpEvaluator = cruiseEvaluator.m_relativeVelocityInEastNorthUpEvaluator;
			m_climbCommandEvaluator = cruiseEvaluator.m_climbCommandEvaluator;
			m_cruiseCommandEvaluator = cruiseEvaluator.m_cruiseCommandEvaluator;
			m_descentCommandEvaluator = cruiseEvaluator.m_descentCommandEvaluator;
			m_longitudinalAccelerationLimitsEvaluator = cruiseEvaluator.m_longitudinalAccelerationLimitsEvaluator;
			m_verticalAccelerationLimitsEvaluator = cruiseEvaluator.m_verticalAccelerationLimitsEvaluator;
			m_cruiseAltitudeEvaluator = cruiseEvaluator.m_cruiseAltitudeEvaluator;
			m_levelOffAltitudeBandAboveEvaluator = cruiseEvaluator.m_levelOffAltitudeBandAboveEvaluator;
			m_levelOffAltitudeBandBelowEvaluator = cruiseEvaluator.m_levelOffAltitudeBandBelowEvaluator;
			m_timeConstantEvaluator = cruiseEvaluator.m_timeConstantEvaluator;
			m_heightReferenceSurface = context.updateReference(cruiseEvaluator.m_heightReferenceSurface);
			updateEvaluatorReferences(context);
		}

		/**
		 * An evaluator field left out of this list would keep pointing at the source evaluator's
		 * sub-evaluator after a copy.
		 */
		@SuppressWarnings("unchecked")
		public void updateEvaluatorReferences(CopyContext context) {
			m_pointEvaluator = context.updateReference(m_pointEvaluator);
			m_relativeVelocityInEastNorthUpEvaluator = context.updateReference(m_relativeVelocityInEastNorthUpEvaluator);
			m_climbCommandEvaluator = context.updateReference(m_climbCommandEvaluator);
			m_cruiseCommandEvaluator = context.updateReference(m_cruiseCommandEvaluator);
			m_descentCommandEvaluator = context.updateReference(m_descentCommandEvaluator);
			m_longitudinalAccelerationLimitsEvaluator = context.updateReference(m_longitudinalAccelerationLimitsEvaluator);
			m_verticalAccelerationLimitsEvaluator = context.updateReference(m_verticalAccelerationLimitsEvaluator);
			m_cruiseAltitudeEvaluator = context.updateReference(m_cruiseAltitudeEvaluator);
			m_levelOffAltitudeBandAboveEvaluator = context.updateReference(m_levelOffAltitudeBandAboveEvaluator);
			m_levelOffAltitudeBandBelowEvaluator = context.updateReference(m_levelOffAltitudeBandBelowEvaluator);
			m_timeConstantEvaluator = context.updateReference(m_timeConstantEvaluator);
		}

		public Object clone(final CopyContext context) {
			return new CruiseEvaluator(this, context);
		}

		/**
		 * m_isDisposed makes repeated calls do nothing, so no sub-evaluator is closed twice. The
		 * height reference surface is not closed here.
		 */
		protected void dispose(boolean disposing) {
			if (!m_isDisposed && disposing) {
				m_isDisposed = true;

				// NOTE:  If you add more reference type fields, close them below to avoid leaking memory.
				m_pointEvaluator.close();
				m_relativeVelocityInEastNorthUpEvaluator.close();
				m_climbCommandEvaluator.close();
				m_cruiseCommandEvaluator.close();
				m_descentCommandEvaluator.close();
				m_longitudinalAccelerationLimitsEvaluator.close();
				m_verticalAccelerationLimitsEvaluator.close();
				m_cruiseAltitudeEvaluator.close();
				m_levelOffAltitudeBandAboveEvaluator.close();
				m_levelOffAltitudeBandBelowEvaluator.close();
				m_timeConstantEvaluator.close();
			}
		}

		@Nonnull
		public TimeIntervalCollection getAvailabilityIntervals(final TimeIntervalCollection within) {
			return EvaluatorHelper.getAvailabilityIntervals(
				within,
				m_pointEvaluator,
				m_relativeVelocityInEastNorthUpEvaluator,
				m_climbCommandEvaluator,
				m_cruiseCommandEvaluator,
				m_descentCommandEvaluator,
				m_longitudinalAccelerationLimitsEvaluator,
				m_verticalAccelerationLimitsEvaluator,
				m_cruiseAltitudeEvaluator,
				m_levelOffAltitudeBandAboveEvaluator,
				m_levelOffAltitudeBandBelowEvaluator,
				m_timeConstantEvaluator
			);
		}

		/**
		 * This returns false if any sub-evaluator, including the point evaluator, is unavailable
		 * at the date.
		 */
		@Override
		public boolean isAvailable(@Nonnull final JulianDate date) {
			return EvaluatorHelper.allEvaluatorsAreAvailable(
				date,
				m_pointEvaluator,
				m_relativeVelocityInEastNorthUpEvaluator,
				m_climbCommandEvaluator,
				m_cruiseCommandEvaluator,
				m_descentCommandEvaluator,
				m_longitudinalAccelerationLimitsEvaluator,
				m_verticalAccelerationLimitsEvaluator,
				m_cruiseAltitudeEvaluator,
				m_levelOffAltitudeBandAboveEvaluator,
				m_levelOffAltitudeBandBelowEvaluator,
				m_timeConstantEvaluator
			);
		}

		/**
		 * Only the date-dependent evaluators are listed here. The altitude, band and time-constant
		 * evaluators are read through evaluate() with no date.
		 */
		public boolean getIsTimeVarying() {
			return EvaluatorHelper.anyEvaluatorIsTimeVarying(
				m_pointEvaluator,
				m_relativeVelocityInEastNorthUpEvaluator,
				m_climbCommandEvaluator,
				m_cruiseCommandEvaluator,
				m_descentCommandEvaluator,
				m_longitudinalAccelerationLimitsEvaluator,
				m_verticalAccelerationLimitsEvaluator
			);
		}

		@Override
		public boolean getIsThreadSafe() {
			return EvaluatorHelper.allEvaluatorsAreThreadSafe(
				m_pointEvaluator,
				m_relativeVelocityInEastNorthUpEvaluator,
				m_climbCommandEvaluator,
				m_cruiseCommandEvaluator,
				m_descentCommandEvaluator,
				m_longitudinalAccelerationLimitsEvaluator,
				m_verticalAccelerationLimitsEvaluator,
				m_cruiseAltitudeEvaluator,
				m_levelOffAltitudeBandAboveEvaluator,
				m_levelOffAltitudeBandBelowEvaluator,
				m_timeConstantEvaluator
			);
		}

		@Nonnull
		public VerticalBehaviorDerivatives evaluate(@Nonnull final JulianDate date) {
			// The bands and the time constant are checked on every evaluation. A
			// PropertyInvalidException is thrown if any of them is not greater than zero at this
			// date.
			double cruiseAltitude = m_cruiseAltitudeEvaluator.evaluate();

			double levelOffAboveCruiseAltitude = m_levelOffAltitudeBandAboveEvaluator.evaluate();
			validateLevelOffAltitudeBandAboveCruiseValue(levelOffAboveCruiseAltitude);

			double levelOffBelowCruiseAltitude = m_levelOffAltitudeBandBelowEvaluator.evaluate();
			validateLevelOffAltitudeBandBelowCruiseValue(levelOffBelowCruiseAltitude);

			double timeConstant = m_timeConstantEvaluator.evaluate();
			validateTimeConstantValue(timeConstant);

			// Order 1 is requested so the cartographic motion also carries the height rate, which
			// is used as the altitude rate.
			Motion1<Cartographic> cartographicMotion = m_heightReferenceSurface.getShape().cartesianToCartographic(m_pointEvaluator.evaluate(date, 1), 1);

			Cartographic cartographic = cartographicMotion.getValue();
			double altitudeRate = cartographicMotion.getFirstDerivative().getHeight();

			// This is the aircraft height minus the reference surface height at the same longitude
			// and latitude. cruiseAltitude is subtracted from it below.
			double altitude = cartographic.getHeight() - m_heightReferenceSurface.getHeightRelativeToShape(cartographic.getLongitude(), cartographic.getLatitude());

			Cartesian relativeVelocityInHorizontal = m_relativeVelocityInEastNorthUpEvaluator.evaluate(date);

			// Limit airspeed based both on the lower and upper limit, unlike the climb and descent segments.  Airspeed needs to fall within all downstream limits, typically maximum turn
			// radius constraints. These downstream limits are unknown, so only changes in airspeed that are less than the limited can really be guaranteed to be achievable.  This limitation on
			// the behavior should not be a problem because pilots generally cruise at roughly constant airspeed necessitating only small changes in airspeed while cruising.
			double airspeed = relativeVelocityInHorizontal.getMagnitude();

			Bounds longitudinalAccelerationLimits = m_longitudinalAccelerationLimitsEvaluator.evaluate(date);
			Bounds verticalAccelerationLimits = m_verticalAccelerationLimitsEvaluator.evaluate(date);

			// This is positive above the cruise altitude and negative below it. Example: height
			// 10200 with cruise altitude 10000 gives 200, which is inside the band if the band
			// above is 300.
			double altitudeError = altitude - cruiseAltitude;
			VerticalBehaviorDerivatives verticalBehaviorDerivatives;

			// Within ±AltitudeTolerance of cruise altitude, the final else holds altitude. Outside
			// it, the band sizes choose between full climb or descent and the level-off branches.
			if (altitudeError < -AltitudeTolerance) {
				// When the aircraft is below the level off band, climb toward the cruise altitude using the climb commanded values.
				if (altitudeError < -levelOffBelowCruiseAltitude) {
					// The aircraft is further below cruise altitude than the band below, so it
					// follows the climb commanded altitude rate and airspeed.
					verticalBehaviorDerivatives = computeClimbOrDescentDerivatives(altitudeRate, airspeed, timeConstant, m_climbCommandEvaluator.evaluate(date), longitudinalAccelerationLimits, verticalAccelerationLimits);
				} else if (altitudeRate > 0) {
					// The aircraft is inside the band and already rising, so the climb is slowed
					// to reach zero rate at cruise altitude.
					verticalBehaviorDerivatives = computeTransitionToCruiseDerivatives(altitudeError, altitudeRate, airspeed, timeConstant, m_cruiseCommandEvaluator.evaluate(date), longitudinalAccelerationLimits, verticalAccelerationLimits);
				} else {
					// The aircraft is inside the band but level or sinking, so it pitches up at
					// the maximum vertical acceleration until altitudeRate turns positive. On a
					// later evaluation that sends it to the transition branch.
					verticalBehaviorDerivatives = computePullUpOrPushOverDerivatives(verticalAccelerationLimits.getUpperBound(), airspeed, timeConstant, m_cruiseCommandEvaluator.evaluate(date), longitudinalAccelerationLimits, verticalAccelerationLimits);
				}
			} else if (altitudeError > AltitudeTolerance) {
				// When the aircraft is above the level off band, descend toward the cruise altitude using the descent commanded values.
				if (altitudeError > levelOffAboveCruiseAltitude) {
					// The aircraft is further above cruise altitude than the band above, so it
					// follows the descent commanded values.
					verticalBehaviorDerivatives = computeClimbOrDescentDerivatives(altitudeRate, airspeed, timeConstant, m_descentCommandEvaluator.evaluate(date), longitudinalAccelerationLimits, verticalAccelerationLimits);
				} else if (altitudeRate < 0) {
					// The aircraft is inside the band and already sinking, so the descent is
					// slowed to reach zero rate at cruise altitude.
					verticalBehaviorDerivatives = computeTransitionToCruiseDerivatives(altitudeError, altitudeRate, airspeed, timeConstant, m_cruiseCommandEvaluator.evaluate(date), longitudinalAccelerationLimits, verticalAccelerationLimits);
				} else {
					// The aircraft is inside the band but level or rising, so it pushes over at
					// the most negative vertical acceleration allowed.
					verticalBehaviorDerivatives = computePullUpOrPushOverDerivatives(verticalAccelerationLimits.getLowerBound(), airspeed, timeConstant, m_cruiseCommandEvaluator.evaluate(date), longitudinalAccelerationLimits, verticalAccelerationLimits);
				}
			} else {
				// The aircraft is within tolerance of cruise altitude, so it damps any remaining
				// altitude rate and airspeed error.
				verticalBehaviorDerivatives = computeCruiseDerivative(altitudeRate, airspeed, timeConstant, m_cruiseCommandEvaluator.evaluate(date), longitudinalAccelerationLimits, verticalAccelerationLimits);
			}

			return verticalBehaviorDerivatives;
		}

		/**
		 * This drives the altitude rate and the airspeed error toward zero with first-order rates.
		 * Example: altitudeRate 2 and timeConstant 4 give a vertical acceleration of -0.5 before
		 * clamping.
		 */
		@Nonnull
		private static VerticalBehaviorDerivatives computeCruiseDerivative(
			double altitudeRate,
			double airspeed,
			double timeConstant,
			@Nonnull CruiseCommandedValues commandedValue,
			@Nonnull Bounds longitudinalAccelerationLimits,
			@Nonnull Bounds verticalAccelerationLimits
		) {
			double verticalAcceleration;

			// Return the derivatives required to hold altitude and airspeed.
			if (Math.abs(altitudeRate) > AltitudeRateTolerance) {
				verticalAcceleration = -altitudeRate / timeConstant;
			} else {
				// If the altitude rate is zero or very close to zero, set the vertical acceleration to zero.
				verticalAcceleration = 0;
			}

			// Example: airspeed 250, commanded 240 and timeConstant 2 give an airspeed rate of -5,
			// which the longitudinal limits may then reduce.
			double airspeedError = airspeed - commandedValue.getAirspeed();

			double airspeedRate;

			if (Math.abs(airspeedError) > AirspeedTolerance) {
				airspeedRate = -airspeedError / timeConstant;
			} else {
				// If the airspeed error is zero or very close to zero, set the airspeed rate to zero.
				airspeedRate = 0;
			}

			return clampDerivativesToAccelerationLimits(verticalAcceleration,
				airspeedRate,
				longitudinalAccelerationLimits,
				verticalAccelerationLimits);
		}

		/**
		 * verticalAcceleration is one of the vertical limit bounds, so clamping leaves it
		 * unchanged. Only the airspeed rate can be cut back.
		 */
		@Nonnull
		private static VerticalBehaviorDerivatives computePullUpOrPushOverDerivatives(
			double verticalAcceleration,
			double airspeed,
			double timeConstant,
			@Nonnull CruiseCommandedValues commandedValues,
			@Nonnull Bounds longitudinalAccelerationLimits,
			@Nonnull Bounds verticalAccelerationLimits
		) {
			// Set acceleration to the vertical acceleration limit.  Get the longitudinal acceleration required to achieve the desired airspeed as quickly as possible using time constant for
			// airspeed control.  After computing the longitudinal acceleration, the derivatives will be clamped to the acceleration limits.

			double airspeedError = airspeed - commandedValues.getAirspeed();

			double airspeedRate;

			if (Math.abs(airspeedError) > AirspeedTolerance) {
				airspeedRate = -airspeedError / timeConstant;
			} else {
				// If the airspeed error is zero or very close to zero, set the airspeed rate to zero.
				airspeedRate = 0;
			}

			return clampDerivativesToAccelerationLimits(verticalAcceleration,
				airspeedRate,
				longitudinalAccelerationLimits,
				verticalAccelerationLimits);
		}

		/**
		 * This comes from v² = 2·a·d: stopping from rate v over distance d needs a = v²/(2d).
		 * evaluate only calls this when |altitudeError| exceeds AltitudeTolerance, so the divisor
		 * is never zero. evaluate also only calls it when the rate's sign is opposite to the
		 * error's, so the result opposes the motion. Example: rate 5 and error -50 give 25 / -100
		 * = -0.25, slowing the climb to stop at cruise altitude.
		 */
		@Nonnull
		private static VerticalBehaviorDerivatives computeTransitionToCruiseDerivatives(double altitudeError,
																						double altitudeRate,
																						double airspeed,
																						double timeConstant,
																						@Nonnull CruiseCommandedValues commandedValues,
																						@Nonnull Bounds longitudinalAccelerationLimits,
																						@Nonnull Bounds verticalAccelerationLimits
		) {
			// Get the vertical acceleration required to stop rising or sinking at the correct time to be at the commanded altitude.
			double verticalAcceleration = altitudeRate * altitudeRate / (2.0 * altitudeError);

			double airspeedError = airspeed - commandedValues.getAirspeed();

			double airspeedRate;

			if (Math.abs(airspeedError) > AirspeedTolerance) {
				// Transition to the commanded airspeed using time constant for airspeed control.
				airspeedRate = -airspeedError / timeConstant;
			} else {
				// If the airspeed error is zero or very close to zero, set the airspeed rate to zero.
				airspeedRate = 0;
			}


			return clampDerivativesToAccelerationLimits(verticalAcceleration,
				airspeedRate,
				longitudinalAccelerationLimits,
				verticalAccelerationLimits);
		}

		/**
		 * This drives the altitude rate to the commanded rate, not toward an altitude. The
		 * level-off band in evaluate is what ends the climb or descent. Example: rate 3, commanded
		 * 10 and timeConstant 1 give 7 before clamping.
		 */
		@Nonnull
		private static VerticalBehaviorDerivatives computeClimbOrDescentDerivatives(double altitudeRate,
																					double airspeed,
																					double timeConstant,
																					@Nonnull ClimbDescentCommandedValues commandedValues,
																					@Nonnull Bounds longitudinalAccelerationLimits,
																					@Nonnull Bounds verticalAccelerationLimits
		) {
			// Compute the vertical acceleration required to achieve the commanded altitude rate as quickly as possible using time constant for altitude rate control.
			double altitudeRateError = altitudeRate - commandedValues.getAltitudeRate();

			double verticalAcceleration;

			if (Math.abs(altitudeRateError) > AltitudeRateTolerance) {
				verticalAcceleration = -altitudeRateError / timeConstant;
			} else {
				// If the altitude rate error is zero or very close to zero, set the vertical acceleration to zero.
				verticalAcceleration = 0;
			}

			double airspeedError = airspeed - commandedValues.getAirspeed();

			double airspeedRate;

			if (Math.abs(airspeedError) > AirspeedTolerance) {
				airspeedRate = -airspeedError / timeConstant;
			} else {
				// If the airspeed error is zero or very close to zero, set the airspeed rate to zero.
				airspeedRate = 0;
			}


			return clampDerivativesToAccelerationLimits(verticalAcceleration,
				airspeedRate,
				longitudinalAccelerationLimits,
				verticalAccelerationLimits);
		}

		/**
		 * Each value is clamped into its own bounds independently. A value already inside its
		 * bounds is returned unchanged.
		 */
		@Nonnull
		private static VerticalBehaviorDerivatives clampDerivativesToAccelerationLimits(final double verticalAcceleration, final double longitudinalAcceleration, @Nonnull final Bounds longitudinalAccelerationLimits, @Nonnull final Bounds verticalAccelerationLimits) {
			double clampedLongitudinalAcceleration = longitudinalAcceleration;
			double clampedVerticalAcceleration = verticalAcceleration;

			if (clampedLongitudinalAcceleration > longitudinalAccelerationLimits.getUpperBound()) {
				clampedLongitudinalAcceleration = longitudinalAccelerationLimits.getUpperBound();
			} else if (clampedLongitudinalAcceleration < longitudinalAccelerationLimits.getLowerBound()) {
				clampedLongitudinalAcceleration = longitudinalAccelerationLimits.getLowerBound();
			}

			if (clampedVerticalAcceleration > verticalAccelerationLimits.getUpperBound()) {
				clampedVerticalAcceleration = verticalAccelerationLimits.getUpperBound();
			} else if (clampedVerticalAcceleration < verticalAccelerationLimits.getLowerBound()) {
				clampedVerticalAcceleration = verticalAccelerationLimits.getLowerBound();
			}

			// Derivatives are reported in the moving-atmosphere maneuver axes, which matches
			// airspeed being measured relative to the wind model.
			return new VerticalBehaviorDerivatives(ManeuverReferenceAxes.MOVING_ATMOSPHERE, clampedLongitudinalAcceleration, clampedVerticalAcceleration);
		}
	}
}
