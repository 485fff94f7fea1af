package agi.foundation.aircraftpropagation;

import agi.foundation.ComponentLibrary;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.DefinitionalObject;
import agi.foundation.infrastructure.DependencyEnumerator;
import agi.foundation.infrastructure.HashCode;

import javax.annotation.Nonnull;

/**
 * A set of models describing the performance of the vehicle for a specific configuration, engine setting, and flight conditions.
 * 
 */
public class PerformanceModels extends DefinitionalObject {
    /**
     * Initializes a new instance of the <see cref="PerformanceModels"/> class.
     */
    public PerformanceModels() {
        ComponentLibrary.getAircraftPropagation().validateLicense();
    }

    /**
     * Copy constructor.
     * 
     * <p>
     * This constructor creates a new instance with the same property values as the specified instance.
     * </p>
     * 
     * @param source The instance to copy.
     * @param context An object that stores copied instances so that they can be looked up and reused to avoid making duplicate copies of the same
     * object.
     */
    protected PerformanceModels(@Nonnull PerformanceModels source, @Nonnull CopyContext context) {
        super(source, context);

        // updateReference lets models shared by several objects in one copy be copied once and
        // reused.
        m_acceleration = context.updateReference(source.m_acceleration);
        m_climb = context.updateReference(source.m_climb);
        m_cruise = context.updateReference(source.m_cruise);
        m_descent = context.updateReference(source.m_descent);
    }

    public Object clone(CopyContext context) {
        return new PerformanceModels(this, context);
    }

    protected boolean checkForSameDefinition(DefinitionalObject other) {
        PerformanceModels performanceModels = other instanceof PerformanceModels ? (PerformanceModels)other : null;
        // The four models are compared first; the last call has static type PerformanceModels, so
        // it calls the overload below.
        return performanceModels != null && areSameDefinition(m_acceleration, performanceModels.m_acceleration) &&
               areSameDefinition(m_climb, performanceModels.m_climb) && areSameDefinition(m_cruise, performanceModels.m_cruise) &&
               areSameDefinition(m_descent, performanceModels.m_descent) && checkForSameDefinition(performanceModels);
    }

    protected boolean checkForSameDefinition(PerformanceModels other) {
        // True only when both objects' runtime classes are exactly PerformanceModels, so
        // subclass instances compare unequal unless a subclass overrides this.
        return other != null && other.getClass() == PerformanceModels.class && getClass() == PerformanceModels.class;
    }

    protected int computeCurrentDefinitionHashCode() {
        // Hashes the same four models that checkForSameDefinition compares; keep the two in step.
        return HashCode.combine(1763962080, super.computeCurrentDefinitionHashCode(), getDefinitionHashCode(m_acceleration),
            getDefinitionHashCode(m_climb), getDefinitionHashCode(m_cruise), getDefinitionHashCode(m_descent));
    }

    /**
     * Enumerates the dependencies of this instance.
     * 
     * @param enumerator The enumerator to use.
     */
    public void enumerateDependencies(DependencyEnumerator enumerator) {
        super.enumerateDependencies(enumerator);
        enumerator.enumerate(m_acceleration);
        enumerator.enumerate(m_climb);
        enumerator.enumerate(m_cruise);
        enumerator.enumerate(m_descent);
    }

    /**
     * Gets the model that describes the acceleration performance of the vehicle.
     */
    public final AccelerationPerformanceModel getAcceleration() {
        return m_acceleration;
    }

    /**
     * Sets the model that describes the acceleration performance of the vehicle.
     * 
     * @param value The AccelerationPerformanceModel.
     */
    public final void setAcceleration(AccelerationPerformanceModel value) {
        // Checked before assigning, so a frozen instance is left unchanged; null is accepted.
        throwIfFrozen();
        m_acceleration = value;
    }

    /**
     * Gets the model that describes the climb performance of the vehicle.
     */
    public final ClimbPerformanceModel getClimb() {
        return m_climb;
    }

    /**
     * Sets the model that describes the climb performance of the vehicle.
     * 
     * @param value The ClimbPerformanceModel.
     */
    public final void setClimb(ClimbPerformanceModel value) {
        throwIfFrozen();
        m_climb = value;
    }

    /**
     * Gets the model that describes the cruise performance of the vehicle.
     */
    public final CruisePerformanceModel getCruise() {
        return m_cruise;
    }

    /**
     * Sets the model that describes the cruise performance of the vehicle.
     * 
     * @param value The CruisePerformanceModel.
     */
    public final void setCruise(CruisePerformanceModel value) {
        throwIfFrozen();
        m_cruise = value;
    }

    /**
     * Gets the model that describes the descent performance of the vehicle.
     */
    public final DescentPerformanceModel getDescent() {
        return m_descent;
    }

    /**
     * Sets the model that describes the descent performance of the vehicle.
     * 
     * @param value The DescentPerformanceModel.
     */
    public final void setDescent(DescentPerformanceModel value) {
        throwIfFrozen();
        m_descent = value;
    }

    /**
     * All four models start null, and nothing in this class requires them to be set.
     */
    private AccelerationPerformanceModel m_acceleration;
    private ClimbPerformanceModel m_climb;
    private CruisePerformanceModel m_cruise;
    private DescentPerformanceModel m_descent;
}
