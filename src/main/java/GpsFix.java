/**
 * GPS position fix.
 * 
 */
public final class GpsFix {
	/** Latitude of control point. */
	private double latitude;

	/** Longitude of control point. */
	private double longitude;

	/** Altitude of control point. */
	private float altitude = Float.NaN;

	/** Walking course beared by user. */
	private float course = Float.NaN;

	/** Average speed of user. */
	private float speed = Float.NaN;

	/** Source of positioning. */
	private String source = null;

	/** Time/date when location was updated. */
	private long timestamp = 0;

	/** If all elements of data are valid. */
	private boolean valid = false;

	/** Estimated horizontal accuracy of location control point. */
	private float horizontalAccuracy = Float.NaN;

	/** Estimated vertical accuracy of location control point. */
	private float verticalAccuracy = Float.NaN;

	/* An instance is created when the class is loaded */
	static {
		new GpsFix();
	}

	/**
	 * Create GPS fix with no coordinate yet.
	 */
	public GpsFix() {
		super();

		// A fresh fix is stamped with the current time even though it has no coordinate yet.
		timestamp = System.currentTimeMillis();
	}

	/**
	 * Initialize from control point. This creates a new timestamp.
	 * 
	 * @param bounds
	 *            control point to copy
	 */
	public GpsFix(final Bounds bounds) {
		super();

		// Latitude and longitude go through the setters, so an out-of-range control point throws
		// here. Altitude is copied as is, and course, speed and accuracies stay NaN.
		timestamp = System.currentTimeMillis();
		setLatitude(bounds.getLatitude());
		setLongitude(bounds.getLongitude());
		altitude = bounds.getAltitude();
		valid = bounds.isValid();
	}

	/**
	 * Create empty GPS fix object.
	 */
	public static GpsFix create() {
		return new GpsFix();
	}

	/**
	 * Get location control point from GPS fix.
	 * 
	 * @return control point, or an empty control point if not valid
	 */
	public final Bounds toGpsLocation() {
		// An invalid fix yields an empty control point instead of its last coordinates.
		if (valid) {
			return new Bounds(latitude, longitude, altitude);
		} else {
			return new Bounds();
		}
	}

	/**
	 * Get latitude of this GPS location. The resulting latitude is given in degrees. Positive values are north of the
	 * Equator and negative values are south of the Equator.
	 * 
	 * @return latitude coordinate in decimal degrees
	 */
	public final double getLatitude() {
		return latitude;
	}

	/**
	 * Set latitude of this GPS location.
	 * 
	 * @param latitude
	 *            latitude coordinate in decimal degrees, positive values are north of the Equator
	 * 
	 * @exception IllegalArgumentException
	 *                if <code>latitude</code> is outside the range <code>-90 <= latitude <= 90</code>
	 */
	public final void setLatitude(final double latitude) {
		// Both poles pass: -90 and 90 are accepted.
		if (latitude < -90 || latitude > 90) {
			throw new IllegalArgumentException();
		}

		this.latitude = latitude;
	}

	/**
	 * Get longitude of this GPS location. The resulting longitude is given in degrees. Positive values are east of the
	 * Prime Meridian and negative values are west of it.
	 * 
	 * @return longitude coordinate in decimal degrees
	 */
	public final double getLongitude() {
		return longitude;
	}

	/**
	 * Set longitude of this GPS location.
	 * 
	 * @param longitude
	 *            longitude coordinate of the location in decimal format, positive values are east of the Prime Meridian
	 * 
	 * @exception IllegalArgumentException
	 *                if <code>longitude</code> is outside the range <code>-180 <= longitude < 180</code>
	 */
	public final void setLongitude(final double longitude) {
		// Half-open range: -180 passes but 180 throws, so the antimeridian must be given as -180.
		if (longitude < -180 || longitude >= 180) {
			throw new IllegalArgumentException();
		}

		this.longitude = longitude;
	}

	/**
	 * Get the altitude of this GPS location.
	 * 
	 * @return altitude in meters
	 */
	public final float getAltitude() {
		return altitude;
	}

	/**
	 * Set the altitude of this GPS location.
	 * 
	 * @param altitude
	 *            altitude in meters
	 */
	public final void setAltitude(final float altitude) {
		// Not checked. NaN marks an unknown altitude.
		this.altitude = altitude;
	}

	/**
	 * Get the estimated horizontal accuracy of this GPS location.
	 * 
	 * @return horizontal accuracy in meters
	 */
	public final float getHorizontalAccuracy() {
		return horizontalAccuracy;
	}

	/**
	 * Set the estimated horizontal accuracy of this GPS location.
	 * 
	 * @param horizontalAccuracy
	 *            horizontal accuracy in meters
	 * 
	 * @exception IllegalArgumentException
	 *                if <code>horizontalAccuracy</code> is less than 0
	 */
	public final void setHorizontalAccuracy(final float horizontalAccuracy) {
		// Zero is accepted. NaN also passes, since every comparison with NaN is false, so it can
		// reset the value to unknown.
		if (horizontalAccuracy < 0) {
			throw new IllegalArgumentException();
		}

		this.horizontalAccuracy = horizontalAccuracy;
	}

	/**
	 * Get the estimated vertical accuracy of this GPS location.
	 * 
	 * @return vertical accuracy in meters, or <code>NaN</code> if no value provided
	 */
	public final float getVerticalAccuracy() {
		return verticalAccuracy;
	}

	/**
	 * Set the estimated vertical accuracy of this GPS location.
	 * 
	 * @param verticalAccuracy
	 *            vertical accuracy in meters
	 * 
	 * @exception IllegalArgumentException
	 *                if <code>verticalAccuracy</code> is less than 0
	 */
	public final void setVerticalAccuracy(final float verticalAccuracy) {
		// As with horizontal accuracy, zero and NaN both pass.
		if (verticalAccuracy < 0) {
			throw new IllegalArgumentException();
		}

		this.verticalAccuracy = verticalAccuracy;
	}

	/**
	 * Get the course of movement of this GPS location. A course of <code>NaN</code> indicates that no course is
	 * provided.
	 * 
	 * @return course in degrees [0,360), or <code>NaN</code> if no course given.
	 */
	public final float getCourse() {
		return course;
	}

	/**
	 * Set the course of movement of this GPS location.
	 * 
	 * @param course
	 *            course in degrees [0,360)
	 * 
	 * @exception IllegalArgumentException
	 *                if <code>course</code> is outside <code>[0, 360)</code> range
	 */
	public final void setCourse(final float course) {
		// 360 must be given as 0. NaN passes and marks the course as unknown again.
		if (course < 0 || course >= 360) {
			throw new IllegalArgumentException();
		}

		this.course = course;
	}

	/**
	 * Get the source of this GPS location.
	 * 
	 * @return source of GPS location
	 */
	public final String getSource() {
		return source;
	}

	/**
	 * Set the source of this GPS location.
	 * 
	 * @param source
	 *            source of GPS location
	 */
	public final void setSource(String source) {
		this.source = source;
	}

	/**
	 * Get the speed of this GPS location. A <code>NaN</code> value indicates that no speed is provided.
	 * 
	 * @return speed, or <code>NaN</code> if unknown
	 */
	public final float getSpeed() {
		return speed;
	}

	/**
	 * Set the speed of this GPS location.
	 * 
	 * @param speed
	 *            speed
	 * 
	 * @exception IllegalArgumentException
	 *                if <code>speed</code> is less than 0
	 */
	public final void setSpeed(final float speed) {
		// Zero and NaN pass. NaN marks the speed as unknown.
		if (speed < 0) {
			throw new IllegalArgumentException();
		}

		this.speed = speed;
	}

	/**
	 * Get the time/date of creation of this GPS location in milliseconds since midnight January 1, 1970 UTC.
	 * 
	 * @return time/date of creation
	 */
	public final long getTimestamp() {
		return timestamp;
	}

	/**
	 * Set the time/date of creation of this GPS location.
	 * 
	 * @param timestamp
	 *            Unix timestamp in milliseconds
	 */
	public final void setTimestamp(final long timestamp) {
		// Not checked, so any value is kept.
		this.timestamp = timestamp;
	}

	/**
	 * If the GPS location represents a valid latitude and longitude coordinate.
	 * 
	 * @return <code>true</code> if location is valid
	 */
	public final boolean isValid() {
		return valid;
	}

	/**
	 * Set the GPS location represents a valid latitude and longitude coordinate.
	 * 
	 * @param valid
	 *            <code>true</code> if location is valid
	 */
	public final void setValid(final boolean valid) {
		this.valid = valid;
	}

	/**
	 * Create a copy of a GPS fix. The timestamp is preserved in this copy.
	 * 
	 * @return copy of GPS fix object
	 */
	public final GpsFix copy() {
		GpsFix copy;

		// The constructor stamps a new time, which is overwritten below to keep the original
		// timestamp.
		copy = new GpsFix();
		copy.latitude = latitude;
		copy.longitude = longitude;
		copy.altitude = altitude;
		copy.course = course;
		copy.speed = speed;
		copy.source = source;
		copy.timestamp = timestamp;
		copy.valid = valid;
		copy.horizontalAccuracy = horizontalAccuracy;
		copy.verticalAccuracy = verticalAccuracy;

		return copy;
	}

	/**
	 * Get string representation of control point location.
	 * 
	 * @return fix description
	 */
	public final String toString() {
		StringBuffer result;

		// An invalid fix shows only its timestamp.
		if (!valid) {
			return new StringBuffer().append("Invalid: ").append(Long.toString(timestamp)).toString();
		}
		result = new StringBuffer().append("Valid: ").append(Long.toString(timestamp));
		result.append(" (").append(Bounds.formatCoordinate(latitude, 1));
		result.append(", ").append(Bounds.formatCoordinate(longitude, 1));
		// Only altitude is tested for NaN here. The other fields go to NumberFormatter unchanged.
		result.append(", ").append(Float.isNaN(altitude) ? "NaN" : NumberFormatter.format(altitude, 1));
		result.append(") accu[").append(NumberFormatter.format(horizontalAccuracy, 1));
		result.append(", ").append(NumberFormatter.format(verticalAccuracy, 1));
		result.append("] speed:").append(NumberFormatter.format(speed, 1));
		result.append(", dir:").append(NumberFormatter.format(course, 1));

		return result.toString();
	}

	/**
	 * Estimate of the horizontal error in units of dilution of precision.
	 * 
	 * @return error estimate, 50 if the accuracy is unknown
	 */
	public final float getErrorEstimate() {
		return NumberFormatter.toScore(horizontalAccuracy);
	}

	/**
	 * Approximate horizontal accuracy of control point for quick usage. When the accuracy is not available this will
	 * return a predefined value.
	 * 
	 * @return estimated horizontal accuracy in meters
	 */
	public final float horizontalAccuracyOrDefault() {
		// With no accuracy set, 50 meters is assumed; otherwise the value is rounded.
		if (Float.isNaN(horizontalAccuracy)) {
			return 50;
		} else {
			return NumberFormatter.round(horizontalAccuracy);
		}
	}

	/**
	 * Approximate vertical accuracy of control point for quick usage. When the accuracy is not available this will
	 * return a predefined value.
	 * 
	 * @return estimated vertical accuracy in meters
	 */
	public final float verticalAccuracyOrDefault() {
		// Same fallback of 50 meters as the horizontal accuracy.
		if (Float.isNaN(verticalAccuracy)) {
			return 50;
		} else {
			return NumberFormatter.round(verticalAccuracy);
		}
	}
}
