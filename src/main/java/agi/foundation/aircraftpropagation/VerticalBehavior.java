/*
 * Abstract base for vertical behaviors that owns the wind model and performance models every
 * subclass shares. Constructing one directly checks the aircraft-propagation license. Definition
 * equality and hashing cover the two shared fields and then defer to the subclass overload. The
 * one-argument getEvaluator builds an optimized evaluator group and hands it to the subclass's
 * abstract getEvaluator; subclasses call validateProperties to enforce their inputs.
 */
package agi.foundation.aircraftpropagation;

import agi.foundation.ComponentLibrary;
import agi.foundation.Evaluator;
import agi.foundation.EvaluatorGroup;
import agi.foundation.IServiceProvider;
import agi.foundation.PropertyInvalidException;
import agi.foundation.celestial.WindModel;
import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.DefinitionalObject;
import agi.foundation.infrastructure.DependencyEnumerator;
import agi.foundation.infrastructure.HashCode;

import javax.annotation.Nonnull;

public abstract class VerticalBehavior extends DefinitionalObject {

    /**
     * The license check runs on every direct construction; the copy constructor calls the base
     * copy constructor instead and does not repeat it.
     */
    protected VerticalBehavior() {
        // Requires AircraftPropagation to be licensed
        ComponentLibrary.getAircraftPropagation().validateLicense();
    }

    protected VerticalBehavior(@Nonnull VerticalBehavior source, @Nonnull CopyContext context) {
        super(source, context);
        m_windModel = context.updateReference(source.m_windModel);
        // Both shared models go through the copy context, so a deep copy can replace them with
        // copies made in the same context.
        m_performanceModels = context.updateReference(source.m_performanceModels);
    }

    /**
     * Final so that subclasses implement only the VerticalBehavior overload; the call with the
     * statically typed other resolves to that overload, and it runs only after both shared fields
     * compare equal.
     */
    protected final boolean checkForSameDefinition(DefinitionalObject otherObject) {
        VerticalBehavior other = otherObject instanceof VerticalBehavior ? (VerticalBehavior) otherObject : null;
        return other != null &&
                areSameDefinition(m_windModel, other.m_windModel) &&
                areSameDefinition(m_performanceModels, other.m_performanceModels) &&
                checkForSameDefinition(other);
    }

    protected abstract boolean checkForSameDefinition(VerticalBehavior otherObject);

    @Override
    protected int computeCurrentDefinitionHashCode() {
        // Covers the same two fields as checkForSameDefinition; subclasses are expected to combine
        // this value into their own hash.
        return HashCode.combine(193027495,
                super.computeCurrentDefinitionHashCode(),
                DefinitionalObject.getDefinitionHashCode(m_windModel),
                DefinitionalObject.getDefinitionHashCode(m_performanceModels));
    }

    @Override
    public void enumerateDependencies(DependencyEnumerator enumerator) {
        super.enumerateDependencies(enumerator);
        enumerator.enumerate(m_windModel);
        // The performance models go through enumerateAnyObject, while the wind model uses
        // enumerate.
        enumerator.enumerateAnyObject(m_performanceModels);
    }

    public final WindModel getWindModel() {
        return m_windModel;
    }

    public final void setWindModel(WindModel value) {
        throwIfFrozen();
        m_windModel = value;
    }

    private WindModel m_windModel;

    public final PerformanceModels getPerformanceModels() {
        return m_performanceModels;
    }

    public final void setPerformanceModels(PerformanceModels value) {
        throwIfFrozen();
        m_performanceModels = value;
    }

    private PerformanceModels m_performanceModels;

    @Nonnull
    public final Evaluator<VerticalBehaviorDerivatives> getEvaluator(@Nonnull final IServiceProvider serviceProvider) {
        // getOptimized supplies the group; the callback keeps the caller's service provider and
        // forwards both to the subclass overload.
        return EvaluatorGroup.getOptimized(new EvaluatorGroup.Callback0<Evaluator<VerticalBehaviorDerivatives>>() {
            @Override
            public Evaluator<VerticalBehaviorDerivatives> invoke(EvaluatorGroup group) {
                return VerticalBehavior.this.getEvaluator(group, serviceProvider);
            }
        });
    }

    @Nonnull
    public abstract Evaluator<VerticalBehaviorDerivatives> getEvaluator(@Nonnull EvaluatorGroup group, @Nonnull IServiceProvider serviceProvider);

    /**
     * Argument checks come first and throw ArgumentNullException; missing models then fail with
     * PropertyInvalidException naming the property.
     */
    protected void validateProperties(@Nonnull EvaluatorGroup group, @Nonnull IServiceProvider serviceProvider) {
        if (group == null) throw new ArgumentNullException("group");
        if (serviceProvider == null) throw new ArgumentNullException("serviceProvider");

        PropertyInvalidException.validateNonNull(getWindModel(), "WindModel");
        PropertyInvalidException.validateNonNull(getPerformanceModels(), "PerformanceModels");
    }
}
