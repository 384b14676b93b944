/**
 * Converts location (latitude, longitude, altitude) to x,y,z coordinates inside the earth.
 */
public final class EcefConverter {
	private static double semiMajorAxis, flattening;
	private static double eccentricitySq;
	private static double semiMinorSq;
	private static double semiMinorAxis;
	private static double semiMajorSq;
	private static double quarterEcc; 
	private static boolean initialized = false;
	
	/**
	 * Calculates 3D position.
	 */
	public static double[] toEcef(Bounds location) {
	    // Derived constants are computed on the first call. flattening first holds the inverse
	    // flattening and is then replaced by its reciprocal.
	    if (!initialized) {
	    	//WGS 84 Reference System. Geodetic Constants
	        semiMajorAxis = 6378137.000;
	        flattening = 298.257223563;
	        initialized = true;
	        semiMajorSq = semiMajorAxis * semiMajorAxis;
	        flattening = 1/flattening;
	        semiMinorAxis = semiMajorAxis * (1.0 - flattening);
	        semiMinorSq = semiMinorAxis * semiMinorAxis;
	        eccentricitySq = flattening * (2.0 - flattening);
	        quarterEcc = 0.25 * (eccentricitySq);
	    }
	    
	    
	    double latitude = location.getLatitude() * (Math.PI/180.0);
	    double longitude = location.getLongitude() * (Math.PI/180.0);
	    
	    final double sPhi = Math.sin(latitude);
	    final double sPhi2 = sPhi*sPhi;
	    final double cPhi = Math.cos(latitude);

	    // A quarter of 1 - e^2 * sin^2(phi).
	    double G = (0.25 - quarterEcc * sPhi2);
	    // Radius of curvature in the prime vertical, semiMajorAxis / sqrt(4 * G); the square root is approximated by one Newton step.
	    final double vCirc = semiMajorAxis / (G + 0.249998608869975 + G / (G + 0.249998608869975));
	    float altitude = location.getAltitude();
	    // Unknown altitude is treated as 0, a point on the ellipsoid surface.
	    if (Float.isNaN(altitude)) altitude = 0;
	    // Distance from point to z-axis.
	    final double pCirc = (vCirc + altitude) * cPhi;
	    final double x =pCirc * Math.cos(longitude);
	    final double y = pCirc * Math.sin(longitude);
	    // b^2 / a^2 equals 1 - e^2, the factor that shortens the prime vertical radius along the
	    // z-axis.
	    final double z = ((semiMinorSq / semiMajorSq) * vCirc + altitude) * sPhi;

	    return new double[]{x, y, z};
	}
	}
