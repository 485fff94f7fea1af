package agi.foundation.aircraftpropagation;

import agi.foundation.EvaluatorGroup;
import agi.foundation.IServiceProvider;
import agi.foundation.Motion1;
import agi.foundation.UnsupportedCaseException;
import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.compatibility.annotations.Internal;
import agi.foundation.geometry.ScalarDependentOnServiceProvider;
import agi.foundation.geometry.ScalarEvaluator;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.DefinitionalObject;
import agi.foundation.infrastructure.DependencyEnumerator;
import agi.foundation.infrastructure.HashCode;
import agi.foundation.time.JulianDate;
import agi.foundation.time.TimeIntervalCollection;

import javax.annotation.Nonnull;

/** A scalar interface to climb or descent behavior commanded values.
*
*/
@Deprecated
@Internal
public final class ScalarClimbDescentCommandedValuesElement extends ScalarDependentOnServiceProvider
{
    /** Initializes a new instance of the {@link ScalarClimbDescentCommandedValuesElement} class.
    *
    * @param model The climb or descent model.
    * @param element The commanded value column to output.
    */
    @Deprecated
    @Internal
    public ScalarClimbDescentCommandedValuesElement(
        @Nonnull ClimbDescentPerformanceModel model,
        @Nonnull ClimbDescentCommandedValuesElement element)
    {
        if(model == null)
        {
            throw new ArgumentNullException("model");
        }

        m_model = model;
        m_element = element;
    }

    /** Initializes a new instance of the {@link ScalarClimbDescentCommandedValuesElement} class as a copy of an existing scalar.
    */
    private ScalarClimbDescentCommandedValuesElement(@Nonnull ScalarClimbDescentCommandedValuesElement existingInstance, @Nonnull CopyContext copyContext)
    {
        super(existingInstance, copyContext);

        // The model is remapped to its copy when the copy context holds one. The element is an
        // enum value and is shared as is.
        m_model = copyContext.<ClimbDescentPerformanceModel>updateReference(existingInstance.m_model);
        m_element = existingInstance.m_element;
    }

    public @Override Object clone(CopyContext copyContext) { return new ScalarClimbDescentCommandedValuesElement(this, copyContext); }

    /** Determines whether the specified {@link ScalarDependentOnServiceProvider}, is defined the same as the current {@link ScalarDependentOnServiceProvider}.
    *
    * @param other The scalar to compare with the current {@link ScalarDependentOnServiceProvider}.
    * @return True if the two objects are defined equivalently; otherwise, false.
    */
    protected final boolean checkForSameDefinition(ScalarDependentOnServiceProvider other)
    {
        // Matches only this class with the same model definition and the same element.
        ScalarClimbDescentCommandedValuesElement otherAsSame = other instanceof ScalarClimbDescentCommandedValuesElement ? (ScalarClimbDescentCommandedValuesElement)other : null;
        return otherAsSame != null
            && areSameDefinition(m_model, otherAsSame.m_model)
            && areSameDefinition(m_element, otherAsSame.m_element);
    }

    /** Returns a hash code for the scalar definition, calculated only from the definition of the scalar with no consideration given to the state of the scalar.
     *
     * @return A 32-bit signed integer hash code.
    */
    protected @Override int computeCurrentDefinitionHashCode()
    {
        // Hashes the same model and element that checkForSameDefinition compares, so equal
        // definitions give equal hash codes.
        return HashCode.combine(7617831, super.computeCurrentDefinitionHashCode(),
            DefinitionalObject.getDefinitionHashCode(m_model),
            DefinitionalObject.getDefinitionHashCode(m_element));
    }

    public @Override void enumerateDependencies(DependencyEnumerator enumerator)
    {
        super.enumerateDependencies(enumerator);
        // The element is a plain enum value with no dependencies of its own.
        enumerator.enumerate(m_model);
    }

    /** Returns a scalar evaluator for the specified service provider.
     *
     * @param group The evaluator group to contain the new evaluator. All objects that the new evaluator is dependent upon are also added to this group. This facilitates caching for certain scalar calculations, (e.g., rotations) so that repeated calculations are avoided.
     * @param serviceProvider The service provider that is used to obtain any required services.
     * @return An evaluator for the service provider.
     */    
    public @Override ScalarEvaluator getEvaluator(EvaluatorGroup group, IServiceProvider serviceProvider)
    {
        // Both arguments are checked here, so a null fails before the group is involved.
        if (group == null)
        {
            throw new ArgumentNullException("group");
        }
        if (serviceProvider == null)
        {
            throw new ArgumentNullException("serviceProvider");
        }

        return group.createEvaluator(new EvaluatorGroup.Callback1<ScalarEvaluator, IServiceProvider>(this, "createEvaluator", new Class[]{EvaluatorGroup.class, IServiceProvider.class}) 
            { 
                @Override public ScalarEvaluator invoke(EvaluatorGroup group, IServiceProvider serviceProvider) { return createEvaluator(group, serviceProvider); } 
            }, serviceProvider);
    }

    @Nonnull
    private ScalarEvaluator createEvaluator(@Nonnull EvaluatorGroup group, @Nonnull IServiceProvider serviceProvider)
    {
        // Created in the same group and owned by the new evaluator, which closes it when disposed.
        agi.foundation.Evaluator<ClimbDescentCommandedValues> commandedValuesEvaluator = m_model.getEvaluator(group, serviceProvider);

        return new Evaluator(group, commandedValuesEvaluator, m_element);
    }

    @Nonnull
    private ClimbDescentCommandedValuesElement m_element = ClimbDescentCommandedValuesElement.getDefault();
    
    @Nonnull private ClimbDescentPerformanceModel m_model; 

    /**
     * Reads one column of the model's commanded values at each time.
     */
    private static final class Evaluator extends ScalarEvaluator
    {
        public Evaluator(
            @Nonnull EvaluatorGroup group, 
            @Nonnull agi.foundation.Evaluator<ClimbDescentCommandedValues> commandedValuesEvaluator, 
            @Nonnull ClimbDescentCommandedValuesElement element)
        {
            super(group);

            if(commandedValuesEvaluator == null)
            {
                throw new ArgumentNullException("commandedValuesEvaluator");
            }

            m_element = element;
            m_commandedValuesEvaluator = commandedValuesEvaluator;
        }

        /** Initializes a new instance of the {@link Evaluator} class as a copy of an existing evaluator.
         */
        private Evaluator(@Nonnull Evaluator existingInstance, @Nonnull CopyContext copyContext)
        {
            super(existingInstance, copyContext);

            m_element = existingInstance.m_element;
            m_commandedValuesEvaluator = existingInstance.m_commandedValuesEvaluator;

            // Remaps the child to its copy. Without this, the copy would keep evaluating the
            // original's child.
            updateEvaluatorReferences(copyContext);
        }

        /** Updates references within this evaluator to point to the evaluator copies rather than what they were cloned from.
        */
        public void updateEvaluatorReferences(CopyContext copyContext)
        {
            m_commandedValuesEvaluator = copyContext.<agi.foundation.Evaluator<ClimbDescentCommandedValues>>updateReference(m_commandedValuesEvaluator);
        }

        public Object clone(CopyContext copyContext) { return new Evaluator(this, copyContext); }

        protected void dispose(boolean disposing)
        {
            if (!m_isDisposed && disposing)
            {
                // Closes the model evaluator once; later calls do nothing.
                m_isDisposed = true;

                m_commandedValuesEvaluator.close();
            }
        }

        public TimeIntervalCollection getAvailabilityIntervals(TimeIntervalCollection requestedAvailability)
        {
            // This evaluator adds no inputs of its own, so availability, time variation and thread
            // safety all come from the model evaluator.
            return m_commandedValuesEvaluator.getAvailabilityIntervals(requestedAvailability);
        }

        public boolean isAvailable(@Nonnull JulianDate time)
        {
            return m_commandedValuesEvaluator.isAvailable(time);
        }

        public boolean getIsTimeVarying()
        {
            return m_commandedValuesEvaluator.getIsTimeVarying();
        }

        public boolean getIsThreadSafe()
        {
            return m_commandedValuesEvaluator.getIsThreadSafe();
        }

        @Override
        public Double evaluate(@Nonnull JulianDate time)
        {
            ClimbDescentCommandedValues state = m_commandedValuesEvaluator.evaluate(time);
            // Only the three listed elements are supported; any other element throws
            // UnsupportedCaseException.
            switch(m_element)
            {
                case AIRSPEED:
                    return state.getAirspeed();

                case ALTITUDE_RATE:
                    return state.getAltitudeRate();

                case FUEL_FLOW_RATE:
                    return state.getFuelFlowRate();

                default:
                    throw new UnsupportedCaseException();
            }
        }

        @Override
        @Nonnull
        public Motion1<Double> evaluate(@Nonnull JulianDate time, int numberOfDerivatives)
        {       
            // Only the value is filled in; no derivatives are computed, whatever
            // numberOfDerivatives asks for.
            return new Motion1<Double>(evaluate(time));             
        }

        @Nonnull
        private ClimbDescentCommandedValuesElement m_element = ClimbDescentCommandedValuesElement.getDefault();
        private boolean m_isDisposed;
        @Nonnull private agi.foundation.Evaluator<ClimbDescentCommandedValues> m_commandedValuesEvaluator;
    }
}
