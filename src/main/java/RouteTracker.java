import java.util.Vector;

public final class RouteTracker {
    public Vec3 lastCoordinate;
    public float maxX;
    public float maxY;
    public float minX;
    public float minY;
    public double routeLength;
    public double duration;
    public float steps;
    /**
     * The calories burnt in kcal: the calorie rate integrated over time.
     */
    public float calories;
    public Route route = new Route();
    public Vector segments = new Vector(512);
    
    public GpsFix fastestFix;
    public GpsFix slowestFix;
    public GpsFix highestFix;
    public GpsFix lowestFix;
    private int minSeparation;  // The minimum distance in metres between
    // segments.
    private int lastPointCount = 0;
    
    public RouteTracker(int minSeparation) {
		super();
		this.minSeparation = minSeparation;
		// The bounds start as a box from -1 to 1, so the extent is never zero-sized and always
		// contains the origin.
		minX = -1;
		minY = -1;
		maxX = 1;
		maxY = 1;
	}
    
    /**
     * Appends a point to the route and updates road segments.
     */
    final IndexedPoint track(final GpsFix p, final double intervalSeconds, final float caloriesPerHour, final float stepLength) {
        final IndexedPoint ix = route.addFix(p);
        
        routeLength = route.length();
        duration += intervalSeconds;
        if (intervalSeconds > 0D && caloriesPerHour > 0.0F) {
            // Rate per hour times seconds. Example: 360 kcal/h over 10 s adds 1 kcal.
            calories += caloriesPerHour / 3600.0F * intervalSeconds;
        }

        if (stepLength > 0.0F) {
        	// Estimated from route length. Example: 1500 m / 0.75 m gives 2000 steps.
        	steps = (float) (routeLength / stepLength);
        }

        if (ix != null) {
            // addFix may return a point without adding one. Segments and extreme fixes are only
            // updated when the count changed.
            final boolean change = route.pointCount() != lastPointCount;
            final Vec3 location = ix.point;
            if (change) {
                // Add a new road segment
                if (segments.size() == 0) {
                    segments.addElement(location);
                } else {
                    final float distance = ((Vec3) segments.lastElement()).distanceTo(location); // distance  in  m
                    float minDistance = minSeparation;

                    // Short routes use finer segments. With minSeparation 60 (integer division):
                    // under 200 m needs 10 m, under 500 m needs 20 m, and otherwise 60 m.
                    if (routeLength < 200D) {
                        minDistance = minSeparation / 6;
                    } else if (routeLength < 500D) {
                        minDistance = minSeparation / 3;
                    }

                    if (distance > minDistance) {
                        segments.addElement(location);
                    }
                }
            }

            lastCoordinate = location;

            if (minX > location.x) {
                minX = location.x;
            }

            if (minY > location.y) {
                minY = location.y;
            }

            if (maxX < location.x) {
                maxX = location.x;
            }

            if (maxY < location.y) {
                maxY = location.y;
            }

            lastPointCount = route.pointCount();
            
            if (change) {
                if (fastestFix == null || fastestFix.getSpeed() < p.getSpeed()) {
                	fastestFix = p;
                }
                
                // Zero speed is never taken as the slowest fix.
                if (slowestFix == null || (slowestFix.getSpeed() > p.getSpeed() && p.getSpeed() > 0)) {
                	slowestFix = p;
	            }

	            // Fixes without altitude (NaN) never become highest or lowest.
	            if (!Float.isNaN(p.getAltitude())) {
	                if (highestFix == null || highestFix.getAltitude() < p.getAltitude()) {
	                	highestFix = p;
	                }
	
	                if (lowestFix == null || lowestFix.getAltitude() > p.getAltitude()) {
	                	lowestFix = p;
	                }
	            }
            }
        }

        return ix;
    }

	/**
	 * Formats the speed of a fix as either metric or imperial units.
	 * 
	 * @param position
	 *            the fix whose speed to format.
	 * @return the speed in a human readable format, "34 km/h" or "21 mph"
	 */
	static String formatSpeed(GpsFix position) {
		// m/s × 3.6 gives km/h. The mph value uses 0.62137 miles per km.
		float speedKph = position.getSpeed() * 3.6F;
		String result;
	
		if (Settings.isMetric()) {
			result = NumberFormatter.format(speedKph, 1) + " km/h";
		} else {
			result = NumberFormatter.format(speedKph * 0.62137F, 1) + " mph";
		}
	
		return result;
	}

	/**
	 * Gets a formatted distance for the last track. Uses km or miles
	 * depending on the application settings.
	 * 
	 * @param route
	 *            the route to get the distance of.
	 * @return the formatted distance
	 */
	static String formatDistance(Route route) {
		double distanceKms = route.length() / 1000.0D;
		
		if (Settings.isMetric()) {
			return NumberFormatter.format(distanceKms, 2) + " km";
		} else {
			//Convert to miles
			return NumberFormatter.format(distanceKms * 0.6213700175285339D, 2) + " ml";
		}
	}

	static String formatAltitude(GpsFix position) {
		return NumberFormatter.format(position.getAltitude(), 0) + " m";
	}
}
