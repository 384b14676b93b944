/**
 * Implements weighted averaging of past position fixes to smooth out the position output. 
 * The position, speed, altitude and course is smoothed by this technique.
 */
public final class TrackSmoother {

    /** Maximum permissible error estimate of a fix. The value 50 turns the check off. */
    private int accuracyLimit = 50;

    /** Maximum permissible speed; faster fixes lose their altitude. The value 50 turns the check off. */
    private int speedLimit = 50;

    /** The size of the history in samples; also the maximum age of a sample in seconds */
    private int windowSize;

    /** The most recent valid fixes, newest first. */
    private GpsFix[] history;

    // Filters for picking out position and elevation out of past fixes
    private WeightedFilter latitudeFilter = new WeightedFilter(this);
    /**
     * Each filter is reset and refilled from the whole history on every smooth call.
     */
    private WeightedFilter longitudeFilter = new WeightedFilter(this);
    private WeightedFilter altitudeFilter = new WeightedFilter(this);
    private WeightedFilter horizontalAccuracyFilter = new WeightedFilter(this);
    private WeightedFilter verticalAccuracyFilter = new WeightedFilter(this);
    private WeightedFilter courseFilter = new WeightedFilter(this);
    private WeightedFilter speedFilter = new WeightedFilter(this);
    
    /**
     * Create a new smoother.
     * 
     */
    public TrackSmoother(int windowSize, int accuracyLimit, int speedLimit) {
    	
    	// A negative size makes the array allocation below throw, so only 0 reaches the
    	// pass-through branch in smooth.
    	this.windowSize = windowSize;
    	this.accuracyLimit = accuracyLimit;
    	this.speedLimit = speedLimit;
    	
        // Initialize the data stores for smoothing
    	this.history = new GpsFix[this.windowSize];
    }

    /**
     * Update the smoother with a position fix, add a copy of it to the history,
     * rebuild the weighted averages from the history and apply them to the fix.
     * @param fix the latest position fix
     * @return the same object as passed in, smoothed
     */
    public final GpsFix smooth(GpsFix fix) {        		
		// A window of 0 turns smoothing off entirely.
		if (windowSize <= 0) {
			return fix;
		}
		
		// The newest fix's timestamp is the reference for ageing history, in milliseconds.
		long now = fix.getTimestamp();

        // Filter out inaccurate and useless samples
		boolean filterInvalid = (accuracyLimit != 50);
        // The check runs only when horizontal accuracy is a number, but it compares errorEstimate
        // against the limit.
        if (filterInvalid && fix.isValid() &&
        		!Float.isNaN(fix.getHorizontalAccuracy()) &&
        			fix.getErrorEstimate() > accuracyLimit) {
        	// An invalidated fix is not stored in history, yet still receives the smoothed values
        	// below.
        	fix.setValid(false);
        }        
        boolean filterTooFast = (speedLimit != 50);
        // A too-fast fix keeps its position but loses its altitude.
        if (filterTooFast && fix.getSpeed() > speedLimit) {
        	fix.setAltitude(Float.NaN);        	
        }

        // Did we get a valid sample?
        GpsFix copy = null;
        if (fix.isValid()) {
        	// A copy is kept because the fix is overwritten below. An invalid fix leaves a null in
        	// slot 0, yet the history still shifts.
        	copy = fix.copy(); // the fix itself is modified below
        }

        // Shift the history by one slot, dropping samples that are too old
        for (int i = history.length - 2; i >= 0; i--) {
        	// Walking from the end moves each sample one slot before it is overwritten; the last
        	// slot drops off.
        	GpsFix past = history[i];
            if (past != null) {
                // Samples more than windowSize seconds from now are dropped in either direction.
                // Example: window 5 drops anything over 5000 ms away.
                if (Math.abs(now - past.getTimestamp()) > (windowSize * 1000)) {
                    past = null;
                }
            }
            history[i + 1] = past;
        }

        // Put the most recent valid sample to the beginning of the buffer slot
        history[0] = copy;
                
        // Now re-build a new trend from the sample set and apply it to the fix
        latitudeFilter.reset();
        longitudeFilter.reset();
        altitudeFilter.reset();
        horizontalAccuracyFilter.reset();
        verticalAccuracyFilter.reset();
        courseFilter.reset();
        speedFilter.reset();

        for (int i = 0; i < history.length; i++) {
        	GpsFix sample = history[i];
            if (sample != null) {
                if (sample.isValid()) {

                	float accur = sample.getHorizontalAccuracy();
                	double weight;
                	// Unknown or zero accuracy counts as 100, i.e. weight 1/10000. Example:
                	// accuracy 5 gives 1/25, 400 times as heavy.
                	if (Float.isNaN(accur) || accur == 0) {
                		weight = (100 * 100);
                	} else {
                		weight = accur * accur;
                	}
                    weight = 1 / weight; // inverse of the variance
                	latitudeFilter.add(sample.getLatitude(), weight);
                	longitudeFilter.add(sample.getLongitude(), weight);
                	horizontalAccuracyFilter.add(sample.getHorizontalAccuracy(), weight);
                	courseFilter.add(sample.getCourse(), weight);
                	speedFilter.add(sample.getSpeed(), weight);

                	float vAccur = sample.getVerticalAccuracy();
                	double vWeight;
                	if (Float.isNaN(vAccur) || vAccur == 0) {
                		vWeight = (100 * 100);
                	} else {
                		vWeight = vAccur * vAccur;
                	}
                    vWeight = 1 / vWeight; // inverse of the variance
        			// Altitude is weighted by vertical accuracy, independently of the horizontal
        			// weight.
        			altitudeFilter.add(sample.getAltitude(), vWeight);
        			verticalAccuracyFilter.add(sample.getVerticalAccuracy(), vWeight);

                }
            }
        }
        
        // Apply the locations that we got
        fix.setValid(latitudeFilter.hasValue());
        // The fix is valid only if the window holds a valid sample. A field with no data keeps the
        // fix's own value.
        if (latitudeFilter.hasValue()) {
        	fix.setLatitude(latitudeFilter.value());
        }
        if (longitudeFilter.hasValue()) {
        	fix.setLongitude(longitudeFilter.value());
        }
        if (altitudeFilter.hasValue()) {
        	fix.setAltitude((float) altitudeFilter.value());
        }
        if (horizontalAccuracyFilter.hasValue()) {
        	fix.setHorizontalAccuracy((float) horizontalAccuracyFilter.value());
        }
        if (verticalAccuracyFilter.hasValue()) {
        	fix.setVerticalAccuracy((float) verticalAccuracyFilter.value());
        }
        if (courseFilter.hasValue()) {
        	fix.setCourse((float) courseFilter.value());
        }
        if (speedFilter.hasValue()) {
        	fix.setSpeed((float) speedFilter.value());
        }

        // The same object is returned, changed in place.
        return fix;
    }

}
