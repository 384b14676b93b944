/**
 * Settings used for connecting to a GPS: update interval, timeout and maximum age of a position, the receiver
 * device, and the quality of service asked from the phone's location service.
 */
public final class DisplayConfig {
	/** Bluetooth GPS receiver, or <code>null</code> for the internal GPS. */
	private final SavedDevice target;

	/**
	 * Create the GPS settings for a receiver.
	 * 
	 * @param target
	 *            Bluetooth GPS receiver, or <code>null</code> for the internal GPS
	 */
	public DisplayConfig(final SavedDevice target) {
		// A null target is kept as is, so getTarget returns null and the internal GPS is used.
		this.target = target;
	}

	/**
	 * Get the time between position updates.
	 * 
	 * @return interval in seconds
	 */
	public final int getInterval() {
		// Fixed at one second whatever the receiver; the target is not consulted.
		return 1;
	}

	/**
	 * Get the time to wait for a position.
	 * 
	 * @return timeout in seconds, -1 for the default
	 */
	public final int getTimeout() {
		// -1 is not a number of seconds: it leaves the timeout to the location service's default.
		return -1;
	}

	/**
	 * Get the time a position may be used for.
	 * 
	 * @return maximum age in seconds, -1 for the default
	 */
	public final int getMaxAge() {
		// As with the timeout, -1 leaves the maximum age to the location service's default.
		return -1;
	}

	/**
	 * Get the Bluetooth GPS receiver.
	 * 
	 * @return receiver, or <code>null</code> for the internal GPS
	 */
	public final SavedDevice getTarget() {
		return target;
	}

	/**
	 * If speed and course are required from the location service.
	 * 
	 * @return <code>true</code>, the walk screen shows speed and heading
	 */
	public final boolean isSpeedAndCourseRequired() {
		return true;
	}

	/**
	 * Get the horizontal accuracy required from the location service.
	 * 
	 * @return accuracy in metres
	 */
	public final int getHorizontalAccuracy() {
		return 50;
	}

	/**
	 * If the altitude is required from the location service.
	 * 
	 * @return <code>true</code>, the slope is computed from the altitude
	 */
	public final boolean isAltitudeRequired() {
		return true;
	}

	/**
	 * Get the preferred power consumption of the location service.
	 * 
	 * @return medium power usage (<code>Criteria.POWER_USAGE_MEDIUM</code>)
	 */
	public final int getPreferredPowerConsumption() {
		// A literal rather than the constant; it must stay equal to Criteria.POWER_USAGE_MEDIUM.
		return 2;
	}
}
