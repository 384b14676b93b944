import java.util.NoSuchElementException;
import java.util.Vector;

/**
 * The fixes of a walk with their planar coordinates in metres, east and north of the first fix, and the markers
 * placed on the walk.
 */
public final class Route {
	/** Valid fixes in the order they were added. */
	private final Vector fixes = new Vector();

	/** Markers placed on the route. */
	private final Vector markers = new Vector();

	/** Time the route was created, used as its time while it is empty. */
	private final long creationTime = System.currentTimeMillis();

	/** Planar point of the last fix. */
	private IndexedPoint last = null;

	/** Length of the route in metres. */
	private double length = 0;

	/**
	 * Add a fix at the end of the route.
	 * 
	 * @param fix
	 *            fix to add
	 * @return planar point of the fix, or <code>null</code> if the fix is not valid
	 */
	public final IndexedPoint addFix(final GpsFix fix) {
		if (!fix.isValid()) {
			return null;
		}
		float x = 0;
		float y = 0;
		if (last != null) {
			final GpsFix origin = startPosition();
			x = (float) NumberFormatter.distanceMeters(origin.getLatitude(), origin.getLongitude(), origin.getLatitude(), fix.getLongitude());
			y = (float) NumberFormatter.distanceMeters(origin.getLatitude(), origin.getLongitude(), fix.getLatitude(), origin.getLongitude());
			x = fix.getLongitude() < origin.getLongitude() ? -x : x;
			y = fix.getLatitude() < origin.getLatitude() ? -y : y;
		}
		final IndexedPoint point = new IndexedPoint(new Vec3(x, y, fix.getAltitude()), fixes.size());
		if (last != null) {
			length += point.distanceTo(last);
		}
		last = point;
		fixes.addElement(fix);
		return point;
	}

	/**
	 * Get the length of the route.
	 * 
	 * @return length in metres
	 */
	public final double length() {
		return length;
	}

	public final int pointCount() {
		return fixes.size();
	}

	public final GpsFix getPoint(final int index) {
		return (GpsFix) fixes.elementAt(index);
	}

	/**
	 * Get the time of the first fix.
	 * 
	 * @return time in milliseconds, the creation time for an empty route
	 */
	public final long getStartTime() {
		return fixes.isEmpty() ? creationTime : startPosition().getTimestamp();
	}

	/**
	 * Get the time of the last fix.
	 * 
	 * @return time in milliseconds, the creation time for an empty route
	 */
	public final long getEndTime() {
		return fixes.isEmpty() ? creationTime : endPosition().getTimestamp();
	}

	/**
	 * Get the first fix.
	 * 
	 * @exception NoSuchElementException
	 *                if the route is empty
	 */
	public final GpsFix startPosition() {
		return (GpsFix) fixes.firstElement();
	}

	/**
	 * Get the last fix.
	 * 
	 * @exception NoSuchElementException
	 *                if the route is empty
	 */
	public final GpsFix endPosition() {
		return (GpsFix) fixes.lastElement();
	}

	/**
	 * Get the south-west corner of the route.
	 * 
	 * @return smallest latitude and longitude, not valid for an empty route
	 */
	public final Bounds getBounds() {
		return corner(false);
	}

	/**
	 * Get the north-east corner of the route.
	 * 
	 * @return largest latitude and longitude, not valid for an empty route
	 */
	public final Bounds getMaxBounds() {
		return corner(true);
	}

	private Bounds corner(final boolean max) {
		if (fixes.isEmpty()) {
			return new Bounds();
		}
		double latitude = startPosition().getLatitude();
		double longitude = startPosition().getLongitude();
		for (int i = 1; i < fixes.size(); i++) {
			final GpsFix fix = getPoint(i);
			if (max ? fix.getLatitude() > latitude : fix.getLatitude() < latitude) {
				latitude = fix.getLatitude();
			}
			if (max ? fix.getLongitude() > longitude : fix.getLongitude() < longitude) {
				longitude = fix.getLongitude();
			}
		}
		return new Bounds(latitude, longitude, Float.NaN);
	}

	public final void addMarker(final GpsFix fix, final String name) {
		markers.addElement(new Marker(this, fix, name));
	}

	public final void addMarker(final GpsFix fix, final String name, final String description) {
		markers.addElement(new Marker(this, fix, name, description));
	}

	public final int markerCount() {
		return markers.size();
	}

	public final Marker getMarker(final int index) {
		return (Marker) markers.elementAt(index);
	}
}
