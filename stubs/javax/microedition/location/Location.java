/*
 * Stand-in for the phone's Location API (JSR-179): one replayed location, with the speed and course worked out
 * from the previous position of the track.
 */
package javax.microedition.location;

public class Location {
	private final QualifiedCoordinates coordinates;
	private final float speed;
	private final float course;
	private final long timestamp;
	private final String info;

	Location(QualifiedCoordinates coordinates, float speed, float course, long timestamp, String info) {
		this.coordinates = coordinates;
		this.speed = speed;
		this.course = course;
		this.timestamp = timestamp;
		this.info = info;
	}

	public boolean isValid() {
		return coordinates != null;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public float getCourse() {
		return course;
	}

	public float getSpeed() {
		return speed;
	}

	public QualifiedCoordinates getQualifiedCoordinates() {
		return coordinates;
	}

	public String getExtraInfo(String mimetype) {
		return "text/plain".equals(mimetype) ? info : null;
	}
}
