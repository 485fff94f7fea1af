// Stand-in for the absent host library, written from this project's callers; not the real library.
package agi.foundation.celestial;

/**
 * The central bodies of the current calculation context. The stand-in has one context, with the
 * Earth.
 */
public final class CentralBodiesFacet {
    private static final CentralBodiesFacet s_context = new CentralBodiesFacet();

    private final EarthCentralBody m_earth = new EarthCentralBody();

    private CentralBodiesFacet() {
    }

    public static CentralBodiesFacet getFromContext() {
        return s_context;
    }

    public EarthCentralBody getEarth() {
        return m_earth;
    }
}
