package agi.foundation.aircraftpropagation;

import agi.foundation.Bounds;
import agi.foundation.ConstantEvaluator;
import agi.foundation.Evaluator;
import agi.foundation.EvaluatorGroup;
import agi.foundation.IServiceProvider;
import agi.foundation.PropertyInvalidException;
import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.DefinitionalObject;
import agi.foundation.infrastructure.HashCode;

import javax.annotation.Nonnull;

/**
 * An {@link AccelerationPerformanceModel} that specifies constant limits on longitudinal, lateral, and vertical accelerations.
 */
public class SimpleAccelerationPerformanceModel extends AccelerationPerformanceModel {
    /**
     * Initializes a new instance of the {@link SimpleAccelerationPerformanceModel} class.
     */
    public SimpleAccelerationPerformanceModel() {
        // Limits are load factors in units of g. They are turned into accelerations only when an
        // evaluator is created, by multiplying by the gravitational acceleration.
        m_longitudinalLoadLimits = new Bounds(-1, 1);
        m_lateralLoadLimits = new Bounds(-1, 1);
        m_verticalLoadLimits = new Bounds(0.5f, 1.5f);
        // Standard gravity in meters per second squared.
        m_gravitationalAcceleration = 9.80665;
    }

    /**
     * Initializes a new instance of the {@link SimpleAccelerationPerformanceModel} class by copying an existing instance.
     *
     * @param instance The original instance.
     * @param context The context for the copy operation.
     */
    public SimpleAccelerationPerformanceModel(@Nonnull SimpleAccelerationPerformanceModel instance,
                                              @Nonnull CopyContext context) {
        super(instance, context);

        m_longitudinalLoadLimits = instance.m_longitudinalLoadLimits;
        m_lateralLoadLimits = instance.m_lateralLoadLimits;
        m_verticalLoadLimits = instance.m_verticalLoadLimits;
        m_gravitationalAcceleration = instance.m_gravitationalAcceleration;
    }

    /**
     * Creates a deep copy of this instance.
     *
     * @param context The context of the copy operation.
     * @return A reference to a deep copy of this instance.
     */
    public Object clone(CopyContext context) {
        return new SimpleAccelerationPerformanceModel(this, context);
    }

    @Override
    protected boolean checkForSameDefinition(AccelerationPerformanceModel other) {
        SimpleAccelerationPerformanceModel otherModel =
                other instanceof SimpleAccelerationPerformanceModel ? (SimpleAccelerationPerformanceModel) other : null;

        // The call at the end of this chain resolves to the overload that takes
        // SimpleAccelerationPerformanceModel, so a deriving class compares its own properties by
        // overriding that overload.
        return otherModel != null &&
               areSameDefinition(m_longitudinalLoadLimits, otherModel.m_longitudinalLoadLimits) &&
               areSameDefinition(m_lateralLoadLimits, otherModel.m_lateralLoadLimits) &&
               areSameDefinition(m_verticalLoadLimits, otherModel.m_verticalLoadLimits) &&
               areSameDefinition(m_gravitationalAcceleration, otherModel.m_gravitationalAcceleration) &&
               checkForSameDefinition(otherModel);
    }

    /**
     * Determines whether the current instance has the same definition as another instance. Note that this method should be
     * implemented to compare any properties introduced by a deriving class, for example,
     * {@code
     * return other != null &&
     * other.getClass() == this.getClass() &&
     * areSameDefinition(m_property1, other.m_property1) &&
     * areSameDefinition(m_property2, other.m_property2) &&
     * ...
     * }
     *
     * @param other The instance to be checked.
     * @return True if the current instance has the same definition as {@code other}; otherwise, false.
     */
    protected boolean checkForSameDefinition(SimpleAccelerationPerformanceModel other) {
        // The exact-class check means that a deriving class which does not override this method
        // never has the same definition as any instance.
        return other != null && other.getClass() == SimpleAccelerationPerformanceModel.class && getClass() == SimpleAccelerationPerformanceModel.class;
    }

    @Override
    protected int computeCurrentDefinitionHashCode() {
        return HashCode.combine(-968742371,
                                super.computeCurrentDefinitionHashCode(),
                                DefinitionalObject.getDefinitionHashCode(m_longitudinalLoadLimits),
                                DefinitionalObject.getDefinitionHashCode(m_lateralLoadLimits),
                                DefinitionalObject.getDefinitionHashCode(m_verticalLoadLimits),
                                DefinitionalObject.getDefinitionHashCode(m_gravitationalAcceleration));
    }

    /**
     * Gets longitudinal acceleration load factor limits.
     *
     * @return Longitudinal acceleration load factor limits.
     */
    @Nonnull
    public final Bounds getLongitudinalLoadLimits() {
        return m_longitudinalLoadLimits;
    }

    /**
     * Sets longitudinal acceleration load factor limits.
     *
     * @param value Longitudinal acceleration load factor limits.
     */
    public final void setLongitudinalLoadLimits(@Nonnull Bounds value) {
        // The frozen check runs before assignment, so a frozen instance is never changed by this
        // setter.
        throwIfFrozen();
        m_longitudinalLoadLimits = value;
    }

    @Nonnull
    private Bounds m_longitudinalLoadLimits = new Bounds();

    /**
     * Gets lateral acceleration load factor limits.
     *
     * @return Lateral acceleration load factor limits.
     */
    @Nonnull
    public final Bounds getLateralLoadLimits() {
        return m_lateralLoadLimits;
    }

    /**
     * Sets lateral acceleration load factor limits.
     *
     * @param value Lateral acceleration load factor limits.
     */
    public final void setLateralLoadLimits(@Nonnull Bounds value) {
        // The frozen check runs before assignment, so a frozen instance is never changed by this
        // setter.
        throwIfFrozen();
        m_lateralLoadLimits = value;
    }

    @Nonnull
    private Bounds m_lateralLoadLimits = new Bounds();

    /**
     * Gets vertical acceleration load factor limits.
     *
     * @return Vertical acceleration load factor limits.
     */
    @Nonnull
    public final Bounds getVerticalLoadLimits() {
        return m_verticalLoadLimits;
    }

    /**
     * Sets vertical acceleration load factor limits.
     *
     * @param value Vertical acceleration load factor limits.
     */
    public final void setVerticalLoadLimits(@Nonnull Bounds value) {
        // The frozen check runs before assignment, so a frozen instance is never changed by this
        // setter.
        throwIfFrozen();
        m_verticalLoadLimits = value;
    }

    @Nonnull
    private Bounds m_verticalLoadLimits = new Bounds();

    /**
     * Gets the magnitude of the gravitational vector applied in the vertical direction.
     *
     * @return The magnitude of the gravitational vector applied in the vertical direction.
     */
    public final double getGravitationalAcceleration() {
        return m_gravitationalAcceleration;
    }

    /**
     * Sets the magnitude of the gravitational vector applied in the vertical direction.
     *
     * @param value The magnitude of the gravitational vector applied in the vertical direction.
     */
    public final void setGravitationalAcceleration(double value) {
        // The frozen check runs before assignment, so a frozen instance is never changed by this
        // setter. Zero or negative values are accepted here but rejected when an evaluator is
        // requested.
        throwIfFrozen();
        m_gravitationalAcceleration = value;
    }

    private double m_gravitationalAcceleration;

    @Override
    @Nonnull
    public Evaluator<Bounds> getLongitudinalAccelerationLimitsEvaluator(@Nonnull EvaluatorGroup group,
                                                                             @Nonnull IServiceProvider serviceProvider) {
        if (group == null) {
            throw new ArgumentNullException("group");
        }

        if (serviceProvider == null) {
            throw new ArgumentNullException("serviceProvider");
        }

        // Zero or negative gravity is rejected before anything is created, because it would
        // collapse or invert every limit.
        if (getGravitationalAcceleration() <= 0) {
            throw new PropertyInvalidException("GravitationalAcceleration",
                                               PropertyInvalidException.PropertyMustBePositive);

        }

        return group.createEvaluator(new EvaluatorGroup.Callback0<Evaluator<Bounds>>(this,
                                                                                     "createLongitudinalAccelerationLimitsEvaluator",
                                                                                     EvaluatorGroup.class) {
            @Override
            public Evaluator<Bounds> invoke(EvaluatorGroup group) {
                return createLongitudinalAccelerationLimitsEvaluator(group);
            }
        });
    }

    @Nonnull
    private Evaluator<Bounds> createLongitudinalAccelerationLimitsEvaluator(@Nonnull EvaluatorGroup group) {
        // Example with the defaults: -1..1 g times 9.80665 gives -9.80665..9.80665. The values are
        // fixed when the evaluator is created, so later setter calls do not affect evaluators that
        // already exist.
        Bounds accelerationLimits =
                new Bounds(m_longitudinalLoadLimits.getLowerBound() * m_gravitationalAcceleration,
                           m_longitudinalLoadLimits.getUpperBound() * m_gravitationalAcceleration);
        return new ConstantEvaluator<Bounds>(group, accelerationLimits);
    }

    @Override
    @Nonnull
    public Evaluator<Bounds> getLateralAccelerationLimitsEvaluator(@Nonnull EvaluatorGroup group,
                                                                        @Nonnull IServiceProvider serviceProvider) {
        if (group == null) {
            throw new ArgumentNullException("group");
        }

        if (serviceProvider == null) {
            throw new ArgumentNullException("serviceProvider");
        }

        // Same gravity check as for the longitudinal limits, and for the same reason.
        if (getGravitationalAcceleration() <= 0) {
            throw new PropertyInvalidException("GravitationalAcceleration",
                                               PropertyInvalidException.PropertyMustBePositive);

        }

        return group.createEvaluator(new EvaluatorGroup.Callback0<Evaluator<Bounds>>(this,
                                                                                     "createLateralAccelerationLimitsEvaluator",
                                                                                     EvaluatorGroup.class) {
            @Override
            public Evaluator<Bounds> invoke(EvaluatorGroup group) {
                return createLateralAccelerationLimitsEvaluator(group);
            }
        });
    }

    @Nonnull
    private Evaluator<Bounds> createLateralAccelerationLimitsEvaluator(@Nonnull EvaluatorGroup group) {
        // Example with the defaults: -1..1 g gives -9.80665..9.80665. The values are fixed when
        // the evaluator is created.
        Bounds accelerationLimits =
                new Bounds(m_lateralLoadLimits.getLowerBound() * m_gravitationalAcceleration,
                           m_lateralLoadLimits.getUpperBound() * m_gravitationalAcceleration);
        return new ConstantEvaluator<Bounds>(group, accelerationLimits);
    }

    @Override
    @Nonnull
    public Evaluator<Bounds> getVerticalAccelerationLimitsEvaluator(@Nonnull EvaluatorGroup group,
                                                                         @Nonnull IServiceProvider serviceProvider) {
        if (group == null) {
            throw new ArgumentNullException("group");
        }

        if (serviceProvider == null) {
            throw new ArgumentNullException("serviceProvider");
        }

        // Same gravity check as for the longitudinal limits, and for the same reason.
        if (getGravitationalAcceleration() <= 0) {
            throw new PropertyInvalidException("GravitationalAcceleration",
                                               PropertyInvalidException.PropertyMustBePositive);

        }

        return group.createEvaluator(new EvaluatorGroup.Callback0<Evaluator<Bounds>>(this,
                                                                                     "createVerticalAccelerationLimitsEvaluator",
                                                                                     EvaluatorGroup.class) {
            @Override
            public Evaluator<Bounds> invoke(EvaluatorGroup group) {
                return createVerticalAccelerationLimitsEvaluator(group);
            }
        });
    }

    /**
     * Example with the defaults: 0.5..1.5 g gives -0.5..0.5 g after removing 1, that is
     * -4.903325..4.903325. A load factor of exactly 1 maps to zero acceleration.
     */
    @Nonnull
    private Evaluator<Bounds> createVerticalAccelerationLimitsEvaluator(@Nonnull EvaluatorGroup group) {
        // The vertical load factor includes the 1 g that balances gravity, so it is removed here.
        Bounds accelerationLimits =
                new Bounds((m_verticalLoadLimits.getLowerBound() - 1) * m_gravitationalAcceleration,
                           (m_verticalLoadLimits.getUpperBound() - 1) * m_gravitationalAcceleration);
        return new ConstantEvaluator<Bounds>(group, accelerationLimits);
    }
}
