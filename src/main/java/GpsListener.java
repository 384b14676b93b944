import java.util.Enumeration;

/**
 * Converts sequence of locations into instantaneous speed. Handles maximum thresholds, speed averaging.
 */
public final class GpsListener {
	/** Number of samples held by the end buffer. */
	private int minSize;
	
	/** Number of samples the start buffer holds beyond the end buffer. */
	private int maxSize;
	
	/**
	 * Upper limit on the speed in percent. Negative values are also restricted.
	 * Typical values are: 0 = disabled, 100 = limited at 100% slope.
	 */
	private float limit = 50;
	
	/** Speed that will be returned by calculateSpeed. NaN if it cannot be calculated. */
	private float currentSpeed;
	/** Smoothed version of above. */
	private float smoothedValue;
	/** Smoothing factor between 0 (no changes) and 1 (no smoothing). */
	private float smoothing;
	/** Minimum distance used for reliable calculations. */
	private float minDistance;
	/** Holds the most recent locations. */
	private RingBuffer startBuffer;
	/** Holds the locations pushed out of the start buffer; older ones. */
	private RingBuffer endBuffer;
	
	/** Creates a new instance. */
	public GpsListener() {
		this(10, 60, 40);
	}
	
	/**
	 * Create new speed guage with smoothing enabled of 0.1 factor.
	 * @param spaceSize Number of samples in the end buffer.
	 * @param timeSize Number of extra samples in the start buffer.
	 * @param minDistance Minimum distance in meters below which no speed is calculated.
	 */
	private GpsListener(int spaceSize, int timeSize, float minDistance) {
		this(spaceSize, timeSize, minDistance, 0.1f);
	}
	/**
	 * @param spaceMinSize Number of samples in the end buffer.
	 * @param spaceMaxSize Number of extra samples in the start buffer.
	 * @param minDistance Minimum distance in meters below which no speed is calculated.
	 * @param smoothing Smoothing factor between 0 (no changes) and 1 (no smoothing)
	 */
	private GpsListener(int spaceMinSize, int spaceMaxSize, float minDistance, float smoothing) {
		this.minSize = spaceMinSize;
		this.maxSize = spaceMaxSize;
		this.smoothing = smoothing;
		this.minDistance = minDistance;
		if (spaceMaxSize < spaceMinSize) {
			throw new IllegalArgumentException("spaceSize");
		}
		this.currentSpeed = Float.NaN;
		this.smoothedValue = 0;
		startBuffer = new RingBuffer(this, minSize + maxSize);
		endBuffer = new RingBuffer(this, minSize);
	}
	
	/**
	 * Set speed limit in percent. Negative speeds are also limited.
	 * @param value 0 = disabled, 100 = limited at 100% slope.
	 */
	public void setLimit(final float value) {
		limit = value;
	}
	
	/**
	 * Current speed.
	 * @return Instantaneous speed. NaN if it cannot be calculated.
	 */
	public float getCurrentSpeed() {
		return currentSpeed;
	}	
	
	/**
	 * Re-calculate the exponential moving average and the instantaneous speed/slope. 
	 * No checking is done as whether the location is accurate or not.
	 * @param bounds New location.
	 * @return Exponential average slope/speed.
	 */
	public final float updateSpeed(final Bounds bounds) {
		// Add new track point.
		
		Bounds lastEntry = startBuffer.push(bounds);
		
		// Second stage.
		endBuffer.push(lastEntry);
		
		// Calculate average of each stage separately.
		Enumeration startEnum = startBuffer.elements();
		Enumeration endEnum = endBuffer.elements();
		LocationAverager startAvg = new LocationAverager(this);
		LocationAverager endAvg = new LocationAverager(this); 
		
		while (endEnum.hasMoreElements()) {
			Bounds v1 = (Bounds) startEnum.nextElement();
			Bounds v2 = (Bounds) endEnum.nextElement();
			startAvg.add(v1);
			endAvg.add(v2);						
		}
		
		Bounds start = startAvg.average();
		Bounds end = endAvg.average();
		currentSpeed = Float.NaN;		
		if (start != null && end != null) {
		
			float dx = end.approximateDistance(start);
			
			// Minimum distance to catch reliable speed.
			if (dx >= minDistance) {
				
				float dy = start.getAltitude() - end.getAltitude();
				
				currentSpeed = dy / dx * 100f;
				
				// Value limiting
				if (limit != 0) {
					currentSpeed = Math.max(Math.min(currentSpeed, limit),-limit);
				}		
			}
		}
		final float value = (Float.isNaN(currentSpeed)) ? 0:currentSpeed;
		
		// Smoothing
		smoothedValue = NumberFormatter.lerp(smoothedValue, value, smoothing);

		return smoothedValue;
	}	
}
