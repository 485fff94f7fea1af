/*
 * Computes an aerodynamic force vector for a fixed-wing aircraft in forward flight from nine
 * properties: angle of attack, dynamic pressure, and seven values that are read without a date.
 * The definitional object holds these properties, compares and hashes them for sameness, and
 * reports them as dependencies. They must be set before getEvaluator, which rejects any null
 * property and then has an EvaluatorGroup build the inner AerodynamicForceEvaluator with one child
 * evaluator per property. At each date that evaluator reads all inputs and checks those that must
 * be positive. It applies a linear lift model and a drag polar, then scales both coefficients by
 * dynamic pressure times reference area to produce (-drag, side, -lift).
 */
package agi.foundation.aircraftpropagation;

import agi.foundation.ComponentLibrary;
import agi.foundation.Evaluator;
import agi.foundation.EvaluatorGroup;
import agi.foundation.PropertyInvalidException;
import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.coordinates.Cartesian;
import agi.foundation.geometry.Scalar;
import agi.foundation.geometry.ScalarEvaluator;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.DefinitionalObject;
import agi.foundation.infrastructure.DependencyEnumerator;
import agi.foundation.infrastructure.EvaluatorHelper;
import agi.foundation.infrastructure.HashCode;
import agi.foundation.infrastructure.IThreadAware;
import agi.foundation.infrastructure.ValueDefinition;
import agi.foundation.infrastructure.ValueEvaluator;
import agi.foundation.time.IAvailability;
import agi.foundation.time.JulianDate;
import agi.foundation.time.TimeIntervalCollection;

import javax.annotation.Nonnull;

public final class SimpleFixedWingForwardFlightAerodynamics extends DefinitionalObject {
    /**
     * Lift grows linearly with angle of attack, so the slope must be per unit of whatever angle
     * measure the caller supplies. Example: a zero-angle coefficient of 0.2, a slope of 5.0 and an
     * angle of 0.1 give 0.2 + 0.5 = 0.7.
     */
    public static double computeLiftCoefficient(double liftCoefficientAtZeroAngleOfAttack, double liftCoefficientSlope, double angleOfAttack) {
        return liftCoefficientAtZeroAngleOfAttack + (liftCoefficientSlope * angleOfAttack);
    }

    /**
     * Sums minimum drag, induced drag CL²/(π·e·AR) and a drag index scaled by 0.0001. Nothing is
     * checked here, so a zero efficiency factor or aspect ratio yields infinity or NaN; evaluate
     * checks those inputs before calling. Example: 0.02 + 0.49/(π·0.8·8 ≈ 20.106) + 0.0001·10 ≈
     * 0.02 + 0.02437 + 0.001 = 0.04537.
     */
    public static double computeDragCoefficient(double dragCoefficientAtMinimum, double liftCoefficient, double oswaldEfficiencyFactor,
            double aspectRatio, double dragIndex) {
        return dragCoefficientAtMinimum
                + ((liftCoefficient * liftCoefficient) / (Math.PI * oswaldEfficiencyFactor * aspectRatio))
                + (0.0001 * dragIndex);
    }

    /**
     * The license check runs before anything else, and every property starts null, so getEvaluator
     * throws until all nine are set.
     */
    public SimpleFixedWingForwardFlightAerodynamics() {
        ComponentLibrary.getAircraftPropagation().validateLicense();
    }

    /**
     * Each property goes through copyContext.updateReference, so the context decides whether the
     * copy keeps the same reference or gets a substitute.
     */
    public SimpleFixedWingForwardFlightAerodynamics(@Nonnull SimpleFixedWingForwardFlightAerodynamics simpleFixedWingForwardFlightAerodynamics,
            @Nonnull CopyContext copyContext) {
        super(simpleFixedWingForwardFlightAerodynamics, copyContext);

        m_angleOfAttack = copyContext.updateReference(simpleFixedWingForwardFlightAerodynamics.m_angleOfAttack);
        m_dynamicPressure = copyContext.updateReference(simpleFixedWingForwardFlightAerodynamics.m_dynamicPressure);
        m_aspectRatio = copyContext.updateReference(simpleFixedWingForwardFlightAerodynamics.m_aspectRatio);
        m_referenceArea = copyContext.updateReference(simpleFixedWingForwardFlightAerodynamics.m_referenceArea);
        m_liftCoefficientAtZeroAngleOfAttack = copyContext.updateReference(
                simpleFixedWingForwardFlightAerodynamics.m_liftCoefficientAtZeroAngleOfAttack);
        m_liftCoefficientSlope = copyContext.updateReference(simpleFixedWingForwardFlightAerodynamics.m_liftCoefficientSlope);
        m_dragCoefficientAtMinimum = copyContext.updateReference(
                simpleFixedWingForwardFlightAerodynamics.m_dragCoefficientAtMinimum);
        m_dragIndex = copyContext.updateReference(simpleFixedWingForwardFlightAerodynamics.m_dragIndex);
        m_oswaldEfficiencyFactor = copyContext.updateReference(
                simpleFixedWingForwardFlightAerodynamics.m_oswaldEfficiencyFactor);
    }

    @Override
    public Object clone(CopyContext copyContext) {
        return new SimpleFixedWingForwardFlightAerodynamics(this, copyContext);
    }

    /**
     * Returns true only for another instance of this class whose nine properties each have the
     * same definition; the instanceof test turns any other type into null and so into false.
     */
    @Override
    protected boolean checkForSameDefinition(DefinitionalObject other) {
        SimpleFixedWingForwardFlightAerodynamics otherSimpleFixedWingForwardFlightAerodynamics = other instanceof SimpleFixedWingForwardFlightAerodynamics
                ? (SimpleFixedWingForwardFlightAerodynamics)other
                : null;
        return otherSimpleFixedWingForwardFlightAerodynamics != null && areSameDefinition(m_angleOfAttack,
                otherSimpleFixedWingForwardFlightAerodynamics.m_angleOfAttack)
                && areSameDefinition(m_dynamicPressure, otherSimpleFixedWingForwardFlightAerodynamics.m_dynamicPressure) && areSameDefinition(
                        m_aspectRatio, otherSimpleFixedWingForwardFlightAerodynamics.m_aspectRatio) && areSameDefinition(m_referenceArea,
                                otherSimpleFixedWingForwardFlightAerodynamics.m_referenceArea) && areSameDefinition(
                                        m_liftCoefficientAtZeroAngleOfAttack, otherSimpleFixedWingForwardFlightAerodynamics.m_liftCoefficientAtZeroAngleOfAttack)
                && areSameDefinition(m_liftCoefficientSlope, otherSimpleFixedWingForwardFlightAerodynamics.m_liftCoefficientSlope) && areSameDefinition(
                        m_dragCoefficientAtMinimum, otherSimpleFixedWingForwardFlightAerodynamics.m_dragCoefficientAtMinimum) && areSameDefinition(m_dragIndex,
                                otherSimpleFixedWingForwardFlightAerodynamics.m_dragIndex) && areSameDefinition(m_oswaldEfficiencyFactor,
                                        otherSimpleFixedWingForwardFlightAerodynamics.m_oswaldEfficiencyFactor);
    }

    @Override
    protected int computeCurrentDefinitionHashCode() {
        // Hashes a fixed seed, the base hash and the nine property hashes in the same order used
        // by checkForSameDefinition; a new property must be added to both, or equal definitions
        // could hash differently.
        return HashCode.combine(new int[] { 348071153, super.computeCurrentDefinitionHashCode(), DefinitionalObject.getDefinitionHashCode(m_angleOfAttack),
                DefinitionalObject.getDefinitionHashCode(m_dynamicPressure), DefinitionalObject.getDefinitionHashCode(m_aspectRatio),
                DefinitionalObject.getDefinitionHashCode(m_referenceArea), DefinitionalObject.getDefinitionHashCode(m_liftCoefficientAtZeroAngleOfAttack),
                DefinitionalObject.getDefinitionHashCode(m_liftCoefficientSlope), DefinitionalObject.getDefinitionHashCode(m_dragCoefficientAtMinimum),
                DefinitionalObject.getDefinitionHashCode(m_dragIndex), DefinitionalObject.getDefinitionHashCode(m_oswaldEfficiencyFactor) });
    }

    @Override
    public void enumerateDependencies(DependencyEnumerator enumerator) {
        // Reports every property to the enumerator so that dependency walks reach all nine
        // definitions; dynamic pressure goes through enumerateAnyObject while the others use
        // enumerate.
        super.enumerateDependencies(enumerator);
        enumerator.enumerate(m_angleOfAttack);
        enumerator.enumerateAnyObject(m_dynamicPressure);

        enumerator.enumerate(m_aspectRatio);
        enumerator.enumerate(m_referenceArea);
        enumerator.enumerate(m_liftCoefficientAtZeroAngleOfAttack);
        enumerator.enumerate(m_liftCoefficientSlope);
        enumerator.enumerate(m_dragCoefficientAtMinimum);
        enumerator.enumerate(m_dragIndex);
        enumerator.enumerate(m_oswaldEfficiencyFactor);
    }

    /**
     * Read at every evaluation date, so it is one of the two inputs that make the force vary with
     * time.
     */
    private Scalar m_angleOfAttack;

    public final Scalar getAngleOfAttack() {
        return m_angleOfAttack;
    }

    /**
     * Like every setter here, it throws once the object is frozen and does not check the value; a
     * null is caught only when getEvaluator runs.
     */
    public final void setAngleOfAttack(Scalar value) {
        throwIfFrozen();
        m_angleOfAttack = value;
    }

    /**
     * Multiplied by reference area in evaluate to turn dimensionless coefficients into forces; it
     * is read at every date and its sign is not checked.
     */
    private Scalar m_dynamicPressure;

    public final Scalar getDynamicPressure() {
        return m_dynamicPressure;
    }

    public final void setDynamicPressure(Scalar value) {
        throwIfFrozen();
        m_dynamicPressure = value;
    }

    /**
     * Must be greater than zero, but that is checked at each evaluation, not here.
     */
    private ValueDefinition<Double> m_aspectRatio;

    public final ValueDefinition<Double> getAspectRatio() {
        return m_aspectRatio;
    }

    public final void setAspectRatio(ValueDefinition<Double> value) {
        throwIfFrozen();
        m_aspectRatio = value;
    }

    /**
     * Must be greater than zero at evaluation; together with dynamic pressure it forms the force
     * multiplier.
     */
    private ValueDefinition<Double> m_referenceArea;

    public final ValueDefinition<Double> getReferenceArea() {
        return m_referenceArea;
    }

    public final void setReferenceArea(ValueDefinition<Double> value) {
        throwIfFrozen();
        m_referenceArea = value;
    }

    /**
     * Has no range check, so any sign is accepted as the lift coefficient when the angle of attack
     * is zero.
     */
    private ValueDefinition<Double> m_liftCoefficientAtZeroAngleOfAttack;

    public final ValueDefinition<Double> getLiftCoefficientAtZeroAngleOfAttack() {
        return m_liftCoefficientAtZeroAngleOfAttack;
    }

    public final void setLiftCoefficientAtZeroAngleOfAttack(ValueDefinition<Double> value) {
        throwIfFrozen();
        m_liftCoefficientAtZeroAngleOfAttack = value;
    }

    /**
     * Must be greater than zero at evaluation, so lift always rises with angle of attack.
     */
    private ValueDefinition<Double> m_liftCoefficientSlope;

    public final ValueDefinition<Double> getLiftCoefficientSlope() {
        return m_liftCoefficientSlope;
    }

    public final void setLiftCoefficientSlope(ValueDefinition<Double> value) {
        throwIfFrozen();
        m_liftCoefficientSlope = value;
    }

    /**
     * Must be greater than zero at evaluation; this is the constant term of the drag polar.
     */
    private ValueDefinition<Double> m_dragCoefficientAtMinimum;

    public final ValueDefinition<Double> getDragCoefficientAtMinimum() {
        return m_dragCoefficientAtMinimum;
    }

    public final void setDragCoefficientAtMinimum(ValueDefinition<Double> value) {
        throwIfFrozen();
        m_dragCoefficientAtMinimum = value;
    }

    /**
     * Has no range check and is scaled by 0.0001 before it is added to drag, so a negative index
     * lowers drag.
     */
    private ValueDefinition<Double> m_dragIndex;

    public final ValueDefinition<Double> getDragIndex() {
        return m_dragIndex;
    }

    public final void setDragIndex(ValueDefinition<Double> value) {
        throwIfFrozen();
        m_dragIndex = value;
    }

    /**
     * Must be greater than zero at evaluation; it divides the induced-drag term.
     */
    private ValueDefinition<Double> m_oswaldEfficiencyFactor;

    public final ValueDefinition<Double> getOswaldEfficiencyFactor() {
        return m_oswaldEfficiencyFactor;
    }

    public final void setOswaldEfficiencyFactor(ValueDefinition<Double> value) {
        throwIfFrozen();
        m_oswaldEfficiencyFactor = value;
    }

    @Nonnull
    public final Evaluator<Cartesian> getEvaluator() {
        // Lets EvaluatorGroup.getOptimized supply a group, then runs the group-taking overload
        // inside the callback and returns its result.
        return agi.foundation.EvaluatorGroup.<Evaluator<Cartesian>>getOptimized(new EvaluatorGroup.Callback0<Evaluator<Cartesian>>() {
            @Override
            public Evaluator<Cartesian> invoke(EvaluatorGroup group) {
                return getEvaluator(group);
            }
        });
    }

    @Nonnull
    public final Evaluator<Cartesian> getEvaluator(@Nonnull EvaluatorGroup group) {
        // A null group fails at once, before any property is checked.
        if (group == null) {
            throw new ArgumentNullException("group");
        }

        // All nine properties are dereferenced when the evaluator is created. The check throws
        // before the group builds anything, so the failure names the missing property.
        PropertyInvalidException.validateNonNull(getAngleOfAttack(), "AngleOfAttack");
        PropertyInvalidException.validateNonNull(getDynamicPressure(), "DynamicPressure");
        PropertyInvalidException.validateNonNull(getAspectRatio(), "AspectRatio");
        PropertyInvalidException.validateNonNull(getReferenceArea(), "ReferenceArea");
        PropertyInvalidException.validateNonNull(getLiftCoefficientAtZeroAngleOfAttack(), "LiftCoefficientAtZeroAngleOfAttack");
        PropertyInvalidException.validateNonNull(getLiftCoefficientSlope(), "LiftCoefficientSlope");
        PropertyInvalidException.validateNonNull(getDragCoefficientAtMinimum(), "DragCoefficientAtMinimum");
        PropertyInvalidException.validateNonNull(getDragIndex(), "DragIndex");
        PropertyInvalidException.validateNonNull(getOswaldEfficiencyFactor(), "OswaldEfficiencyFactor");

        // The callback carries this instance, the name of the private createEvaluator method and
        // its parameter types; if that method is renamed or its parameters change, this string and
        // array must be updated to match.
        return group.<Evaluator<Cartesian>>createEvaluator(new EvaluatorGroup.Callback0<Evaluator<Cartesian>>(this, "createEvaluator",
                new Class<?>[] { EvaluatorGroup.class }) {
            @Override
            public Evaluator<Cartesian> invoke(EvaluatorGroup group) {
                return createEvaluator(group);
            }
        });
    }

    @Nonnull
    private AerodynamicForceEvaluator createEvaluator(@Nonnull EvaluatorGroup group) {
        // Each child evaluator comes from the same group as the result, and the result takes them
        // over and closes them in dispose. The non-null checks in getEvaluator guarantee that none
        // of these getters returns null here.
        ScalarEvaluator angleOfAttackEvaluator = getAngleOfAttack().getEvaluator(group);
        ScalarEvaluator dynamicPressureEvaluator = getDynamicPressure().getEvaluator(group);
        ValueEvaluator<Double> aspectRatioEvaluator = getAspectRatio().getEvaluator(group);
        ValueEvaluator<Double> referenceAreaEvaluator = getReferenceArea().getEvaluator(group);
        ValueEvaluator<Double> liftCoefficientAtZeroAngleOfAttackEvaluator = getLiftCoefficientAtZeroAngleOfAttack().getEvaluator(group);
        ValueEvaluator<Double> liftCoefficientSlopeEvaluator = getLiftCoefficientSlope().getEvaluator(group);
        ValueEvaluator<Double> dragCoefficientAtMinimumEvaluator = getDragCoefficientAtMinimum().getEvaluator(group);
        ValueEvaluator<Double> dragIndexEvaluator = getDragIndex().getEvaluator(group);
        ValueEvaluator<Double> oswaldEfficiencyFactorEvaluator = getOswaldEfficiencyFactor().getEvaluator(group);

        return new AerodynamicForceEvaluator(group, angleOfAttackEvaluator, dynamicPressureEvaluator, aspectRatioEvaluator,
                referenceAreaEvaluator, liftCoefficientAtZeroAngleOfAttackEvaluator, liftCoefficientSlopeEvaluator, dragCoefficientAtMinimumEvaluator,
                dragIndexEvaluator, oswaldEfficiencyFactorEvaluator);
    }

    /**
     * Throws a PropertyInvalidException naming the property when the value is not above zero.
     * Because evaluate calls this at every date, a bad constant fails on the first evaluation, not
     * when the evaluator is created.
     */
    private static void validateReferenceAreaValue(double value) {
        PropertyInvalidException.validateGreaterThanZero(value, "ReferenceArea");
    }

    /**
     * Same check as above, applied to minimum drag.
     */
    private static void validateDragCoefficientAtMinimumValue(double value) {
        PropertyInvalidException.validateGreaterThanZero(value, "DragCoefficientAtMinimum");
    }

    /**
     * Same check, applied to aspect ratio, which keeps the induced-drag denominator away from
     * zero.
     */
    private static void validateAspectRatioValue(double value) {
        PropertyInvalidException.validateGreaterThanZero(value, "AspectRatio");
    }

    /**
     * Same check, applied to the Oswald factor, which is the other factor in the induced-drag
     * denominator.
     */
    private static void validateOswaldEfficiencyFactorValue(double value) {
        PropertyInvalidException.validateGreaterThanZero(value, "OswaldEfficiencyFactor");
    }

    /**
     * Same check, applied to the lift slope.
     */
    private static void validateLiftCoefficientSlopeValue(double value) {
        PropertyInvalidException.validateGreaterThanZero(value, "LiftCoefficientSlope");
    }

    /**
     * Holds one child evaluator per property and rebuilds the force from them at each requested
     * date.
     */
    private static final class AerodynamicForceEvaluator extends Evaluator<Cartesian> {
        /**
         * Ensures the children are closed at most once, even if dispose runs repeatedly.
         */
        private boolean m_isDisposed;

        public AerodynamicForceEvaluator(@Nonnull EvaluatorGroup group, @Nonnull ScalarEvaluator angleOfAttackEvaluator,
                @Nonnull ScalarEvaluator dynamicPressureEvaluator, @Nonnull ValueEvaluator<Double> aspectRatioEvaluator,
                @Nonnull ValueEvaluator<Double> referenceAreaEvaluator, @Nonnull ValueEvaluator<Double> liftCoefficientAtZeroAngleOfAttackEvaluator,
                @Nonnull ValueEvaluator<Double> liftCoefficientSlopeEvaluator, @Nonnull ValueEvaluator<Double> dragCoefficientAtMinimumEvaluator,
                @Nonnull ValueEvaluator<Double> dragIndexEvaluator, @Nonnull ValueEvaluator<Double> oswaldEfficiencyFactorEvaluator) {
            super(group);
            // Each check throws with the parameter's name, so no field can be null after
            // construction.
            if (angleOfAttackEvaluator == null) {
                throw new ArgumentNullException("angleOfAttackEvaluator");
            }

            if (dynamicPressureEvaluator == null) {
                throw new ArgumentNullException("dynamicPressureEvaluator");
            }

            if (aspectRatioEvaluator == null) {
                throw new ArgumentNullException("aspectRatioEvaluator");
            }

            if (referenceAreaEvaluator == null) {
                throw new ArgumentNullException("referenceAreaEvaluator");
            }

            if (liftCoefficientAtZeroAngleOfAttackEvaluator == null) {
                throw new ArgumentNullException("liftCoefficientAtZeroAngleOfAttackEvaluator");
            }

            if (liftCoefficientSlopeEvaluator == null) {
                throw new ArgumentNullException("liftCoefficientSlopeEvaluator");
            }

            if (dragCoefficientAtMinimumEvaluator == null) {
                throw new ArgumentNullException("dragCoefficientAtMinimumEvaluator");
            }

            if (dragIndexEvaluator == null) {
                throw new ArgumentNullException("dragIndexEvaluator");
            }

            if (oswaldEfficiencyFactorEvaluator == null) {
                throw new ArgumentNullException("oswaldEfficiencyFactorEvaluator");
            }

            m_angleOfAttackEvaluator = angleOfAttackEvaluator;
            m_dynamicPressureEvaluator = dynamicPressureEvaluator;
            m_aspectRatioEvaluator = aspectRatioEvaluator;
            m_referenceAreaEvaluator = referenceAreaEvaluator;
            m_liftCoefficientAtZeroAngleOfAttackEvaluator = liftCoefficientAtZeroAngleOfAttackEvaluator;
            m_liftCoefficientSlopeEvaluator = liftCoefficientSlopeEvaluator;
            m_dragCoefficientAtMinimumEvaluator = dragCoefficientAtMinimumEvaluator;
            m_dragIndexEvaluator = dragIndexEvaluator;
            m_oswaldEfficiencyFactorEvaluator = oswaldEfficiencyFactorEvaluator;
        }

        /**
         * Copies the child references first and then maps them through the context, so a cloned
         * evaluator can point at cloned children.
         */
        private AerodynamicForceEvaluator(@Nonnull AerodynamicForceEvaluator evaluator, @Nonnull CopyContext copyContext) {
            super(evaluator, copyContext);
            m_angleOfAttackEvaluator = evaluator.m_angleOfAttackEvaluator;
            m_dynamicPressureEvaluator = evaluator.m_dynamicPressureEvaluator;
            m_aspectRatioEvaluator = evaluator.m_aspectRatioEvaluator;
            m_referenceAreaEvaluator = evaluator.m_referenceAreaEvaluator;
            m_liftCoefficientAtZeroAngleOfAttackEvaluator = evaluator.m_liftCoefficientAtZeroAngleOfAttackEvaluator;
            m_liftCoefficientSlopeEvaluator = evaluator.m_liftCoefficientSlopeEvaluator;
            m_dragCoefficientAtMinimumEvaluator = evaluator.m_dragCoefficientAtMinimumEvaluator;
            m_dragIndexEvaluator = evaluator.m_dragIndexEvaluator;
            m_oswaldEfficiencyFactorEvaluator = evaluator.m_oswaldEfficiencyFactorEvaluator;

            updateEvaluatorReferences(copyContext);
        }

        @Override
        public void updateEvaluatorReferences(CopyContext copyContext) {
            // Replaces each child with whatever the context maps it to; all nine must be listed,
            // or a copy would keep a stale child.
            m_angleOfAttackEvaluator = copyContext.updateReference(m_angleOfAttackEvaluator);
            m_dynamicPressureEvaluator = copyContext.updateReference(m_dynamicPressureEvaluator);
            m_aspectRatioEvaluator = copyContext.updateReference(m_aspectRatioEvaluator);
            m_referenceAreaEvaluator = copyContext.updateReference(m_referenceAreaEvaluator);
            m_liftCoefficientAtZeroAngleOfAttackEvaluator = copyContext.updateReference(
                    m_liftCoefficientAtZeroAngleOfAttackEvaluator);
            m_liftCoefficientSlopeEvaluator = copyContext.updateReference(m_liftCoefficientSlopeEvaluator);
            m_dragCoefficientAtMinimumEvaluator = copyContext.updateReference(m_dragCoefficientAtMinimumEvaluator);
            m_dragIndexEvaluator = copyContext.updateReference(m_dragIndexEvaluator);
            m_oswaldEfficiencyFactorEvaluator = copyContext.updateReference(m_oswaldEfficiencyFactorEvaluator);
        }

        @Override
        public Object clone(CopyContext copyContext) {
            return new AerodynamicForceEvaluator(this, copyContext);
        }

        @Override
        protected void dispose(boolean disposing) {
            // Acts only on the first call with disposing set to true; it marks itself as disposed
            // before closing all nine children.
            if (!m_isDisposed && disposing) {
                m_isDisposed = true;
                m_angleOfAttackEvaluator.close();
                m_dynamicPressureEvaluator.close();
                m_aspectRatioEvaluator.close();
                m_referenceAreaEvaluator.close();
                m_liftCoefficientAtZeroAngleOfAttackEvaluator.close();
                m_liftCoefficientSlopeEvaluator.close();
                m_dragCoefficientAtMinimumEvaluator.close();
                m_dragIndexEvaluator.close();
                m_oswaldEfficiencyFactorEvaluator.close();
            }
        }

        @Override
        public TimeIntervalCollection getAvailabilityIntervals(TimeIntervalCollection otherTimes) {
            // Passes all nine children to the helper, so one input with limited availability
            // limits the whole force.
            return EvaluatorHelper.getAvailabilityIntervals(otherTimes, new IAvailability[] { m_angleOfAttackEvaluator, m_dynamicPressureEvaluator,
                    m_aspectRatioEvaluator, m_referenceAreaEvaluator, m_liftCoefficientAtZeroAngleOfAttackEvaluator, m_liftCoefficientSlopeEvaluator,
                    m_dragCoefficientAtMinimumEvaluator, m_dragIndexEvaluator, m_oswaldEfficiencyFactorEvaluator });
        }

        @Override
        public boolean isAvailable(@Nonnull JulianDate date) {
            // Returns true only if every child is available at the date.
            return EvaluatorHelper.allEvaluatorsAreAvailable(date, new IAvailability[] { m_angleOfAttackEvaluator, m_dynamicPressureEvaluator,
                    m_aspectRatioEvaluator, m_referenceAreaEvaluator, m_liftCoefficientAtZeroAngleOfAttackEvaluator, m_liftCoefficientSlopeEvaluator,
                    m_dragCoefficientAtMinimumEvaluator, m_dragIndexEvaluator, m_oswaldEfficiencyFactorEvaluator });
        }

        private ScalarEvaluator m_angleOfAttackEvaluator;
        private ScalarEvaluator m_dynamicPressureEvaluator;
        private ValueEvaluator<Double> m_aspectRatioEvaluator;
        private ValueEvaluator<Double> m_referenceAreaEvaluator;
        private ValueEvaluator<Double> m_liftCoefficientAtZeroAngleOfAttackEvaluator;
        private ValueEvaluator<Double> m_liftCoefficientSlopeEvaluator;
        private ValueEvaluator<Double> m_dragCoefficientAtMinimumEvaluator;
        private ValueEvaluator<Double> m_dragIndexEvaluator;
        private ValueEvaluator<Double> m_oswaldEfficiencyFactorEvaluator;

        @Override
        public boolean getIsTimeVarying() {
            // Considers only angle of attack and dynamic pressure, because the other seven are
            // evaluated in evaluate without a date.
            return EvaluatorHelper.anyEvaluatorIsTimeVarying(m_angleOfAttackEvaluator, m_dynamicPressureEvaluator);
        }

        @Override
        public boolean getIsThreadSafe() {
            // Reports thread safety only when all nine children are thread-safe.
            return EvaluatorHelper.allEvaluatorsAreThreadSafe(new IThreadAware[] { m_angleOfAttackEvaluator, m_dynamicPressureEvaluator,
                    m_aspectRatioEvaluator, m_referenceAreaEvaluator, m_liftCoefficientAtZeroAngleOfAttackEvaluator, m_liftCoefficientSlopeEvaluator,
                    m_dragCoefficientAtMinimumEvaluator, m_dragIndexEvaluator, m_oswaldEfficiencyFactorEvaluator });
        }

        @Nonnull
        @Override
        public Cartesian evaluate(@Nonnull JulianDate date) {
            // Only these two inputs take the date; the rest are read with no argument.
            double angleOfAttack = m_angleOfAttackEvaluator.evaluate(date);
            double dynamicPressure = m_dynamicPressureEvaluator.evaluate(date);
            // Not validated, in line with the missing range check on this property.
            double liftCoefficientAtZeroAngleOfAttack = m_liftCoefficientAtZeroAngleOfAttackEvaluator.evaluate();

            double liftCoefficientSlope = m_liftCoefficientSlopeEvaluator.evaluate();
            // Each checked value is tested right after it is read, so when several are bad the
            // first failure in this order is reported: slope, Oswald factor, aspect ratio, minimum
            // drag, reference area.
            validateLiftCoefficientSlopeValue(liftCoefficientSlope);

            double oswaldEfficiencyFactor = m_oswaldEfficiencyFactorEvaluator.evaluate();
            validateOswaldEfficiencyFactorValue(oswaldEfficiencyFactor);

            double aspectRatio = m_aspectRatioEvaluator.evaluate();
            validateAspectRatioValue(aspectRatio);

            double dragCoefficientAtMinimum = m_dragCoefficientAtMinimumEvaluator.evaluate();
            validateDragCoefficientAtMinimumValue(dragCoefficientAtMinimum);

            // The drag index is read without a check and may be zero or negative.
            double dragIndex = m_dragIndexEvaluator.evaluate();

            double referenceArea = m_referenceAreaEvaluator.evaluate();
            validateReferenceAreaValue(referenceArea);

            // Uses the same static formulas that callers can use on their own, so the vector
            // matches a manual computation with the same inputs.
            double liftCoefficient = SimpleFixedWingForwardFlightAerodynamics.computeLiftCoefficient(liftCoefficientAtZeroAngleOfAttack, liftCoefficientSlope,
                    angleOfAttack);
            // This model produces no side force, so the y component is always zero.
            double sideForceCoefficient = 0.0;
            double dragCoefficient = SimpleFixedWingForwardFlightAerodynamics.computeDragCoefficient(dragCoefficientAtMinimum, liftCoefficient,
                    oswaldEfficiencyFactor, aspectRatio, dragIndex);

            // Example: a dynamic pressure of 5000 and a reference area of 20 give 100000, which
            // scales every coefficient.
            double multiplier = dynamicPressure * referenceArea;

            // Drag points along -x and lift along -z. Example: with the drag of 0.04537 and lift
            // of 0.7 traced above and a multiplier of 100000, the result is x ≈ -4537 and z =
            // -70000.
            double x = -dragCoefficient * multiplier;
            double y = -sideForceCoefficient * multiplier;
            double z = -liftCoefficient * multiplier;

            return new Cartesian(x, y, z);

        }
    }
}
