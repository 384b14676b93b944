/**
 * A point in a list with an address.
 */
public final class IndexedPoint {
		
	/** Coordinates */
	public Vec3 point;

	/** Index into a list */
	public int index;

	/** Constructor */
	public IndexedPoint(Vec3 point, int index) {
		this.point = point;
		this.index = index;
	}
	
	/** Returns the distance to the specified point */
	public final float distanceTo(IndexedPoint other) {
		// Planar distance that uses only x and y. Example: (0,0) to (3,4) gives 5.
		float x = point.x - other.point.x;
		float y = point.y - other.point.y;
		return (float) Math.sqrt(x * x + y * y);
	}
	
	/** Debugging method only */
	public final String toString() {
		return Integer.toString(index) + ", " + point;
	}
}
