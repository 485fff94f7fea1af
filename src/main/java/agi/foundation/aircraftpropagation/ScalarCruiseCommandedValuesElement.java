/*
 * Extracts one scalar, either airspeed or fuel flow rate, from the cruise commanded values that a
 * cruise performance model computes over time. getEvaluator registers a callback with the
 * evaluator group, and the group invokes createEvaluator. createEvaluator gets the model's
 * evaluator and wraps it in the nested Evaluator together with the chosen element. That wrapper
 * forwards availability, time variation, thread safety and disposal to the model's evaluator. At
 * each date it evaluates the whole structure and returns only the selected field. Copies made
 * through a CopyContext rebind the model and the wrapped evaluator to their counterparts in that
 * context.
 */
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

/**
 * Extracts an element from the {@link CruiseCommandedValues} structure.
 * @deprecated This type is obsolete. It is not intended for use.
 */
@Deprecated
@Internal
public final class ScalarCruiseCommandedValuesElement extends ScalarDependentOnServiceProvider
{
    /**
     * Initializes a new instance of {@link ScalarCruiseCommandedValuesElement} with the specified cruise performance model and
     * element.
     * @param model The cruise performance model used to compute the {@link CruiseCommandedValues} that are the dependency of the
     *            {@link ScalarCruiseCommandedValuesElement}.
     * @param element The commanded value to extract.
     * @deprecated This type is obsolete. It is not intended for use.
     */
    @Deprecated
    @Internal
    public ScalarCruiseCommandedValuesElement(@Nonnull CruisePerformanceModel model, @Nonnull CruiseCommandedValuesElement element)
    {
        // Only the model is checked here; the element is stored as passed.
        if (model == null)
        {
            throw new ArgumentNullException("model");
        }

        m_model = model;
        m_element = element;
    }

    private ScalarCruiseCommandedValuesElement(ScalarCruiseCommandedValuesElement existingInstance, @Nonnull CopyContext context)
    {
        super(existingInstance, context);
        // Passing the model through the copy context lets a deep copy point at the context's
        // counterpart of the model rather than the source instance's model; the element is copied
        // as is.
        m_model = context.updateReference(existingInstance.m_model);
        m_element = existingInstance.m_element;
    }

    @Override
    public Object clone(CopyContext context)
    {
        return new ScalarCruiseCommandedValuesElement(this, context);
    }

    @Override
    protected final boolean checkForSameDefinition(ScalarDependentOnServiceProvider otherDependentOnServiceProvider)
    {
        // Two instances define the same scalar only when the other is also this class and both the
        // model and the element have the same definition.
        ScalarCruiseCommandedValuesElement other = otherDependentOnServiceProvider instanceof ScalarCruiseCommandedValuesElement ? (ScalarCruiseCommandedValuesElement)otherDependentOnServiceProvider : null;
        return (other != null) &&
        areSameDefinition(m_model, other.m_model) &&
        areSameDefinition(m_element, other.m_element);
    }

    @Override
    protected int computeCurrentDefinitionHashCode()
    {
        // The hash combines a fixed seed with the base hash and the same two fields that
        // checkForSameDefinition compares, so instances with the same definition hash equally.
        return HashCode.combine(7617832, super.computeCurrentDefinitionHashCode(),
        DefinitionalObject.getDefinitionHashCode(m_model),
        DefinitionalObject.getDefinitionHashCode(m_element));
    }

    @Override
    public void enumerateDependencies(DependencyEnumerator dependencyEnumerator)
    {
        super.enumerateDependencies(dependencyEnumerator);
        // Only the model is reported as a dependency, because the element is a plain selector
        // value.
        dependencyEnumerator.enumerate(m_model);
    }

    @Override
    public ScalarEvaluator getEvaluator(final EvaluatorGroup group, final IServiceProvider serviceProvider)
    {
        if (group == null)
        {
            throw new ArgumentNullException("group");
        }

        if (serviceProvider == null)
        {
            throw new ArgumentNullException("serviceProvider");
        }

        // Construction is deferred to the group through a named callback, which calls
        // createEvaluator with the group and service provider the group hands back.
        return group.createEvaluator(new EvaluatorGroup.Callback1<ScalarEvaluator, IServiceProvider>(this, "createEvaluator", EvaluatorGroup.class, IServiceProvider.class)
        {
            @Override
            public ScalarEvaluator invoke(EvaluatorGroup group, IServiceProvider serviceProvider)
            {
                return createEvaluator(group, serviceProvider);
            }
        }, serviceProvider);
    }

    @Nonnull
    private CruiseCommandedValuesElement m_element = CruiseCommandedValuesElement.getDefault();
    @Nonnull
    private CruisePerformanceModel m_model;
    /**
     * Wraps the model's commanded-values evaluator and turns each evaluated structure into the one
     * selected scalar.
     */
    private final static class Evaluator extends ScalarEvaluator
    {
        public Evaluator(@Nonnull final EvaluatorGroup group, @Nonnull agi.foundation.Evaluator<CruiseCommandedValues> commandedValuesEvaluator, @Nonnull CruiseCommandedValuesElement element)
        {
            super(group);

            if (commandedValuesEvaluator == null)
            {
                throw new ArgumentNullException("commandedValuesEvaluator");
            }

            this.m_element = element;
            m_commandedValuesEvaluator = commandedValuesEvaluator;
        }

        private Evaluator(@Nonnull Evaluator instance, @Nonnull CopyContext context)
        {
            super(instance, context);

            m_element = instance.m_element;
            m_commandedValuesEvaluator = instance.m_commandedValuesEvaluator;
            // The wrapped evaluator is rebound after the fields are copied, so a cloned evaluator
            // uses the copy context's evaluator instead of sharing the source's.
            updateEvaluatorReferences(context);
        }

        @Override
        public void updateEvaluatorReferences(CopyContext context)
        {
            m_commandedValuesEvaluator = context.updateReference(m_commandedValuesEvaluator);
        }

        @Override
        public Object clone(CopyContext context)
        {
            return new Evaluator(this, context);
        }

        /**
         * The m_isDisposed flag makes repeated dispose calls close the wrapped evaluator only
         * once.
         */
        protected void dispose(boolean disposing)
        {
            if (disposing && !m_isDisposed)
            {
                m_isDisposed = true;

                m_commandedValuesEvaluator.close();
            }
        }

        @Override
        public TimeIntervalCollection getAvailabilityIntervals(TimeIntervalCollection intervalsToSearch)
        {
            // This evaluator has no other inputs, so its availability is exactly that of the
            // wrapped evaluator.
            return m_commandedValuesEvaluator.getAvailabilityIntervals(intervalsToSearch);
        }

        @Override
        public boolean isAvailable(@Nonnull JulianDate date)
        {
            return m_commandedValuesEvaluator.isAvailable(date);
        }

        @Override
        public boolean getIsTimeVarying()
        {
            return m_commandedValuesEvaluator.getIsTimeVarying();
        }

        @Override
        public boolean getIsThreadSafe()
        {
            return m_commandedValuesEvaluator.getIsThreadSafe();
        }

        @Override
        public Double evaluate(@Nonnull JulianDate date)
        {
            // The full structure is evaluated and then one field is picked; for example, with
            // AIRSPEED the result is getAirspeed(). Any element other than the two listed throws
            // UnsupportedCaseException.
            CruiseCommandedValues commandedValues = m_commandedValuesEvaluator.evaluate(date);

            switch (m_element)
            {
                case AIRSPEED:
                    return commandedValues.getAirspeed();

                case FUEL_FLOW_RATE:
                    return commandedValues.getFuelFlowRate();

                default:
                    throw new UnsupportedCaseException();
            }
        }

        @Nonnull
        @Override
        public Motion1<Double> evaluate(@Nonnull JulianDate date, int order)
        {
            // The order argument is ignored, so the returned Motion1 holds only the value, with no
            // derivatives, whatever order is requested.
            return new Motion1<Double>(evaluate(date));
        }

        @Nonnull
        private CruiseCommandedValuesElement m_element = CruiseCommandedValuesElement.getDefault();
        @Nonnull
        private agi.foundation.Evaluator<CruiseCommandedValues> m_commandedValuesEvaluator;
        private boolean m_isDisposed;
    }

    @Nonnull
    private final ScalarEvaluator createEvaluator(@Nonnull EvaluatorGroup group, @Nonnull IServiceProvider serviceProvider)
    {
        // The model's evaluator is created with the same group and service provider that this
        // scalar was given.
        agi.foundation.Evaluator<CruiseCommandedValues> commandedValuesEvaluator = m_model.getEvaluator(group, serviceProvider);
        return new Evaluator(group, commandedValuesEvaluator, m_element);
    }
}
