/**
 * A named marker placed at a fix of a route.
 */
public final class Marker {
	/** Location of the marker. */
	private GpsFix fix;
	/** Marker text. */
	private String name;
	/** Description. */
	private String description;
	
	/**
	 * Construct a new path marker.
	 * @param trackpoint Location of the marker.
	 */
	public Marker(Route route, GpsFix trackpoint, String name) {
		this.fix = trackpoint;
		this.name = name;
	}
	public Marker(Route route, GpsFix trackpoint, String name, String description) {
		// The shorter constructor leaves description null.
		this(route, trackpoint, name);
		this.description = description;		
	}
	public GpsFix getFix() {
		return fix;
	}
	public String getName() {
		return name;
	}
	public String getDescription() {
		return description;
	}
}
