/**
 * Static class containing several math/number formatting helper routines.
 */
public final class NumberFormatter {
	/**
	 * Computes the distance between 2 points in meters.
	 * Note: Only use this if distances are small.
	 * @param lat1 Latitude of first point.
	 * @param lon1 Longitude of first point.
	 * @param lat2 Latitude of 2nd point.
	 * @param lon2 Longitude of 2nd point.
	 * @return Distance in meters.
	 */
	public static double distanceMeters(double lat1, double lon1, double lat2, double lon2) {
		// In this case we don't take the ellipsoid into account.
		float kEarthSize = 6378135;
		// Flat approximation: the longitude difference is scaled by cos of the first latitude.
		// 0.001 degree of latitude is about 111.3 m.
		lat1 = Math.toRadians(lat1);
		lon1 = Math.toRadians(lon1);
		lat2 = Math.toRadians(lat2);
		lon2 = Math.toRadians(lon2);
		// Simple approximation.
		double x = lon2-lon1;
		double y = lat2-lat1;
		y *= kEarthSize;
		x = x * kEarthSize * Math.cos(lat1);
		return Math.sqrt(y*y+x*x);
	}
	
	/**
	 * Approximates the arc tangent of x.
	 * @param x Value that'll be substituted into arctangent.
	 * @return Approximated arctangent of x.
	 */
	public static double arctan(double x) {
		// Fast rational approximation; the argument is first reduced to a small range.

		// We first support only positive arguments.
		boolean neg = false;
		if (x < 0) {
			x = -x;
			neg = true;
		}

		// Support for arguments above 1: arctan(x) = pi/2 - arctan(1/x) for x > 0
		boolean flip = (x > 1.0);
		if (flip) {
			x = (1.0)/x;
		}
		
		// Limit argument range to 0..pi/12; each step subtracts 30 degrees from the angle.
		final double sqrt3 = Math.sqrt(3.0);
		int reductions = 0;
		while (x > Math.PI/12) {
			// Uses tan(a - 30 deg) = (tan a * sqrt3 - 1) / (tan a + sqrt3). x is at most 1 here; 1
			// (45 deg) takes two steps and ends near -0.268.
			x = (x*sqrt3-1) * (1.0/(x + sqrt3));
			reductions++;
		}
		// calculate the arctangent of the argument

		final double a2 = x*x;
		double arctan = (0.60310579 + (0.55913709/(1.4087812 + a2))- 0.05160454*a2) * x;
		// Add back 30 degrees for every reduction step.
		for (; reductions > 0; reductions--) {
			arctan += Math.PI/6;
		}
		// Support for arguments above 1: arctan(x) = pi/2 - arctan(1/x) for x > 0
		if (flip) arctan = Math.PI/2 - arctan;
		// Support for negative argument
		if (neg) arctan = -arctan;
		return arctan;
	}	
	

	/**
	 * Approximates the trigonometric angle theta for x,y coordinates.
	 * @param y Y coordinate.
	 * @param x X coordinate.
	 * @return Approximate angle thetha, with accuracy similar to arctan.
	 */
	public static double atan2(double y, double x) {
		// Implementation of the 2-argument arctangent that returns an angle over the entire 360
		// degree range. Normally arctan() can only return from -90 to +90 degrees.
		if (x == 0 && y == 0) return 0;
		// The result lies in -pi..pi; (0, 0) gives 0, and negative x with y = 0 gives pi.
		if (x > 0) return arctan(y/x);
		else if (x < 0) {
			if (y < 0) return -(Math.PI - arctan(y/x));
			else return (Math.PI - arctan(-y/x));
		} else {
			if (y < 0) return -(Math.PI/2);
			else return Math.PI/2;
		}
	}
	
	private static double naturalLog(double x) {
		// Zero, negative and NaN input give NaN. pow only passes values between 0 and 1.
		if (!(x > 0)) return Double.NaN;
		double divisor = 2;
		double sum = 0;
		int ndx = 0;

		// Scale x by powers of two until it exceeds 1; ndx counts the doublings.
		while (x > 0 && x <=1) {
			x = x * divisor;
			ndx = ndx + 1;
		}
		x = x / divisor;
		ndx = ndx - 1;
		// Series ln(x) = 2 * (y + y^3/3 + y^5/5 + ...) with y = (x - 1) / (x + 1).
		final double y = (x - 1) / (x + 1);
		final double ySquared = y * y;
		double term = y;
		// After scaling, x lies in 0.5..1, so |y| is at most 1/3 and 25 odd terms are plenty.
		for (long k = 1; k < 50; k+=2) {
			sum = sum + term / k;
			term = term*ySquared;
		}
		// The series factor 2; divisor happens to hold 2.
		sum = sum * divisor;
		// Undo the scaling: subtract ln(2) for each remaining doubling.
		for (int i = 0; i < ndx; i++) {
			sum = sum + (-0.693147180559945309);
		}
		return sum;
	}	
	
	/**
	 * Normalized power function.
	 * @param x number
	 * @param y power
	 * @return x^y
	 */
	public static double pow(final double x, final double y) {
		// Checked before y == 0, so pow(0, 0) returns 0.
		if (x ==0) {
			return 0;
		} else if (x ==1) {
			return 1; // 1^y = 1
		} else if (y == 0) {
			return 1; // x^0 = 1
		} else if (y == 1) {
			return x; // x^1 = x
		} else if (y == (long)Math.floor(y)) { 
			// Integer exponent: repeated multiplication.
			boolean isNeg = y < 0;
			// Multiplies |y| - 1 times; pow(2, -3) builds 8 and returns 1/8.
			double pow = x;
			for (long i = 1; i < ((isNeg) ? -y : y); i++) {
				pow = pow * x;
			}
			if (isNeg) {
				return 1/pow;
			} else {
				return pow;
			}	
		} else if (x > 0) {
			// x^y = e^(y * ln(x)); the logarithm is evaluated on the range 0..1.
			double exp = y * ((x == 1) ? 0 : (x > 1) ? -naturalLog(1 / x) : naturalLog(x));
			if (exp == 0) return 1;
			boolean isNeg = exp < 0;
			// A negative exponent is summed as positive and inverted afterwards, so the series has
			// no alternating signs.
			if (isNeg) exp = -exp;
			// Taylor series of e^exp.
			double result = 1;
			double term = exp;
			for (long k = 2; k < 50; k++) {
				result += term;
				term = term * exp / k;
			}
			if (isNeg) {
				return 1/result;
			} else {
				return result;
			}
		} else {
			// Non-integer y, x negative.
			return Double.NaN;
		}		
	}
	

	/**
	 * Converts a value to a score; NaN gives 50.
	 */
	public static float toScore(final float value) {
		if (Float.isNaN(value)) return 50;
		return value/7;
	}
	
	/**
	 * Round to the nearest whole number.
	 */
	public static float round(final float value) {
		// Halves round upward: -2.5 becomes -2.
		return (float) Math.floor(value + 0.5f);
	}

	/**
	 * Format float as string.
	 */
	public static String format(float n, final int decimals) {
		if (decimals>0) {
			int mult = 1;
			for (int i=0; i<decimals; i++) {
				mult*=10;
			}
			// Rounds half away from zero: 1.25f with one decimal gives 13 tenths, so "1.3".
			long r = (long)(n * mult + ((n>=0) ? 0.5f:-0.5f));
			n = (float)r/mult;
			String s = Float.toString(n);
			int p = s.indexOf('.')+1+decimals;
			// Only cuts extra digits, never pads: 1.0 with two decimals stays "1.0". Exponent
			// forms are returned uncut.
			if (s.length()> p && s.indexOf('E')<0) s = s.substring(0, p);
			return s;
		} else {
			return Integer.toString((int)(n + ((n>=0) ? 0.5f:-0.5f)));
		}
	}	

	/**
	 * Format double as string.
	 */	
	public static String format(double n, final int decimals) {
		if (decimals>0) {
			int mult = 1;
			for (int i=0; i<decimals; i++) {
				mult*=10;
			}
			// Same rounding and cutting as the float version, in double precision.
			long r = (long)(n * mult + ((n>=0) ? 0.5:-0.5));
			n = (double)r/mult;
			String s = Double.toString(n);
			int p = s.indexOf('.')+1+decimals;
			if (s.length()> p && s.indexOf('E')<0) s = s.substring(0, p);
			return s;
		} else {
			return Integer.toString((int)(n + ((n>=0) ? 0.5:-0.5)));
		}
	}	
	

	/**
	 * Sleep without the need of exception handling.
	 * @param msec Duration in milliseconds.
	 */
	public static void sleep(long msec) {
		// An interrupt ends the sleep early and is otherwise ignored.
		try {
			Thread.sleep(msec);
		} catch (InterruptedException ex) {
		}
	}	

	/**
	 * Linear interpolation.
	 * @param a Start point.
	 * @param b End point.
	 * @param t Parameter; a value from 0..1;
	 * @return Value between a and b corresponding to location on the line. For t=0 function result = a, t=1 result = b
	 */
	public static float lerp(final float a, final float b, final float t) {
		// t is not clamped; values outside 0..1 extrapolate past a or b.
		return a*(1-t) + b*t;
	}
}
