/*
 * Immutable value that pairs a maneuver reference axes choice with a horizontal and a vertical
 * acceleration, the result type of VerticalBehavior evaluators. It has no setters, so the
 * constructor fixes every field. Equality compares all three fields exactly, and the hash combines
 * the same three.
 */
package agi.foundation.aircraftpropagation;

import agi.foundation.compatibility.IEquatable;
import agi.foundation.compatibility.ImmutableValueType;
import agi.foundation.infrastructure.HashCode;

import javax.annotation.Nonnull;

public final class VerticalBehaviorDerivatives implements IEquatable<VerticalBehaviorDerivatives>, ImmutableValueType {

    /**
     * Leaves the default axes and both accelerations at 0.0.
     */
    public VerticalBehaviorDerivatives() {
    }

    public VerticalBehaviorDerivatives(@Nonnull ManeuverReferenceAxes maneuverReferenceAxes,
                                       double horizontalAcceleration, double verticalAcceleration) {
        m_maneuverReferenceAxes = maneuverReferenceAxes;
        m_horizontalAcceleration = horizontalAcceleration;
        m_verticalAcceleration = verticalAcceleration;
    }

    @Nonnull
    public final ManeuverReferenceAxes getManeuverReferenceAxes() {
        return m_maneuverReferenceAxes;
    }

    @Nonnull
    private ManeuverReferenceAxes m_maneuverReferenceAxes = ManeuverReferenceAxes.getDefault();

    public final double getHorizontalAcceleration() {
        return m_horizontalAcceleration;
    }

    private double m_horizontalAcceleration;

    public final double getVerticalAcceleration() {
        return m_verticalAcceleration;
    }

    private double m_verticalAcceleration;

    @Override
    public boolean equals(Object otherObject) {
        return otherObject instanceof VerticalBehaviorDerivatives && equalsType((VerticalBehaviorDerivatives) otherObject);
    }

    @Override
    public final boolean equalsType(@Nonnull VerticalBehaviorDerivatives other) {
        // Axes compare by identity, as enum constants, and accelerations with exact ==, so NaN
        // never equals itself; for example 1.0 and 1.0 + 1e-16 are equal only because that sum
        // rounds to 1.0.
        return m_maneuverReferenceAxes == other.m_maneuverReferenceAxes &&
                m_horizontalAcceleration == other.m_horizontalAcceleration &&
                m_verticalAcceleration == other.m_verticalAcceleration;
    }

    @Override
    public int hashCode() {
        // Each double contributes the hash of its bit pattern, combined with the axes' hash.
        return HashCode.combine(m_maneuverReferenceAxes.hashCode(),
                Double.hashCode(m_horizontalAcceleration),
                Double.hashCode(m_verticalAcceleration));
    }

    public static boolean equals(@Nonnull VerticalBehaviorDerivatives lhs,
                                 @Nonnull VerticalBehaviorDerivatives rhs) {
        // Both operands must be non-null: the call and the field reads throw NullPointerException
        // on null.
        return lhs.equalsType(rhs);
    }

    public static boolean notEquals(@Nonnull VerticalBehaviorDerivatives lhs,
                                    @Nonnull VerticalBehaviorDerivatives rhs) {
        // Always the negation of equals for the same two arguments.
        return !lhs.equalsType(rhs);
    }

}
