/**
 * Keeps track of the total distance walked.
 * 
 */
public final class DistanceCalculator {
   
	/**
	 * Distance already committed; grows only when a segment reaches the threshold.
	 */
	private double totalDistance;
    private Bounds lastSample;
    
    /**
     * Straight-line distance from lastSample to the latest fix, recomputed each update rather than
     * summed, so jitter around one spot does not add up.
     */
    private float segmentDistance;

    /*Minimum distance that is added to total distance*/
    private float threshold;
    

    /**
     * Creates a DistanceCalculator with a default threshold of 5
     */
    public DistanceCalculator() {
    	this(5);
	}
	
    /**
     * Creates a DistanceCalculator with a specified threshold
     * @param threshold the distance that must be reached before distance is added to total 
     */
	public DistanceCalculator(float threshold) {
		this.threshold = threshold;
		this.reset();
	}

	/**
     * Resets internal variables.
     */
    public final void reset()
    {
        totalDistance = 0.0D;
        segmentDistance = 0.0F;
        lastSample = null;
    }

    /**
     * Gets the current distance as metres.
     */
    public final double getDistance() {
         return totalDistance + segmentDistance;
    }

    /**
     * Updates the distance walked and returns total distance.
     */
    public final double update(Bounds gps) {
      if (gps.isValid()) {
         if (lastSample != null) {
            // Fixes within 0.3 m of the anchor are ignored before the Vincenty calculation is run.
            float distanceMoved = (float) NumberFormatter.distanceMeters(
            		lastSample.getLatitude(),
            		lastSample.getLongitude(),
            		gps.getLatitude(), 
            		gps.getLongitude());
            if (distanceMoved > 0.3F) {
            	segmentDistance = lastSample.vincentyDistance(gps);
            	// With threshold 5: a fix 4 m from the anchor leaves the total unchanged but
            	// getDistance reports total + 4. A later fix 6 m away adds 6, and that fix becomes
            	// the new anchor.
            	if (segmentDistance >= threshold) {
	            	totalDistance += segmentDistance;
	            	segmentDistance = 0;
	              	lastSample = gps;
           		}
            }
         } else {
        	 lastSample = gps;
         }
      }
      return getDistance();
   }
}
