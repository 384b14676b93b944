/**
 * A single coordinate (trackpoint).
 */
public final class Bounds {
	/** Latitude in degrees, 0 = equator. -90..90. */
	private double latitude;
	/** Longitude in degrees. -180..180. */
	private double longitude;
	/** Altitude from WGS84 ellipsoid. In meters. */
	private float altitude = Float.NaN;

	
	/**
	 * Latitude and longitude stay 0 and altitude NaN, so isValid reports false until both
	 * coordinates are set to non-zero values.
	 */
	public Bounds()  {
	}
	
	/**
	 * Create a new coordinate.
	 * @param latitude Latitude in decimal degrees.
	 * @param longitude Longitude in decimal degrees.
	 * @param altitude Elevation in meters with respects to WGS84 ellipsoid. May be set to NaN to indicate that altitude is not known.
	 */
	public Bounds(final double latitude, final double longitude, final float altitude) {
		// Both setters range-check and throw IllegalArgumentException; altitude is stored
		// unchecked, so NaN can mark it unknown.
		this.setLatitude(latitude);
		this.setLongitude(longitude);
		this.altitude = altitude;
	}
	/** Returns distance in meters between two points using the Vincenty formula.
	 */
	public final float vincentyDistance(final Bounds other) {
		
	    // a        = Ellipsoidal Semi Major Axis
	    final double a = 6378137;
	    // b        = Ellipsoidal Semi Minor Axis
	    final double b = 6356752.3142;
	    // f        = Ellipsoidal flattening ratio
	    final double f = 0.00335281066474748;
	    // Equals 1 - f; the reduced latitude U satisfies tan U = (1 - f) * tan(latitude).
	    final double oneMinusF = 0.9966471893352525;
	    // Terms of C = f/16 * cosSqrAlpha * (4 + f * (4 - 3 * cosSqrAlpha)).
	    final double cLinear = 0.0008410130010252813;
	    final double cQuadratic = 2.107751128808332e-06;
	    double e = 1e-9; // result tolerance 
	    double L = Math.abs(Math.toRadians(longitude) - Math.toRadians(other.longitude));
	    double Lambda = L;
	    
	    double U1 = NumberFormatter.arctan(oneMinusF * Math.tan(Math.toRadians(latitude)));
	    double U2 = NumberFormatter.arctan(oneMinusF * Math.tan(Math.toRadians(other.latitude)));
	    double cosU1 = Math.cos(U1);
	    double cosU2 = Math.cos(U2);
	    double sinU1 = Math.sin(U1);
	    double sinU2 = Math.sin(U2);
	    // Starting at 2 pi forces the first pass, since L stays below 2 pi for valid longitudes.
	    double lambdaP = Math.PI * 2;
	    double cos2SigmaM = Double.NaN;
	    // 2 * cos2SigmaM^2
	    double cos2SigmaMSq2 = Double.NaN;
	    double sinSigma = Double.NaN;
	    double sinSqrSigma = Double.NaN;
	    double cosSqrAlpha = Double.NaN;
	    double cosSigma = Double.NaN;
	    double Sigma = Double.NaN;

	    int iterations = 0;
	    // At most 10 passes; if Lambda has not settled within 1e-9, the last values are used.
	    while (iterations < 10 && Math.abs(Lambda - lambdaP) > e) {
	        lambdaP = Lambda;
	        
	        double sinLambda = Math.sin(Lambda);
	        double cosLambda = Math.cos(Lambda);

	        double X = (cosU2 * sinLambda);
	        double Y = (cosU1 * sinU2) - (sinU1 * cosU2 * cosLambda);

	        sinSqrSigma = X * X + Y * Y;

	        // Coincident points end here, before sinSigma becomes a divisor.
	        if (sinSqrSigma == 0) return 0; // this is a single point, no distance.

	        sinSigma = Math.sqrt(sinSqrSigma);
	        cosSigma = sinU1 * sinU2 + cosU1 * cosU2 * cosLambda;
	        Sigma = NumberFormatter.atan2(sinSigma, cosSigma);

	        double sinAlpha = cosU1 * cosU2 * sinLambda / sinSigma;
	        double sinAlpha2 = sinAlpha * sinAlpha;
	        cosSqrAlpha = 1 - sinAlpha2;
	        cos2SigmaM = cosSigma - sinU1 * sinU2 * 2 / cosSqrAlpha;
	        // NaN arises when cosSqrAlpha and sinU1 * sinU2 are both zero, for example two points
	        // on the equator; the result is then the longitude arc times a 6378135 m radius.
	        if (Double.isNaN(cos2SigmaM)) {
	        	return (float)(Lambda * 6378135);
	        }
	        // Expanded form: cLinear = f/4 + f^2/4 and cQuadratic = 3f^2/16.
	        double C = cosSqrAlpha * (cLinear - cQuadratic * cosSqrAlpha);
	        cos2SigmaMSq2 = 2 * (cos2SigmaM * cos2SigmaM);
	        
	        Lambda = L + (1 - C) * f * Math.sqrt(sinAlpha2) * (Sigma + C * sinSigma * (cos2SigmaM + C * cosSigma * (cos2SigmaMSq2 - 1)));
	        iterations++;
	    }

	    final double aSq = a * a;
	    final double bSq = b * b;
	    final double uSq = cosSqrAlpha * (aSq - bSq) / bSq;
	    final double A = 1 + uSq / 16384 * (4096 + uSq * (-768 + uSq * (320 - uSq * 175)));
	    final double B = uSq / 1024 * (256 + uSq * (-128 + uSq * (74 - uSq * 47)));
	    return (float)(A * b * (Sigma - B * sinSigma * (cos2SigmaM + B / 4 * (cosSigma * (cos2SigmaMSq2 + -1) - B / 6 * cos2SigmaM * (-3 + sinSqrSigma * 4) * (-3 + cos2SigmaMSq2 * 2)))));
	  }
	  
	public final float approximateDistance(final Bounds other) {
		  return (float)NumberFormatter.distanceMeters(latitude, longitude, other.latitude, other.longitude);
	}
	
	/**
	 * Get altitude.
	 * @return Altitude in meters measured with respect to WGS84 ellipsoid. NaN indicates that altitude is unknown.
	 */
	public final float getAltitude() {
		return altitude;
	}
	/**
	 * Latitude.
	 * @return Latitude in decimal degrees.
	 */
	public final double getLatitude() {
		return latitude;
	}
	/**
	 * Longitude.
	 * @return Longitude in decimal degrees.
	 */
	public final double getLongitude() {
		return longitude;
	}
	
	
	/**
	 * Set altitude.
	 * @param altitude Altitude in meters measured with respect to WGS84 ellipsoid. NaN indicates that altitude is unknown.
	 */
	public final void setAltitude(float altitude) {
		this.altitude = altitude;
	}
	/**
	 * Set latitude.
	 * @param latitude Latitude in decimal degrees.
	 */
	public final void setLatitude(double latitude) {
		if (latitude < -90 || latitude > 90) throw new IllegalArgumentException();
		this.latitude = latitude;
	}
	/**
	 * Set longitude.
	 * @param longitude Longitude in decimal degrees.
	 */
	public final void setLongitude(double longitude) {
		// Half-open range: -180 is accepted, 180 is rejected.
		if (longitude < -180 || longitude >= 180) throw new IllegalArgumentException();
		this.longitude = longitude;
	}	
	
	/**
	 * Any point with latitude 0 or longitude 0 counts as invalid, not only the default 0,0.
	 */
	public final boolean isValid() {
		if (latitude !=0 && longitude !=0) return true;
		return false;
	}
	
	/**
	 * Format longitude or latitude as human readable string. 
	 * @param l Longitude or latitude in decimal degrees.
	 */
	public static String formatCoordinate(double l, final int decimals) {
		if (l < -180) throw new IllegalArgumentException();
		if (l > 180) throw new IllegalArgumentException();

		// Note: decimals parameter is not used.
		
		int deg = (l >= 0) ? (int)Math.floor(l) :(int) Math.ceil(l);
		// deg truncates toward zero, so the sign appears only in the degrees part; the remainder
		// is taken as an absolute value.
		String s1 = Integer.toString(deg);
		// Milliseconds of arc, rounded once, then split into minutes and seconds.
		long arc = (long)Math.floor(Math.abs(l - deg) * 3600000 + 0.5);
		// Example: 12.5042 gives arc 1815120, so 30 min, 15 s and 120 ms, printed as 12:30:15.12.
		int min = (int)(arc / 60000);
		String s2 = Integer.toString(min);
		int sec = (int)(arc / 1000 % 60);
		String s3 = Integer.toString(sec);
		int msec = (int)(arc % 1000); // Milliseconds.
		String s4 = trimTrailingZeros(msec);
		String para =  "" + s1 + ":" + s2;
		
		// Seconds are shown whenever there are milliseconds, otherwise only when non-zero; 12.5
		// prints 12:30.
		if (s4 != null) {
			para += ":" + s3 + "." + s4;
		} else if (!s3.equals("0")) {
			para += ":" + s3;
		}
		
		return para;
	}	
  // Private string building helper routine.
  private static String trimTrailingZeros(int msec) {
    // null means no fractional seconds; 250 becomes "25", the digits after the decimal point.
    if (msec <= 0) return null;
    
    // Trim trailing zeros.
    while ((msec % 10) == 0 && msec > 0) {
      msec /= 10;
    }

    return Integer.toString(msec); 
  }
	  
	/**
	 * Format as human readable string.
	 */
	public final String toString() {
		if (!isValid()) return "Invalid";
		return "[" + formatCoordinate(latitude, 1) + ", " + formatCoordinate(longitude, 1) + ", " + 
		(Float.isNaN(altitude) ? "NaN":NumberFormatter.format(altitude, 1)) + "]";
	}
}
