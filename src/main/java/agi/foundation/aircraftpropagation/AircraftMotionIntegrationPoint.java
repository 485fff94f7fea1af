package agi.foundation.aircraftpropagation;

import agi.foundation.ComponentLibrary;
import agi.foundation.EvaluatorGroup;
import agi.foundation.IEvaluator;
import agi.foundation.Motion1;
import agi.foundation.PropertyInvalidException;
import agi.foundation.celestial.CentralBodiesFacet;
import agi.foundation.celestial.CentralBody;
import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.compatibility.annotations.Internal;
import agi.foundation.coordinates.Cartesian;
import agi.foundation.geometry.Point;
import agi.foundation.geometry.PointEvaluator;
import agi.foundation.geometry.ReferenceFrame;
import agi.foundation.geometry.shapes.Ellipsoid;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.DefinitionalObject;
import agi.foundation.infrastructure.DependencyEnumerator;
import agi.foundation.infrastructure.HashCode;
import agi.foundation.infrastructure.ParameterEvaluator;
import agi.foundation.propagators.advanced.PropagationEvaluationInformation;
import agi.foundation.propagators.advanced.PropagationStateParameter;
import agi.foundation.time.JulianDate;
import agi.foundation.time.TimeIntervalCollection;
import agi.foundation.time.TimeIntervalCollection1;

import javax.annotation.Nonnull;

/**
 * A {@link Point} whose trajectory is integrated from an aircraft propagation.
 */
public final class AircraftMotionIntegrationPoint extends Point
{
    /**
     * Constructs a Point whose trajectory is integrated from an aircraft propagation.
     */
    public AircraftMotionIntegrationPoint()
    {
        // Earth is taken from the calculation context current when the constructor runs, not when
        // the point is evaluated.
        this(CentralBodiesFacet.getFromContext().getEarth());
    }

    /**
     * Constructs a Point whose trajectory is integrated from an aircraft propagation, specifying the choice of CentralBody.
     * 
     * @param centralBody CentralBody to use in defining this Point object
     */
    public AircraftMotionIntegrationPoint(CentralBody centralBody)
    {
        // The license is checked before any state is set, on every construction path except
        // copying.
        ComponentLibrary.getAircraftPropagation().validateLicense();
        m_centralBody = centralBody;
    }

    /**
     * Initializes a new instance of {@link AircraftMotionIntegrationPoint}.
     * 
     * @param context The context in which the copy is to be constructed.
     * @param toCopy The definitional object to copy from.
     */
    private AircraftMotionIntegrationPoint(@Nonnull AircraftMotionIntegrationPoint toCopy, @Nonnull CopyContext context)
    {
        super(toCopy, context);
        m_parameter = context.updateReference(toCopy.m_parameter);
        m_centralBody = context.updateReference(toCopy.m_centralBody);
    }

    /**
     * Creates a copy of this object.
     * 
     * @param context The context in which the copy is to be constructed.
     * @return A clone of this object.
     */
    @SuppressWarnings("unchecked")
    @Override
    public Object clone(CopyContext context)
    {
        return new AircraftMotionIntegrationPoint(this, context);
    }

    /**
     * Checks if the definition of this definitional object is same as the definition of other object.
     * 
     * @param definitionalObject to check whether its definition is same as definition of this object.
     * @return true if the definition of the objects are same; otherwise, false
     */    
    @Override
    protected boolean checkForSameDefinition(Point definitionalObject)
    {
        // Only an exact AircraftMotionIntegrationPoint can match. Null or any other type gives
        // false.
        AircraftMotionIntegrationPoint other = definitionalObject instanceof AircraftMotionIntegrationPoint ? (AircraftMotionIntegrationPoint)definitionalObject : null;
        return (other != null &&
            areSameDefinition(this.m_parameter, other.m_parameter) &&
            areSameDefinition(this.m_centralBody, other.m_centralBody));
    }

    /**
     * Computes a hash code value for this definitional object based on its current definition.
     * <P>
     * The hash must be computed only on members that are immutable during the lifetime of the object.  The hash must not include any
     * member that might get reset or changed during the lifetime of this object. The hash must be computed only on values that define
     * this object, uniquely identifying it.
     * </P>
     * 
     * @return Hash code value for this object
     */
    @Override
    protected int computeCurrentDefinitionHashCode()
    {
        // The constant seed keeps this type's hash apart from other points built on the same
        // members.
        return HashCode.combine(
            -1441628059,
            super.computeCurrentDefinitionHashCode(),
            DefinitionalObject.getDefinitionHashCode(this.m_parameter),
            DefinitionalObject.getDefinitionHashCode(this.m_centralBody));
    }

    /**
     * Enumerates all of the definitional objects on which this definitional object depends.
     * 
     * @param enumerator definitional objects that this definitional object depends on.
     */
    @Override
    public void enumerateDependencies(DependencyEnumerator enumerator)
    {
        super.enumerateDependencies(enumerator);
        // The state parameter and the central body are reported as dependencies so changes to
        // them are tracked with this point.
        enumerator.enumerate(this.m_parameter);
        enumerator.enumerate(this.m_centralBody);
    }

    /**
     * Performs custom actions when this object is frozen.
     * This is called after the base object's FreezeAggregatedObjects() has been called.
     */
    @Override
    protected void freezeAggregatedObjects()
    {
        super.freezeAggregatedObjects();
        // The central body is frozen along with this point, so its definition cannot change under
        // a frozen point.
        this.m_centralBody.freeze();
    }

    /**
     * Gets the frame in which this integration occurs.
     */
    @Nonnull
    public final ReferenceFrame getIntegrationFrame()
    {
        // Fixed frame of the central body.
        return this.m_centralBody.getFixedFrame();
    }

    /**
     * Gets the aircraft state parameter that identifies the aircraft state.
     */
    public final PropagationStateParameter getStateParameter()
    {
        return this.m_parameter;
    }

    /**
     * Sets the the aircraft state parameter that identifies the aircraft state.
     */
    public final void setStateParameter(PropagationStateParameter value)
    {
        // Setters reject changes after freezing, since both members feed the definition hash and
        // equality.
        this.throwIfFrozen();
        this.m_parameter = value;
    }

    /**
     * Gets the central body defining the shape and fixed frame in which to evaluate the aircraft state.
     */
    public final CentralBody getCentralBody()
    {
        return this.m_centralBody;
    }

    /**
     * Sets the the central body defining the shape and fixed frame in which to evaluate the aircraft state.
     */
    public final void setCentralBody(CentralBody value)
    {
        this.throwIfFrozen();
        this.m_centralBody = value;
    }

    /**
    * Configures an EvaluatorGroup so that subsequent calls to evaluate result in the right vector
    * being returned (position, velocity or acceleration) and with 
    * the specified indices which control propagation computations.
    * 
    * @param group group that creates the evaluator
    * @param point point on which evaluation is needed
    * @param indices indices to be evaluated while computing results
    */
    public static void configureIndicesOnEvaluator(EvaluatorGroup group, final AircraftMotionIntegrationPoint point, @Nonnull Motion1<int[]> indices)
    {
        // The result is an IntegratedEvaluator because the callback only ever builds one. setIndices
        // then changes that evaluator in place, replacing the order-0, empty index set given by
        // createEvaluator. Without this call, evaluate clamps every request to position from an
        // empty index array.
        IntegratedEvaluator evaluator = group.createEvaluator(
            new EvaluatorGroup.Callback1<IntegratedEvaluator, PropagationStateParameter>(point,
                "createEvaluator", new Class[] { EvaluatorGroup.class, PropagationStateParameter.class })
            {
                @Override
                public IntegratedEvaluator invoke(EvaluatorGroup callbackEvaluatorGroup, PropagationStateParameter callbackStateParameter)
                {
                    return point.createEvaluator(callbackEvaluatorGroup, callbackStateParameter);
                }
            }, point.m_parameter);
        // Set the element indices in the state vector we should use in our conversion from state to
        // point position and derivatives.
        evaluator.setIndices(indices);
    }

    /**
    * Computes an evaluator for this Point object in the context of an {@link EvaluatorGroup}.
    * AircraftMotionIntegrationPoint will compute all derivatives available.
    * 
    * @param group group that creates the evaluator
    * @return evaluator for calculation of position and derivatives of the AircraftMotionIntegrationPoint
    * @exception ArgumentNullException group is a null reference
    */
    @SuppressWarnings("unchecked")
    public PointEvaluator getEvaluator(EvaluatorGroup group)
    {
        if (group == null)
        {
            throw new ArgumentNullException("group");
        }

        // The group calls back with m_parameter as the callback argument, so that value is the
        // calculatedStateParameter used to build the state evaluator.
        return group.createEvaluator(
            new EvaluatorGroup.Callback1<PointEvaluator, PropagationStateParameter>(this,
                "createEvaluator", new Class[] { EvaluatorGroup.class, PropagationStateParameter.class })
            {
                @Override
                public PointEvaluator invoke(EvaluatorGroup callbackEvaluatorGroup, PropagationStateParameter callbackStateParameter)
                {
                    return AircraftMotionIntegrationPoint.this.createEvaluator(callbackEvaluatorGroup, callbackStateParameter);
                }
            }, this.m_parameter);
    }

    @Nonnull
    private IntegratedEvaluator createEvaluator(@Nonnull final EvaluatorGroup group, @Nonnull final PropagationStateParameter calculatedStateParameter)
    {
        // These checks run when the group invokes the callback, so a null property surfaces on
        // evaluator creation rather than on the set call. The evaluator itself is built from
        // calculatedStateParameter, not from this getter.
        if (this.getStateParameter() == null)
        {
            throw new PropertyInvalidException("StateParameter", PropertyInvalidException.PropertyCannotBeNull);
        }

        if (this.getCentralBody() == null)
        {
            throw new PropertyInvalidException("CentralBody", PropertyInvalidException.PropertyCannotBeNull);
        }

        ParameterEvaluator<PropagationEvaluationInformation> stateEvaluator = calculatedStateParameter.getEvaluator(group);

        return new IntegratedEvaluator(
            group,
            stateEvaluator,
            this.getIntegrationFrame(),
            this.m_centralBody.getShape(),
            new Motion1<int[]>(new int[][] { new int[] {} }));
    }

    private PropagationStateParameter m_parameter = PropagationStateParameter.getDefaultInstance();
    private CentralBody m_centralBody;

    private static final class IntegratedEvaluator extends PointEvaluator
    {
        /**
         * Creates a new instance of this class.
         * 
         * @param group group
         * @param stateEvaluator evaluator that evaluates for the state
         * @param frame reference frame of the state vector
         * @param ellipsoid shape of the central body
         * @param indices indices to be evaluated while computing results
         * @exception ArgumentNullException <c>stateEvaluator is null</c>
         */
        public IntegratedEvaluator(@Nonnull EvaluatorGroup group, @Nonnull ParameterEvaluator<PropagationEvaluationInformation> stateEvaluator, @Nonnull ReferenceFrame frame, @Nonnull Ellipsoid ellipsoid, @Nonnull Motion1<int[]> indices)
        {
            super(group);
            if (stateEvaluator == null)
            {
                throw new ArgumentNullException("stateEvaluator");
            }

            this.m_stateEvaluator = stateEvaluator;
            this.m_frame = frame;
            this.m_ellipsoid = ellipsoid;
            this.m_indices = indices;
        }
        
        /**
        * Initializes a new instance of {@code IntegratedEvaluator}.
        * 
        * @param toCopy The definitional object to copy from.
        * @param context The context in which the copy is to be constructed.
        */
        private IntegratedEvaluator(@Nonnull IntegratedEvaluator toCopy, @Nonnull CopyContext context)
        {
            super(toCopy, context);
            this.m_indices = toCopy.m_indices;
            this.m_stateEvaluator = toCopy.m_stateEvaluator;
            this.m_ellipsoid = toCopy.m_ellipsoid;

            // Only the frame and the state evaluator are remapped through the copy context. The
            // ellipsoid and the indices object are shared with the source until setIndices
            // replaces the reference.
            this.m_frame = context.updateReference(toCopy.m_frame);

            // The state evaluator is remapped so the copy uses the copied evaluator, not the
            // source's.
            this.updateEvaluatorReferences(context);
        }

        /**
        * Updates the references to the evaluators this evaluator depends on, using the given copy context.
        */
        public void updateEvaluatorReferences(CopyContext context)
        {
            this.m_stateEvaluator = context.updateReference(this.m_stateEvaluator);
        }
        
        @Override
        public Object clone(CopyContext context)
        {
            return new IntegratedEvaluator(this, context);
        }

        @Override
        protected void dispose(boolean disposing)
        {
            if (disposing)
            {
                // The state evaluator is closed only on explicit disposal. With disposing false,
                // nothing is released here.
                this.m_stateEvaluator.close();
            }
        }

        /**
        * Gets the time intervals over which this evaluator can return valid values.
        */
        @Override
        public TimeIntervalCollection getAvailabilityIntervals(TimeIntervalCollection consideredIntervals)
        {
            return this.m_stateEvaluator.getAvailabilityIntervals(consideredIntervals);
        }

        /**
        * Gets a value indicating whether this evaluator can return valid values at the given time.
        * @param time time at which to check availability.
        */
         @Override
        public boolean isAvailable(@Nonnull JulianDate time)
        {
            return this.m_stateEvaluator.isAvailable(time);
        }

        @Override
        public boolean getIsTimeVarying()
        {
            // This is reported as time-varying unconditionally, since the state changes over the
            // propagation.
            return true;
        }

        @Override
        public boolean getIsThreadSafe()
        {
            // Thread safety is inherited entirely from the state evaluator, which is the only
            // per-call work.
            return this.m_stateEvaluator.getIsThreadSafe();
        }

        @Override
        public IEvaluator getCachingWrapper()
        {
            // Returning itself means no caching layer is added around this evaluator.
            return this;
        }

        @Override
        public TimeIntervalCollection1<ReferenceFrame> getDefinedInIntervals()
        {
            // Results are always expressed in the frame captured at construction, the central
            // body's fixed frame.
            return this.createConstantDefinedIn(this.m_frame);
        }

        /**
        * Computes the value of the evaluator at the given time.
        * 
        * @param time time at which to compute
        * @param desiredOrder the order of the vector to compute. 0 means only position, 1 means position and velocity, etc..
        * @return Position and derivatives at the given time, in the evaluator's frame.
        */
        @Override
        @Nonnull
        public Motion1<Cartesian> evaluate(@Nonnull JulianDate time, int desiredOrder)
        {
            PropagationEvaluationInformation stateParameterValue = this.m_stateEvaluator.evaluate(time);
            double[] state = stateParameterValue.getState();

            // The order is limited by the order of the configured indices.
            int order = Math.min(desiredOrder, this.m_indices.getOrder());
            // Order 2 and above reads acceleration from the derivatives array at the
            // first-derivative indices. Velocity is still read from the state itself at those same
            // indices.
            if (order > 1)
            {
                double[] stateDerivatives = stateParameterValue.getDerivatives();
                return AircraftStateElementConverter.convertToCartesian(this.m_ellipsoid, state, this.m_indices.getValue(), state, this.m_indices.getFirstDerivative(), stateDerivatives, this.m_indices.getFirstDerivative(), order);
            }
            else if (order > 0)
            {
                // For order 1 no derivatives are fetched, because velocity comes from state
                // elements alone.
                return AircraftStateElementConverter.convertToCartesian(this.m_ellipsoid, state, this.m_indices.getValue(), state, this.m_indices.getFirstDerivative(), null, null, order);
            }
            else
            {
                // For order 0 only the value indices are passed, so first-derivative indices may
                // be absent.
                return AircraftStateElementConverter.convertToCartesian(this.m_ellipsoid, state, this.m_indices.getValue(), null, null, null, null, order);
            }
        }

        /**
        * Sets the indices describing which state elements should be converted to the point's position, velocity and acceleration.
        * @param value Indices to use in point computations.
        */
        @Internal
        @Deprecated
        public final void setIndices(@Nonnull Motion1<int[]> value)
        {
            this.m_indices = value;
        }

        @Nonnull
        private ParameterEvaluator<PropagationEvaluationInformation> m_stateEvaluator;

        @Nonnull
        private ReferenceFrame m_frame;

        @Nonnull
        private Ellipsoid m_ellipsoid;

        @Nonnull
        private Motion1<int[]> m_indices = new Motion1<int[]>();
    }
}
