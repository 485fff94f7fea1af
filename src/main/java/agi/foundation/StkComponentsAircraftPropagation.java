/*
 * Holds release version strings as constants; the private constructor prevents instantiation.
 */
package agi.foundation;

public final class StkComponentsAircraftPropagation {
    public static final String Version = "21.1.408.0";
    
    public static final String DisplayVersion = "2021 r1";
    
	private StkComponentsAircraftPropagation() {
	}
}
