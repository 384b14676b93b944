/*
 * Stand-in for the phone's Location API (JSR-179), which no served package implements. Only the members that
 * WalkMe calls are here. The criteria are kept; the replayed track meets any of them.
 */
package javax.microedition.location;

/**
 * The stored values are never read. JSR-179's Criteria also has getters.
 */
public class Criteria {
	public static final int NO_REQUIREMENT = 0;

	private boolean costAllowed = true;
	private boolean speedAndCourseRequired;
	private boolean altitudeRequired;
	private boolean addressInfoRequired;
	private int horizontalAccuracy = NO_REQUIREMENT;
	private int preferredPowerConsumption = NO_REQUIREMENT;

	public void setCostAllowed(boolean costAllowed) {
		this.costAllowed = costAllowed;
	}

	public void setSpeedAndCourseRequired(boolean speedAndCourseRequired) {
		this.speedAndCourseRequired = speedAndCourseRequired;
	}

	public void setHorizontalAccuracy(int accuracy) {
		this.horizontalAccuracy = accuracy;
	}

	public void setAltitudeRequired(boolean altitudeRequired) {
		this.altitudeRequired = altitudeRequired;
	}

	public void setAddressInfoRequired(boolean addressInfoRequired) {
		this.addressInfoRequired = addressInfoRequired;
	}

	public void setPreferredPowerConsumption(int level) {
		this.preferredPowerConsumption = level;
	}
}
