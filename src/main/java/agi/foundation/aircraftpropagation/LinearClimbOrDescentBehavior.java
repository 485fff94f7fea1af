package agi.foundation.aircraftpropagation;

import agi.foundation.Evaluator;
import agi.foundation.EvaluatorGroup;
import agi.foundation.IServiceProvider;
import agi.foundation.PropertyInvalidException;
import agi.foundation.TypeLiteral;
import agi.foundation.celestial.CentralBody;
import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.coordinates.AxisIndicator;
import agi.foundation.coordinates.Cartesian;
import agi.foundation.coordinates.UnitQuaternion;
import agi.foundation.geometry.AxesAlignedConstrained;
import agi.foundation.geometry.AxesEvaluator;
import agi.foundation.geometry.GeometryTransformer;
import agi.foundation.geometry.ILocationPointService;
import agi.foundation.geometry.Point;
import agi.foundation.geometry.Vector;
import agi.foundation.geometry.VectorEllipsoidSurfaceNormal;
import agi.foundation.geometry.VectorEvaluator;
import agi.foundation.geometry.VectorInAxes;
import agi.foundation.geometry.VectorInverted;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.DefinitionalObject;
import agi.foundation.infrastructure.DependencyEnumerator;
import agi.foundation.infrastructure.EvaluatorHelper;
import agi.foundation.infrastructure.HashCode;
import agi.foundation.infrastructure.ServiceHelper;
import agi.foundation.infrastructure.ValueDefinition;
import agi.foundation.infrastructure.ValueEvaluator;
import agi.foundation.time.JulianDate;
import agi.foundation.time.TimeIntervalCollection;

import javax.annotation.Nonnull;

/**
 Defines a maneuver's vertical behavior as a linear climb or descent, at a fixed
 climb rate. The change in flight path angle is used to calculate the climb rate.
 
*/
public final class LinearClimbOrDescentBehavior extends VerticalBehavior
{
	public LinearClimbOrDescentBehavior()
	{
		// The default has load factor 0 and standard gravity 9.80665 m/s^2. With a factor of 0,
		// evaluate decelerates along the flight path at 1 g.
		this(0, 9.80665);
	}

	public LinearClimbOrDescentBehavior(double longitudinalLoadFactor)
	{
		this(longitudinalLoadFactor, 9.80665);

		this.m_longitudinalLoadFactor = ValueDefinition.toValueDefinition(longitudinalLoadFactor);
	}

	public LinearClimbOrDescentBehavior(double longitudinalLoadFactor, double gravitationalAcceleration)
	{
		// The load factor is wrapped as a constant value definition, so fixed values and evaluated
		// definitions share one path.
		this.m_longitudinalLoadFactor = ValueDefinition.toValueDefinition(longitudinalLoadFactor);
		this.m_gravitationalAcceleration = gravitationalAcceleration;
	}

	private LinearClimbOrDescentBehavior(@Nonnull LinearClimbOrDescentBehavior template, @Nonnull CopyContext context)
	{
		super(template, context);

		// The load factor definition goes through the copy context. Gravity is a primitive and is
		// copied directly.
		this.m_longitudinalLoadFactor = context.updateReference(template.m_longitudinalLoadFactor);
		this.m_gravitationalAcceleration = template.m_gravitationalAcceleration;
	}

	@Override
	public Object clone(CopyContext context)
	{
		return new LinearClimbOrDescentBehavior(this, context);
	}

	@Override
	protected boolean checkForSameDefinition(VerticalBehavior other)
	{
		LinearClimbOrDescentBehavior otherAsThis = other instanceof LinearClimbOrDescentBehavior ? (LinearClimbOrDescentBehavior)other : null;
		// Only another linear climb or descent behavior can match. Both the load factor definition
		// and gravity must agree.
		return otherAsThis != null
			&& DefinitionalObject.areSameDefinition(this.m_longitudinalLoadFactor, otherAsThis.m_longitudinalLoadFactor)
			&& DefinitionalObject.areSameDefinition(this.m_gravitationalAcceleration, otherAsThis.m_gravitationalAcceleration);
	}

	@Override
	protected int computeCurrentDefinitionHashCode()
	{
		return HashCode.combine(1763962069,
			super.computeCurrentDefinitionHashCode(),
			DefinitionalObject.getDefinitionHashCode(this.m_longitudinalLoadFactor),
			DefinitionalObject.getDefinitionHashCode(this.m_gravitationalAcceleration));
	}

	@Override
	public void enumerateDependencies(DependencyEnumerator enumerator)
	{
		super.enumerateDependencies(enumerator);

		// Gravity is a plain number, so only the load factor definition is reported as a
		// dependency.
		enumerator.enumerate(this.m_longitudinalLoadFactor);
	}

	/**
	 Gets the aircraft's longitudinal load factor (the ratio of lift to aircraft weight) during the climb or descent.
	 To maintain constant speed, the load factor should be 1 (lift equals weight).
	 To accelerate during the climb or descent, the load factor should be greater than 1.
	 To decelerate while maintaining a constant flight path angle, the load factor should be less than 1.
	 
	 <p>
	 This property must not be {@code null} in order to use this object.
	 </p>
	*/
	public final ValueDefinition<Double> getLongitudinalLoadFactor() { return this.m_longitudinalLoadFactor; }
	/**
	 Sets the aircraft's longitudinal load factor (the ratio of lift to aircraft weight) during the climb or descent.
	 To maintain constant speed, the load factor should be 1 (lift equals weight).
	 To accelerate during the climb or descent, the load factor should be greater than 1.
	 To decelerate while maintaining a constant flight path angle, the load factor should be less than 1.
	 
	 <p>
	 This property must not be {@code null} in order to use this object.
	 </p>
	*/
	public final void setLongitudinalLoadFactor(ValueDefinition<Double> value)
	{
		throwIfFrozen();

		this.m_longitudinalLoadFactor = value;
	}
	private ValueDefinition<Double> m_longitudinalLoadFactor;

	/**
	 Gets the gravitational acceleration, in m/s^2.
	 
	 <p>
	 This property must be greater than 0.0 in order to use this object.
	 </p>
	 
	 <p>
	 Default Value: 9.80665 m/s^2
	 </p>
	*/
	public final double getGravitationalAcceleration() { return this.m_gravitationalAcceleration; }
	/**
	 Sets the gravitational acceleration, in m/s^2.
	 
	 <p>
	 This property must be greater than 0.0 in order to use this object.
	 </p>
	 
	 <p>
	 Default Value: 9.80665 m/s^2
	 </p>
	*/
	public final void setGravitationalAcceleration(double value)
	{
		throwIfFrozen();

		this.m_gravitationalAcceleration = value;
	}
	private double m_gravitationalAcceleration;

	@Override
	public Evaluator<VerticalBehaviorDerivatives> getEvaluator(EvaluatorGroup group, IServiceProvider serviceProvider)
	{
		// The inherited checks run first, then this class's own properties. An invalid
		// configuration throws before any evaluator is created.
		this.validateProperties(group, serviceProvider);
		PropertyInvalidException.validateNonNull(this.getLongitudinalLoadFactor(), "LongitudinalLoadFactor");
		// Gravity must be strictly positive. A value of 0 or less throws here, not at evaluation.
		PropertyInvalidException.validateGreaterThanZero(this.getGravitationalAcceleration(), "GravitationalAcceleration");

		// The group creates the evaluator from this callback with the given service provider. This
		// lets the group manage the evaluators it aggregates.
		return group.createEvaluator(
			new EvaluatorGroup.Callback1<Evaluator<VerticalBehaviorDerivatives>, IServiceProvider>(this, "createEvaluator", new Class<?>[] { EvaluatorGroup.class, IServiceProvider.class })
			{
				@SuppressWarnings("synthetic-access")
				@Override
				public Evaluator<VerticalBehaviorDerivatives> invoke(EvaluatorGroup group, IServiceProvider serviceProvider)
				{
					return LinearClimbOrDescentBehavior.this.createEvaluator(group, serviceProvider);
				}
			}, serviceProvider);
	}

	@Nonnull
	private Evaluator<VerticalBehaviorDerivatives> createEvaluator(@Nonnull EvaluatorGroup group, @Nonnull IServiceProvider serviceProvider)
	{
		CentralBody centralBody = this.getWindModel().getCentralBody();
		// The service provider must supply an ILocationPointService. It gives the point whose
		// surface normal defines the local vertical.
		Point locationPoint = ServiceHelper.getService(new TypeLiteral<ILocationPointService>(){}, serviceProvider).getLocationPoint();
		Vector relativeVelocity = this.getWindModel().getRelativeVelocityVector().applyServiceProvider(serviceProvider);
		// Velocity is expressed in the central body's inertial axes. The rotation built below
		// starts from those same axes, and evaluate applies it to this vector.
		VectorInAxes relativeVelocityInInertial = new VectorInAxes(relativeVelocity, centralBody.getInertialFrame().getAxes());
		// Inverting the ellipsoid surface normal at the location gives nadir, the downward local
		// vertical.
		VectorInverted nadir = new VectorInverted(new VectorEllipsoidSurfaceNormal(centralBody.getShape(), centralBody.getFixedFrame(), locationPoint));
		// Third axis along nadir, first axis constrained toward the relative velocity. In these
		// axes velocity has no y part, and a negative z means climbing.
		AxesAlignedConstrained nadirAlignedVelocity = new AxesAlignedConstrained(nadir, AxisIndicator.THIRD, relativeVelocityInInertial, AxisIndicator.FIRST);
		// Rotation from inertial axes into the nadir-aligned, velocity-constrained axes. It must
		// start from the same axes the velocity is expressed in.
		AxesEvaluator inertialToNadirAlignedVelocityConstrained = GeometryTransformer.getAxesTransformation(centralBody.getInertialFrame().getAxes(), nadirAlignedVelocity, group);
		VectorEvaluator relativeVelocityInInertialEvaluator = relativeVelocityInInertial.getEvaluator(group);
		ValueEvaluator<Double> longitudinalLoadFactorEvaluator = this.getLongitudinalLoadFactor().getEvaluator(group);
	
		return new LinearClimbOrDescentEvaluator(group, relativeVelocityInInertialEvaluator, inertialToNadirAlignedVelocityConstrained, longitudinalLoadFactorEvaluator, this.getGravitationalAcceleration());
	}

	/**
	 Defines a mechanism for calculating the first derivatives of the change in motion of an
	 aircraft climbing or descending at a fixed climb or descent angle.
	 
	 @see Evaluator
	 @see LinearClimbOrDescentBehavior
	*/
	private static final class LinearClimbOrDescentEvaluator extends Evaluator<VerticalBehaviorDerivatives>
	{
		/**
		 Initializes a new instance of the {@link LinearClimbOrDescentEvaluator} class.
		 
		 @param group The group used to manage events which should be triggered whenever
		 any evaluated service changes. This parameter must not be {@code null}.
		 @param relativeVelocityInInertialEvaluator
		 An evaluator for the relative velocity of the aircraft in the inertial axes of the central body.
		 This parameter must not be {@code null}.
		 @param inertialToNadirAlignedVelocityConstrainedEvaluator
		 An evaluator for the transformation between the inertial axes of the central body and nadir-aligned velocity-constrained axes.
		 This parameter must not be {@code null}.
		 @param longitudinalLoadFactorEvaluator
		 An evaluator for the aircraft's longitudinal load factor.
		 This parameter must not be {@code null}.
		 @param gravitationalAcceleration The gravitational acceleration.
		 @throws ArgumentNullException <i>relativeVelocityInInertialEvaluator</i> is {@code null}.
		 @throws ArgumentNullException <i>inertialToNadirAlignedVelocityConstrainedEvaluator</i> is {@code null}.
		 @throws ArgumentNullException <i>longitudinalLoadFactorEvaluator</i> is {@code null}.
		*/
		public LinearClimbOrDescentEvaluator(
			@Nonnull EvaluatorGroup group,
			@Nonnull VectorEvaluator relativeVelocityInInertialEvaluator,
			@Nonnull AxesEvaluator inertialToNadirAlignedVelocityConstrainedEvaluator,
			@Nonnull ValueEvaluator<Double> longitudinalLoadFactorEvaluator,
			double gravitationalAcceleration)
		{
			// The group is passed to the base before the argument checks.
			super(group);
	
			if (relativeVelocityInInertialEvaluator == null)
				throw new ArgumentNullException("relativeVelocityInInertialEvaluator");
			if (inertialToNadirAlignedVelocityConstrainedEvaluator == null)
				throw new ArgumentNullException("inertialToNadirAlignedVelocityConstrainedEvaluator");
			if (longitudinalLoadFactorEvaluator == null)
				throw new ArgumentNullException("longitudinalLoadFactorEvaluator");
	
			this.m_relativeVelocityInInertialEvaluator = relativeVelocityInInertialEvaluator;
			this.m_inertialToNadirAlignedVelocityConstrainedEvaluator = inertialToNadirAlignedVelocityConstrainedEvaluator;
			this.m_longitudinalLoadFactorEvaluator = longitudinalLoadFactorEvaluator;
			this.m_gravitationalAcceleration = gravitationalAcceleration;
		}
	
		private LinearClimbOrDescentEvaluator(@Nonnull LinearClimbOrDescentEvaluator template, @Nonnull CopyContext context)
		{
			super(template, context);
	
			// References are copied first, then remapped through the context. A cloned evaluator
			// then uses the copies the context supplies for its child evaluators.
			this.m_relativeVelocityInInertialEvaluator = template.m_relativeVelocityInInertialEvaluator;
			this.m_inertialToNadirAlignedVelocityConstrainedEvaluator = template.m_inertialToNadirAlignedVelocityConstrainedEvaluator;
			this.m_longitudinalLoadFactorEvaluator = template.m_longitudinalLoadFactorEvaluator;
			this.m_gravitationalAcceleration = template.m_gravitationalAcceleration;
	
			this.updateEvaluatorReferences(context);
		}
	
		@Override
		public void updateEvaluatorReferences(CopyContext context)
		{
			this.m_relativeVelocityInInertialEvaluator = context.updateReference(this.m_relativeVelocityInInertialEvaluator);
			this.m_inertialToNadirAlignedVelocityConstrainedEvaluator = context.updateReference(this.m_inertialToNadirAlignedVelocityConstrainedEvaluator);
			this.m_longitudinalLoadFactorEvaluator = context.updateReference(this.m_longitudinalLoadFactorEvaluator);
		}
	
		@Override
		public Object clone(CopyContext context)
		{
			return new LinearClimbOrDescentEvaluator(this, context);
		}
	
		@Override
		protected void dispose(boolean disposing)
		{
			// The flag makes disposal run once, so child evaluators are closed a single time even
			// if dispose is called again.
			if (!this.m_isDisposed && disposing)
			{
				this.m_isDisposed = true;
	
				this.m_relativeVelocityInInertialEvaluator.close();
				this.m_inertialToNadirAlignedVelocityConstrainedEvaluator.close();
				this.m_longitudinalLoadFactorEvaluator.close();
			}
		}
	
		private boolean m_isDisposed;
	
		@Override
		public TimeIntervalCollection getAvailabilityIntervals(TimeIntervalCollection previousAvailabilityIntervals)
		{
			// Available only where all three child evaluators are.
			return EvaluatorHelper.getAvailabilityIntervals(previousAvailabilityIntervals,
				this.m_relativeVelocityInInertialEvaluator,
				this.m_inertialToNadirAlignedVelocityConstrainedEvaluator,
				this.m_longitudinalLoadFactorEvaluator);
		}
	
		@Override
		public boolean isAvailable(@Nonnull JulianDate date)
		{
			return EvaluatorHelper.allEvaluatorsAreAvailable(date,
				this.m_relativeVelocityInInertialEvaluator,
				this.m_inertialToNadirAlignedVelocityConstrainedEvaluator,
				this.m_longitudinalLoadFactorEvaluator);
		}
	
		@Override
		public boolean getIsTimeVarying()
		{
			// Only the velocity and axes evaluators decide time variation. The load factor is read
			// through its date-free evaluate().
			return EvaluatorHelper.anyEvaluatorIsTimeVarying(
				this.m_relativeVelocityInInertialEvaluator,
				this.m_inertialToNadirAlignedVelocityConstrainedEvaluator);
		}
	
		@Override
		public boolean getIsThreadSafe()
		{
			return EvaluatorHelper.allEvaluatorsAreThreadSafe(
				this.m_relativeVelocityInInertialEvaluator,
				this.m_inertialToNadirAlignedVelocityConstrainedEvaluator,
				this.m_longitudinalLoadFactorEvaluator);
		}
	
		/**
		 Calculates the change in motion of an aircraft climbing or descending at a fixed climb or descent angle.
		 
		 @param date The date to evaluate.
		 @return The vertical behavior derivatives for the evaluated date.
		*/
		@Nonnull
		@Override
		public VerticalBehaviorDerivatives evaluate(@Nonnull JulianDate date)
		{
			Cartesian relativeVelocityInInertial = this.m_relativeVelocityInInertialEvaluator.evaluate(date);
			double speed = relativeVelocityInInertial.getMagnitude();
			// At zero airspeed there is no flight direction, and the ratios below would divide by
			// zero. Zero accelerations are returned instead.
			if (speed == 0)
				return new VerticalBehaviorDerivatives(ManeuverReferenceAxes.MOVING_ATMOSPHERE, 0, 0);
	
			UnitQuaternion inertialToNadirAlignedVelocityConstrained = this.m_inertialToNadirAlignedVelocityConstrainedEvaluator.evaluate(date);
			Cartesian relativeVelocityInNadirAlignedVelocityConstrained = relativeVelocityInInertial.rotate(inertialToNadirAlignedVelocityConstrained);
			// Fraction of airspeed that is horizontal, the cosine of the flight path angle. For
			// velocity (80, 0, -60) m/s in these axes, speed is 100, so this is 0.8.
			double horizontal = Math.sqrt(relativeVelocityInNadirAlignedVelocityConstrained.getX() * relativeVelocityInNadirAlignedVelocityConstrained.getX()
				+ relativeVelocityInNadirAlignedVelocityConstrained.getY() * relativeVelocityInNadirAlignedVelocityConstrained.getY())
				/ speed;
	
			// Z points to nadir, so it is negated to make climbing positive. For (80, 0, -60),
			// this is 0.6.
			double vertical = -relativeVelocityInNadirAlignedVelocityConstrained.getZ() / speed;
			double longitudinalLoadFactor = this.m_longitudinalLoadFactorEvaluator.evaluate().doubleValue();
			// One g is subtracted, so a load factor of 1 keeps the speed. For a load factor of 2 and
			// gravity 9.80665, this is 9.80665 m/s^2.
			double alongPathAcceleration = (longitudinalLoadFactor - 1.0) * this.m_gravitationalAcceleration;
	
			// The acceleration is split into horizontal and vertical parts along the flight path.
			// For the example above, that gives about 7.845 and 5.884 m/s^2.
			return new VerticalBehaviorDerivatives(ManeuverReferenceAxes.MOVING_ATMOSPHERE, alongPathAcceleration * horizontal, alongPathAcceleration * vertical);
		}
	
		@Nonnull
		private VectorEvaluator m_relativeVelocityInInertialEvaluator;
		@Nonnull
		private AxesEvaluator m_inertialToNadirAlignedVelocityConstrainedEvaluator;
		@Nonnull
		private ValueEvaluator<Double> m_longitudinalLoadFactorEvaluator;
		private double m_gravitationalAcceleration;
	}
}
