package agi.foundation.aircraftpropagation;

import agi.foundation.compatibility.ICloneable;
import agi.foundation.compatibility.ValueType;
import agi.foundation.compatibility.annotations.Internal;
import agi.foundation.coordinates.Cartesian;
import agi.foundation.coordinates.Rectangular;

import javax.annotation.Nonnull;

/**
 * A matrix made of the three rows and first two columns of a rotation matrix. This matrix can be used to rotate a vector that has its z
 * component equal to zero.
 * 
 */
@Internal
@Deprecated
public final class Matrix3By2 implements ValueType, ICloneable {
    /** 
     Initializes a new instance of the <see cref="Matrix3By2"/> class.
     
    */
    public Matrix3By2() {
    }

    /** 
     Initializes a new instance of the <see cref="Matrix3By2"/> class.
     @param m11 The first row, first column.
     @param m12 The first row, second column.
     @param m21 The second row, first column.
     @param m22 The second row, second column.
     @param m31 The third row, first column.
     @param m32 The third row, second column.
    */
    public Matrix3By2(double m11, double m12, double m21, double m22, double m31, double m32) {
        this.m_11 = m11;
        this.m_12 = m12;
        this.m_21 = m21;
        this.m_22 = m22;
        this.m_31 = m31;
        this.m_32 = m32;
    }

    /**
     * Gets the m11.
     */
    public final double getM11() {
        return m_11;
    }

    /**
     * Sets the m11.
     * 
     * @param value The m11.
     */
    public final void setM11(double value) {
        this.m_11 = value;
    }

    /**
     * Gets the m12.
     */
    public final double getM12() {
        return m_12;
    }

    /**
     * Sets the m12.
     * 
     * @param value The m12.
     */
    public final void setM12(double value) {
        this.m_12 = value;
    }

    /**
     * Gets the m21.
     */
    public final double getM21() {
        return m_21;
    }

    /**
     * Sets the m21.
     * 
     * @param value The m21.
     */
    public final void setM21(double value) {
        this.m_21 = value;
    }

    /**
     * Gets the m22.
     */
    public final double getM22() {
        return m_22;
    }

    /**
     * Sets the m22.
     * 
     * @param value The m22.
     */
    public final void setM22(double value) {
        this.m_22 = value;
    }

    /**
     * Gets the m31.
     */
    public final double getM31() {
        return m_31;
    }

    /**
     * Sets the m31.
     * 
     * @param value The m31.
     */
    public final void setM31(double value) {
        this.m_31 = value;
    }

    /**
     * Gets the m32.
     */
    public final double getM32() {
        return m_32;
    }

    /**
     * Sets the m32.
     * 
     * @param value The m32.
     */
    public final void setM32(double value) {
        this.m_32 = value;
    }

    /**
     * Multiplies the matrix by the specified vector and returns the result. This matrix must be a rotation matrix for this function to return the
     * correct result.
     * 
     * <code>The z component of the vector is assumed to be zero and will be ignored during the calculation.</code>
     * 
     * @param vector The vector.
     * @return Cartesian.
     */
    @Nonnull
    public final Cartesian multiply(@Nonnull Rectangular vector) {
        // The vector's Z is never read, so only the first two matrix columns matter. Example:
        // m11=0, m12=-1, m21=1, m22=0, m31=m32=0 maps (1, 0, z) to (0, 1, 0).
        return (new Cartesian(m_11 * vector.getX() + m_12 * vector.getY(), m_21 * vector.getX() + m_22 * vector.getY(),
            m_31 * vector.getX() + m_32 * vector.getY()));
    }

    /**
     * Multiplies a matrix by the specified vector and returns the result. <b>multiply</b> assumes the matrix provided is a transformation matrix
     * that does not change the magnitude of <b>vector</b>.
     * 
     * <code>The z component of the vector is assumed to be zero and will be ignored during the calculation.</code>
     * 
     * @param matrix The matrix.
     * @param vector The vector.
     * @return Cartesian.
     */
    @Nonnull
    public static Cartesian multiply(@Nonnull Matrix3By2 matrix, @Nonnull Rectangular vector) {
        // Same result as the instance method; the matrix must not be null.
        return matrix.multiply(vector);
    }

    /**
     * Creates a copy of this matrix.
     */
    @Nonnull
    public final Matrix3By2 clone() {
        try {
            // All fields are primitive doubles, so the field-by-field copy from Object.clone
            // shares no state.
            return (Matrix3By2)super.clone();
        }
        catch (CloneNotSupportedException e) {
            // Reaching this would mean cloning was refused; it is turned into an unchecked error.
            throw new AssertionError();
        }
    }

    /**
     * Returns a value indicating whether the specified object is equal to this instance.
     * 
     * @param obj The object.
     * @return true if the specified object is equal to this instance; otherwise, false
     */
    @Override
    public boolean equals(Object obj) {

        if (obj == this) {
            return true;
        }

        if (!(obj instanceof Matrix3By2)) {
            return false;
        }

        Matrix3By2 other = (Matrix3By2)obj;
        // Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0, which agrees
        // with Double.hashCode below.
        return Double.compare(m_11, other.m_11) == 0 && Double.compare(m_12, other.m_12) == 0 && Double.compare(m_21, other.m_21) == 0 &&
               Double.compare(m_22, other.m_22) == 0 && Double.compare(m_31, other.m_31) == 0 && Double.compare(m_32, other.m_32) == 0;
    }

    /**
     * Gets the hashCode.
     * 
     * @return int representing hashCode.
     */
    @Override
    public int hashCode() {
        // Every field set by the setters is hashed; changing one after the matrix is used as a
        // hash key moves its bucket. Overflow wraps silently.
        int hashCode = 17;
        hashCode = hashCode * 31 + Double.hashCode(m_11);
        hashCode = hashCode * 31 + Double.hashCode(m_12);
        hashCode = hashCode * 31 + Double.hashCode(m_21);
        hashCode = hashCode * 31 + Double.hashCode(m_22);
        hashCode = hashCode * 31 + Double.hashCode(m_31);
        hashCode = hashCode * 31 + Double.hashCode(m_32);

        return hashCode;
    }

    /** 
     The first row, first column of the matrix.
     
    */
    private double m_11;

    /** 
     The first row, second column of the matrix.
     
    */
    private double m_12;

    /** 
     The second row, first column of the matrix.
     
    */
    private double m_21;

    /** 
     The second row, second column of the matrix.
     
    */
    private double m_22;

    /** 
     The third row, first column of the matrix.
     
    */
    private double m_31;

    /** 
     The third row, second column of the matrix.
     
    */
    private double m_32;
}
