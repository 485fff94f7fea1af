package agi.foundation.aircraftpropagation;

import agi.foundation.ConstantEvaluator;
import agi.foundation.Evaluator;
import agi.foundation.EvaluatorGroup;
import agi.foundation.IServiceProvider;
import agi.foundation.Localization;
import agi.foundation.UnsupportedCaseException;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.HashCode;

import javax.annotation.Nonnull;

/**
 * Defines the behavior for maintaining the course by keeping the heading fixed.
 * 
 */
public final class MaintainCourseOrHeadingBehavior extends HorizontalBehavior {
    /**
     * Initializes a new instance of the <see cref="MaintainCourseOrHeadingBehavior"/> class.
     */
    public MaintainCourseOrHeadingBehavior() {
        // The no-argument form uses STATIC_ATMOSPHERE, the same value as the field's default from
        // getDefault.
        this(ManeuverReferenceAxes.STATIC_ATMOSPHERE);
    }

    /** 
     Initializes a new instance of the <see cref="MaintainCourseOrHeadingBehavior"/> class.
    
     @param maneuverReferenceAxes The reference axes for the maneuver.
    */
    public MaintainCourseOrHeadingBehavior(@Nonnull ManeuverReferenceAxes maneuverReferenceAxes) {
        m_maneuverReferenceAxes = maneuverReferenceAxes;
    }

    /** 
     Copy constructor.
      
     <p>This constructor creates a new instance with the same property values as
     the specified instance.</p>
     @param source The instance to copy.
     @param context An object that stores copied instances so that they
     can be looked up and re-used to avoid making duplicate copies of the same object.
    */
    private MaintainCourseOrHeadingBehavior(@Nonnull MaintainCourseOrHeadingBehavior source, @Nonnull CopyContext context) {
        // The axes value is an enum constant, so it is shared directly and needs no CopyContext
        // lookup.
        super(source, context);
        m_maneuverReferenceAxes = source.m_maneuverReferenceAxes;
    }

    public Object clone(CopyContext context) {
        return new MaintainCourseOrHeadingBehavior(this, context);
    }

    protected boolean checkForSameDefinition(HorizontalBehavior other) {
        // A null or any other HorizontalBehavior subclass becomes null here, so the result is
        // false.
        MaintainCourseOrHeadingBehavior maintainCourseOrHeadingBehavior = other instanceof MaintainCourseOrHeadingBehavior
                                                                              ? (MaintainCourseOrHeadingBehavior)other
                                                                              : null;
        return maintainCourseOrHeadingBehavior != null && areSameDefinition(m_maneuverReferenceAxes,
            maintainCourseOrHeadingBehavior.m_maneuverReferenceAxes);
    }

    protected int computeCurrentDefinitionHashCode() {
        // Hashes the same field that checkForSameDefinition compares; keep the two in step so
        // equal definitions hash alike.
        return HashCode.combine(1763962068, super.computeCurrentDefinitionHashCode(),
            getDefinitionHashCode(m_maneuverReferenceAxes));
    }

    /**
     * Gets the reference axes for the maneuver.
     */
    @Nonnull
    public final ManeuverReferenceAxes getManeuverReferenceAxes() {
        return m_maneuverReferenceAxes;
    }

    /**
     * Sets the reference axes for the maneuver.
     */
    public final void setManeuverReferenceAxes(@Nonnull ManeuverReferenceAxes value) {
        // Checked before assigning, so a frozen instance is left unchanged when this throws.
        throwIfFrozen();
        m_maneuverReferenceAxes = value;
    }

    /**
     * Gets an Evaluator to compute the derivatives for the maneuver behavior.
     * 
     * @param group An evaluator group whose lifetime is managed by a parent evaluator.
     * @param serviceProvider An object that supplies any application-specific services, such as time-varying parameters, that
     * the evaluator needs to perform its calculations. May be null.
     * @return An evaluator that computes the maneuver behavior derivatives.
     */
    public Evaluator<HorizontalBehaviorDerivatives> getEvaluator(EvaluatorGroup group, IServiceProvider serviceProvider) {
        // Argument and property checks run before the switch, so a bad group or provider fails
        // first.
        validateProperties(group, serviceProvider);

        // Both reference axes build the same constant evaluator; the throw below is reached only
        // by an enum constant with no case here.
        switch (getManeuverReferenceAxes()) {
        case STATIC_ATMOSPHERE:
        case MOVING_ATMOSPHERE:
            // The name and parameter types passed here name createEvaluator below; keep them in
            // step if that method is renamed or its parameters change.
            return group.createEvaluator(new EvaluatorGroup.Callback1<Evaluator<HorizontalBehaviorDerivatives>, IServiceProvider>(this,
                                                                                                                                "createEvaluator",
                                                                                                                                new Class[] {EvaluatorGroup.class,
                                                                                                                                             IServiceProvider.class}) {
                @Override
                public Evaluator<HorizontalBehaviorDerivatives> invoke(EvaluatorGroup innerGroup, IServiceProvider serviceProvider) {
                    return createEvaluator(innerGroup, serviceProvider);
                }
            }, serviceProvider);
        }

        throw new UnsupportedCaseException(Localization.getUnsupportedEnumerationValue());
    }

    /**
     * Creates a constant evaluator for the derivatives of this behavior.
     */
    @Nonnull
    private Evaluator<HorizontalBehaviorDerivatives> createEvaluator(@Nonnull EvaluatorGroup group, IServiceProvider serviceProvider) {
        // The only rate is zero, so the heading stays fixed in the chosen axes and the evaluator
        // returns one fixed value at every time.
        HorizontalBehaviorDerivatives derivatives = new HorizontalBehaviorDerivatives(m_maneuverReferenceAxes, 0.0);
        return new ConstantEvaluator<HorizontalBehaviorDerivatives>(group, derivatives);
    }

    @Nonnull
    private ManeuverReferenceAxes m_maneuverReferenceAxes = ManeuverReferenceAxes.getDefault();
}
