// Stand-in for the absent host library, written from this project's callers; not the real library.
package agi.foundation.coordinates;

/**
 * A vector given as an azimuth (radians, clockwise from north), a horizontal magnitude and a
 * vertical component.
 */
public final class AzimuthHorizontalVertical {
    private final double m_azimuth;
    private final double m_horizontal;
    private final double m_vertical;

    public AzimuthHorizontalVertical() {
        this(0.0, 0.0, 0.0);
    }

    public AzimuthHorizontalVertical(double azimuth, double horizontal, double vertical) {
        m_azimuth = azimuth;
        m_horizontal = horizontal;
        m_vertical = vertical;
    }

    public double getAzimuth() {
        return m_azimuth;
    }

    public double getHorizontal() {
        return m_horizontal;
    }

    public double getVertical() {
        return m_vertical;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof AzimuthHorizontalVertical)) {
            return false;
        }
        AzimuthHorizontalVertical that = (AzimuthHorizontalVertical) other;
        return Double.compare(m_azimuth, that.m_azimuth) == 0 && Double.compare(m_horizontal, that.m_horizontal) == 0
                && Double.compare(m_vertical, that.m_vertical) == 0;
    }

    @Override
    public int hashCode() {
        return (Double.hashCode(m_azimuth) * 31 + Double.hashCode(m_horizontal)) * 31 + Double.hashCode(m_vertical);
    }
}
