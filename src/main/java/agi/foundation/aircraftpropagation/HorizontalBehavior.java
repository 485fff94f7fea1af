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

/**
 Defines the base class for models of the initial horizontal behavior for a maneuver.
 
*/
public abstract class HorizontalBehavior extends DefinitionalObject
{
	/**
	 * Only a newly built behavior checks the license. Copies come from an instance that already
	 * passed it.
	 */
	protected HorizontalBehavior()
	{
		ComponentLibrary.getAircraftPropagation().validateLicense();
	}

	protected HorizontalBehavior(@Nonnull HorizontalBehavior template, @Nonnull CopyContext context)
	{
		super(template, context);

		// Both models pass through the copy context, so a deep copy can substitute copied models,
		// or the same instances can be kept.
		m_windModel = context.updateReference(template.m_windModel);
		m_performanceModels = context.updateReference(template.m_performanceModels);
	}

	/**
	 * Final, so every subclass shares the comparison of wind and performance models. Subclasses
	 * add their own fields only through the abstract overload, which runs last and only when these
	 * match.
	 */
	@Override
	protected final boolean checkForSameDefinition(DefinitionalObject other)
	{
		HorizontalBehavior otherAsThis = other instanceof HorizontalBehavior ? (HorizontalBehavior)other : null;
		return otherAsThis != null
			&& DefinitionalObject.areSameDefinition(this.m_windModel, otherAsThis.m_windModel)
			&& DefinitionalObject.areSameDefinition(this.m_performanceModels, otherAsThis.m_performanceModels)
			&& this.checkForSameDefinition(otherAsThis);
	}

	/**
	 Abstract. Evaluates whether this instance of {@link HorizontalBehavior} has the
	 same definition as another instance.
	 
	 @param other The instance to check for the same definition
	 @return The flag indicating whether this instance has the same definition as the input instance
	*/
	protected abstract boolean checkForSameDefinition(HorizontalBehavior other);

	@Override
	protected int computeCurrentDefinitionHashCode()
	{
		// Hashes the same two models that checkForSameDefinition compares, so equal definitions
		// give equal hashes.
		return HashCode.combine(193027491,
			super.computeCurrentDefinitionHashCode(),
			DefinitionalObject.getDefinitionHashCode(this.m_windModel),
			DefinitionalObject.getDefinitionHashCode(this.m_performanceModels));
	}

	@Override
	public void enumerateDependencies(DependencyEnumerator enumerator)
	{
		super.enumerateDependencies(enumerator);

		// Reports both referenced models as dependencies, matching the fields that take part in
		// the definition.
		enumerator.enumerate(this.m_windModel);
		enumerator.enumerateAnyObject(this.m_performanceModels);
	}

	/**
	 Gets the wind model which describes wind through time for this maneuver.
	 
	 <p>
	 This property must not be {@code null} in order to use this object.
	 </p>
	*/
	public final WindModel getWindModel() { return this.m_windModel; }
	/**
	 Sets the wind model which describes wind through time for this maneuver.
	 
	 <p>
	 This property must not be {@code null} in order to use this object.
	 </p>
	*/
	public final void setWindModel(WindModel value)
	{
		// Rejects the change once the object is frozen. The setter below does the same.
		throwIfFrozen();

		this.m_windModel = value;
	}
	private WindModel m_windModel;

	/**
	 Gets the {@link PerformanceModels} object which indicates how commanded values will
	 be calculated from the desired profile, to provide information such as airspeed
	 and fuel loading for each point along the profile.
	 
	 <p>
	 This property must not be {@code null} in order to use this object.
	 </p>
	 
	 @see PerformanceModels
	*/
	public final PerformanceModels getPerformanceModels() { return this.m_performanceModels; }
	/**
	 Sets the {@link PerformanceModels} object which indicates how commanded values will
	 be calculated from the desired profile, to provide information such as airspeed
	 and fuel loading for each point along the profile.
	 
	 <p>
	 This property must not be {@code null} in order to use this object.
	 </p>
	 
	 @see PerformanceModels
	*/
	public final void setPerformanceModels(PerformanceModels value)
	{
		throwIfFrozen();

		this.m_performanceModels = value;
	}
	private PerformanceModels m_performanceModels;

	/**
	 Gets an evaluator for this maneuver's horizontal behavior with fully specified
	 constraints. If it has already been called with the same evaluation dates,
	 the evaluator produces the same time derivatives.
	 
	 <b>Note:</b> Do not call a manager from the implementation of this method, as calling a manager
	 would lock the manager for thread safety. Call a manager from the Callback instead.
	 
	 @param serviceProvider The service provider from which any desired models
	 will be retrieved. This parameter must not be {@code null}.
	 @return An evaluator which gets the time derivatives of the motion of the
	 horizontal behavior, as a function of time, based on the given models.
	 @throws PropertyInvalidException There is an issue with one or more properties.
	 @see #getEvaluator(EvaluatorGroup, IServiceProvider)
	 @see EvaluatorGroup#getOptimized(Callback0)
	 @see EvaluatorGroup
	 @see EvaluatorHelper
	*/
	@Nonnull
	public final Evaluator<HorizontalBehaviorDerivatives> getEvaluator(@Nonnull final IServiceProvider serviceProvider)
	{
		// Builds the evaluator through getOptimized with a callback into the group overload.
		// Subclasses implement only that overload.
		return EvaluatorGroup.getOptimized(
			new EvaluatorGroup.Callback0<Evaluator<HorizontalBehaviorDerivatives>>()
			{
				@SuppressWarnings("synthetic-access")
				@Override
				public Evaluator<HorizontalBehaviorDerivatives> invoke(EvaluatorGroup group)
				{
					return HorizontalBehavior.this.getEvaluator(group, serviceProvider);
				}
			});
	}

	/**
	 Abstract. Gets an evaluator for this maneuver's horizontal behavior with fully
	 specified constraints. If it has already been called with the same evaluation
	 dates, the evaluator produces the same time derivatives.
	 
	 <b>Note:</b> Do not call a manager from the implementation of this method, as calling a manager
	 would lock the manager for thread safety. Call a manager from the Callback instead.
	 
	 @param group The group to be used to aggregate evaluators for this vector.
	 This parameter must not be {@code null}.
	 @param serviceProvider The service provider from which any desired models
	 will be retrieved. This parameter must not be {@code null}.
	 @return An evaluator which gets the time derivatives of the motion of the
	 horizontal behavior, as a function of time, based on the given models.
	 @throws PropertyInvalidException There is an issue with one or more properties.
	 @see EvaluatorGroup
	 @see EvaluatorHelper
	*/
	@Nonnull
	public abstract Evaluator<HorizontalBehaviorDerivatives> getEvaluator(@Nonnull EvaluatorGroup group, @Nonnull IServiceProvider serviceProvider);

	/**
	 Validates parameters for use when simulating the maneuver's horizontal behavior.
	 
	 @param group The evaluator group to which all created evaluators should be added.
	 This parameter must not be {@code null}.
	 @param serviceProvider The service provider to use to create nested models, if applicable.
	 This parameter must not be {@code null}.
	 @throws ArgumentNullException <i>group</i> is {@code null}.
	 @throws ArgumentNullException <i>serviceProvider</i> is {@code null}.
	 @throws PropertyInvalidException There is an issue with one or more properties.
	*/
	protected void validateProperties(@Nonnull EvaluatorGroup group, @Nonnull IServiceProvider serviceProvider)
	{
		// Argument checks come before property checks. A null argument is reported as such, even
		// when the properties are also invalid.
		if (group == null)
			throw new ArgumentNullException("group");
		if (serviceProvider == null)
			throw new ArgumentNullException("serviceProvider");

		// Both models are required to build an evaluator. The string names the property in the
		// exception.
		PropertyInvalidException.validateNonNull(this.getWindModel(), "WindModel");
		PropertyInvalidException.validateNonNull(this.getPerformanceModels(), "PerformanceModels");
	}
}
