/*
 * Stand-in for the phone's Location API (JSR-179): thrown when no location provider is in service.
 */
package javax.microedition.location;

public class LocationException extends Exception {
	/**
	 * JSR-179 also has a constructor without a message.
	 */
	public LocationException(String message) {
		super(message);
	}
}
