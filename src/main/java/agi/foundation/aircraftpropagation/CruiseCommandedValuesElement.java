package agi.foundation.aircraftpropagation;

import agi.foundation.compatibility.Enumeration;

import javax.annotation.Nonnull;

/** 
 Indicates an element of a {@link CruiseCommandedValues} structure, often for use
 with {@link CruisePerformanceModel#getScalarElement(CruiseCommandedValuesElement)}. 
 
*/
public enum CruiseCommandedValuesElement implements Enumeration
{
	/** 
	 Indicates a commanded value for airspeed, in meters per second. 
	 
	*/
	AIRSPEED(0),
	
	/** 
	 Indicates a commanded value for fuel flow rate, in kilograms per second. 
	 
	*/
	FUEL_FLOW_RATE(1);

	/**
	 * Stable integer code for each constant; getFromValue maps it back, so the two must stay in
	 * step when constants are added.
	 */
	private final int value;

	CruiseCommandedValuesElement(int value)
	{
		this.value = value;
	}

	@Override
	public int getValue() { return this.value; }

	@Nonnull
	public static CruiseCommandedValuesElement getFromValue(int value)
	{	
		// Inverse of getValue.
		switch (value)
		{
			case 0:
				return AIRSPEED;
			case 1:
				return FUEL_FLOW_RATE;
			default:
				// Codes other than 0 and 1 have no constant and are rejected.
				throw new IllegalArgumentException("Undefined enum value.");
		}
	}

	/**
	 * AIRSPEED, whose code is 0.
	 */
	@Nonnull
	public static CruiseCommandedValuesElement getDefault() { return AIRSPEED; } 
}
