package agi.foundation.aircraftpropagation;

import agi.foundation.ComponentLibrary;
import agi.foundation.Evaluator;
import agi.foundation.EvaluatorGroup;
import agi.foundation.IServiceProvider;
import agi.foundation.geometry.ScalarDependentOnServiceProvider;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.DefinitionalObject;
import agi.foundation.infrastructure.HashCode;

import javax.annotation.Nonnull;

/**
 Defines a performance model which estimates how primary commanded values such
 as fuel flow rate and airspeed should be determined during an aircraft cruise, based
 on a desired profile. This class is abstract. For more information, see
 the derived classes listed in the See Also section.
 
 @see CruiseCommandedValues
*/
public abstract class CruisePerformanceModel extends DefinitionalObject
{
	protected CruisePerformanceModel()
	{
		// Each new model checks the aircraft propagation license when it is built. The copy
		// constructor below does not, since it starts from an instance that already passed this
		// check.
		ComponentLibrary.getAircraftPropagation().validateLicense();
	}

	protected CruisePerformanceModel(@Nonnull CruisePerformanceModel template, @Nonnull CopyContext context)
	{
		super(template, context);
	}

	@Override
	protected boolean checkForSameDefinition(DefinitionalObject other)
	{
		// Only another CruisePerformanceModel can match. Any other type, or null, is never the
		// same definition, and the subclass overload is never reached for it.
		CruisePerformanceModel otherAsThis = other instanceof CruisePerformanceModel ? (CruisePerformanceModel)other : null;
		return otherAsThis != null && this.checkForSameDefinition(otherAsThis);
	}

	/**
	 Abstract. Evaluates whether this instance has the same definition as another
	 instance of {@link CruisePerformanceModel}.
	 
	 @param other The instance to check for the same definition
	 @return The flag indicating whether this instance has the same definition as the input instance
	*/
	protected abstract boolean checkForSameDefinition(CruisePerformanceModel other);

	@Override
	protected int computeCurrentDefinitionHashCode()
	{
		// The class-specific seed is combined with the base hash, so this level adds to the
		// definition hash without replacing it.
		return HashCode.combine(477984942, super.computeCurrentDefinitionHashCode());
	}

	/**
	 Gets an evaluator for this model with fully specified constraints. If it has
	 already been called with the same evaluation dates, the evaluator produces
	 the same derivatives.
	 
	 <b>Note:</b> Do not call a manager from the implementation of this method, as calling a manager
	 would lock the manager for thread safety. Call a manager from the Callback instead.
	 
	 @param serviceProvider The service provider from which any desired models
	 will be retrieved. This parameter must not be {@code null}.
	 @return An evaluator which gets the commanded values of the performance model,
	 as a function of time, based on the given models.
	 @throws PropertyInvalidException There is an issue with one or more properties.
	 @see #getEvaluator(EvaluatorGroup, IServiceProvider)
	 @see EvaluatorGroup#getOptimized(Callback0)
	 @see EvaluatorGroup
	 @see EvaluatorHelper
	*/
	@Nonnull
	public final Evaluator<CruiseCommandedValues> getEvaluator(@Nonnull final IServiceProvider serviceProvider)
	{
		// The work is done in the group overload. This wrapper only supplies it through a
		// callback, so that getOptimized can build the evaluator inside a group it manages. The
		// same service provider is captured for the call.
		return EvaluatorGroup.getOptimized(
			new EvaluatorGroup.Callback0<Evaluator<CruiseCommandedValues>>()
			{
				@SuppressWarnings("synthetic-access")
				@Override
				public Evaluator<CruiseCommandedValues> invoke(EvaluatorGroup group)
				{
					// Qualified with the outer instance, so the abstract overload of this model is
					// called and not a method of the anonymous callback.
					return CruisePerformanceModel.this.getEvaluator(group, serviceProvider);
				}
			});
	}

	/**
	 Abstract. Gets an evaluator for this performance model with fully specified
	 constraints. If it has already been called with the same evaluation dates,
	 the evaluator produces the same time derivatives.
	 
	 <b>Note:</b> Do not call a manager from the implementation of this method, as calling a manager
	 would lock the manager for thread safety. Call a manager from the Callback instead.
	 
	 @param group The group to be used to aggregate evaluators for this vector.
	 This parameter must not be {@code null}.
	 @param serviceProvider The service provider from which any desired models
	 will be retrieved. This parameter must not be {@code null}.
	 @return An evaluator which gets the commanded values of the motion of the
	 performance model, as a function of time, based on the given models.
	 @throws PropertyInvalidException There is an issue with one or more properties.
	 @see EvaluatorGroup
	 @see EvaluatorHelper
	*/
	@Nonnull
	public abstract Evaluator<CruiseCommandedValues> getEvaluator(@Nonnull EvaluatorGroup group, @Nonnull IServiceProvider serviceProvider);

	/**
	 Gets an accessor providing direct access to the element of the cruise commanded
	 values indicated by {@code element}, suitable e.g. for querying, exporting,
	 uplinking etc.
	 
	 @param element Which element of the vector to access.
	 @return The accessor, which can be used like a {@link Scalar}.
	*/
	@Nonnull
	public final ScalarDependentOnServiceProvider getScalarElement(@Nonnull CruiseCommandedValuesElement element)
	{
		// Each call returns a new accessor bound to this model and the chosen element. Its
		// evaluation goes through this model's evaluators.
		return new ScalarCruiseCommandedValuesElement(this, element);
	}
}
