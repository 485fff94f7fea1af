// Stand-in for the absent host library, written from this project's callers; not the real library.
package agi.foundation;

/**
 * The host's licensing entry point. This stand-in holds no licence: every check refuses, and no
 * key, setting or activation path lets it pass.
 */
public final class ComponentLibrary {
    private static final Product s_aircraftPropagation = new Product("aircraft propagation");

    private ComponentLibrary() {
    }

    /**
     * Gets the licensed product for the aircraft propagation library.
     */
    public static Product getAircraftPropagation() {
        return s_aircraftPropagation;
    }

    /**
     * A product whose licence is checked before it is used.
     */
    public static class Product {
        private final String m_name;

        private Product(String name) {
            m_name = name;
        }

        /**
         * Checks that a licence for this product is activated.
         *
         * @throws IllegalStateException always: the stand-in holds no licence.
         */
        public void validateLicense() {
            throw new IllegalStateException("No licence for the " + m_name + " library is activated.");
        }
    }
}
