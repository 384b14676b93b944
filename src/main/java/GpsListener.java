import java.util.Enumeration;

/**
 * Converts sequence of locations into instantaneous slope. Handles maximum thresholds, slope averaging.
 */
public final class GpsListener {
	/** Number of samples held by the end buffer. */
	private int minSize;
	
	/** Number of samples the start buffer holds beyond the end buffer. */
	private int maxSize;
	
	/**
	 * Upper limit on the slope in percent. Negative values are also restricted.
	 * Typical values are: 0 = disabled, 100 = limited at 100% slope.
	 */
	private float limit = 50;
	
	/** Slope in percent that will be returned by getCurrentSlope. NaN if it cannot be calculated. */
	private float currentSlope;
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
		// End buffer 10 samples, start buffer 10 + 60 = 70 samples, slope only over at least 40 m.
		this(10, 60, 40);
	}
	
	/**
	 * Create new slope gauge with smoothing enabled of 0.1 factor.
	 * @param spaceSize Number of samples in the end buffer.
	 * @param timeSize Number of extra samples in the start buffer.
	 * @param minDistance Minimum distance in meters below which no slope is calculated.
	 */
	private GpsListener(int spaceSize, int timeSize, float minDistance) {
		this(spaceSize, timeSize, minDistance, 0.1f);
	}
	/**
	 * @param spaceMinSize Number of samples in the end buffer.
	 * @param spaceMaxSize Number of extra samples in the start buffer.
	 * @param minDistance Minimum distance in meters below which no slope is calculated.
	 * @param smoothing Smoothing factor between 0 (no changes) and 1 (no smoothing)
	 */
	private GpsListener(int spaceMinSize, int spaceMaxSize, float minDistance, float smoothing) {
		this.minSize = spaceMinSize;
		this.maxSize = spaceMaxSize;
		this.smoothing = smoothing;
		this.minDistance = minDistance;
		// Rejects fewer extra samples than end samples; the fields are already assigned when this
		// throws.
		if (spaceMaxSize < spaceMinSize) {
			throw new IllegalArgumentException("spaceSize");
		}
		this.currentSlope = Float.NaN;
		this.smoothedValue = 0;
		// The start buffer holds both counts together, the end buffer only minSize.
		startBuffer = new RingBuffer(this, minSize + maxSize);
		endBuffer = new RingBuffer(this, minSize);
	}
	
	/**
	 * Set slope limit in percent. Negative slopes are also limited.
	 * @param value 0 = disabled, 100 = limited at 100% slope.
	 */
	public void setLimit(final float value) {
		limit = value;
	}
	
	/**
	 * Current slope.
	 * @return Instantaneous slope in percent. NaN if it cannot be calculated.
	 */
	public float getCurrentSlope() {
		return currentSlope;
	}	
	
	/**
	 * Re-calculate the exponential moving average and the instantaneous slope. 
	 * No checking is done as whether the location is accurate or not.
	 * @param bounds New location.
	 * @return Exponential average slope.
	 */
	public final float updateSlope(final Bounds bounds) {
		// Add new track point.
		
		Bounds lastEntry = startBuffer.push(bounds);
		
		// Second stage.
		endBuffer.push(lastEntry);
		
		// Calculate average of each stage separately.
		Enumeration startEnum = startBuffer.elements();
		// Whatever startBuffer.push returns is pushed into the end buffer, chaining the two
		// stages.
		Enumeration endEnum = endBuffer.elements();
		LocationAverager startAvg = new LocationAverager(this);
		LocationAverager endAvg = new LocationAverager(this); 
		
		// Both enumerations advance together and stop when the end buffer runs out, so both
		// averages use the same number of samples.
		while (endEnum.hasMoreElements()) {
			Bounds v1 = (Bounds) startEnum.nextElement();
			Bounds v2 = (Bounds) endEnum.nextElement();
			startAvg.add(v1);
			endAvg.add(v2);						
		}
		
		Bounds start = startAvg.average();
		Bounds end = endAvg.average();
		currentSlope = Float.NaN;		
		// Either average may be null; the slope then stays NaN.
		if (start != null && end != null) {
		
			float dx = end.approximateDistance(start);
			
			// Minimum distance to catch reliable slope.
			if (dx >= minDistance) {
				
				// Start holds the newer samples, so climbing gives a positive slope. Example: 4 m
				// over 40 m is 10%. An unknown altitude makes it NaN.
				float dy = start.getAltitude() - end.getAltitude();
				
				currentSlope = dy / dx * 100f;
				
				// Value limiting
				if (limit != 0) {
					// Clamps to -limit..limit; with the default 50, a computed 80% becomes 50%.
					currentSlope = Math.max(Math.min(currentSlope, limit),-limit);
				}		
			}
		}
		// No slope counts as 0, so the smoothed value decays toward 0 while none is available.
		final float value = (Float.isNaN(currentSlope)) ? 0:currentSlope;
		
		// Smoothing
		smoothedValue = NumberFormatter.lerp(smoothedValue, value, smoothing);

		// Example: smoothing 0.1, previous 0 and new 10 give 1.
		return smoothedValue;
	}	
}
