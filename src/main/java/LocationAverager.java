/**
 * Averager for evaluating current GPS location.
 */
final class LocationAverager {
	/** Total latitude. */
	private double sumLatitude;

	/** Total longitude. */
	private double sumLongitude;

	/** Total altitude. */
	private double sumAltitude;

	/** Number of entries. */
	private int count;

	/**
	 * Initialize a new location averager.
	 * 
	 * @param gpsListener
	 *            owning GPS listener (not used)
	 */
	public LocationAverager(final GpsListener gpsListener) {
		super();
	}

	/**
	 * Add value to current summary.
	 * 
	 * @param location
	 *            control point to process
	 */
	public final void add(final Bounds location) {
		// Fixes without altitude are skipped entirely, so all three sums share one count.
		if (location == null || !location.isValid() || Float.isNaN(location.getAltitude())) {
			return;
		}
		/* Calculate average */
		sumLatitude += location.getLatitude();
		sumLongitude += location.getLongitude();
		sumAltitude += location.getAltitude();

		count++;
	}

	/**
	 * Evaluate average location.
	 * 
	 * @return control point for average location, <code>null</code> if no values was added
	 */
	public final Bounds average() {
		// Null rather than a zero location when nothing valid was added, which also avoids
		// dividing by zero.
		if (count == 0) {
			return null;
		} else {
			// Plain arithmetic mean. Example: latitudes 10 and 20 give 15.
			return new Bounds(sumLatitude / count, sumLongitude / count, (float) (sumAltitude / count));
		}
	}
}
