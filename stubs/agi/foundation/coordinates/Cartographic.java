// Stand-in for the absent host library, written from this project's callers; not the real library.
package agi.foundation.coordinates;

/**
 * A position given as longitude and latitude (radians) and height (metres).
 */
public final class Cartographic {
    private final double m_longitude;
    private final double m_latitude;
    private final double m_height;

    public Cartographic() {
        this(0.0, 0.0, 0.0);
    }

    public Cartographic(double longitude, double latitude, double height) {
        m_longitude = longitude;
        m_latitude = latitude;
        m_height = height;
    }

    public double getLongitude() {
        return m_longitude;
    }

    public double getLatitude() {
        return m_latitude;
    }

    public double getHeight() {
        return m_height;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof Cartographic)) {
            return false;
        }
        Cartographic that = (Cartographic) other;
        return Double.compare(m_longitude, that.m_longitude) == 0 && Double.compare(m_latitude, that.m_latitude) == 0
                && Double.compare(m_height, that.m_height) == 0;
    }

    @Override
    public int hashCode() {
        return (Double.hashCode(m_longitude) * 31 + Double.hashCode(m_latitude)) * 31 + Double.hashCode(m_height);
    }
}
