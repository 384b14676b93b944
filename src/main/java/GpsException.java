/**
 * Signals that the GPS could not be set up or connected.
 */
public final class GpsException extends Exception {
	/**
	 * Create a GPS exception.
	 * 
	 * @param message
	 *            description of the failure
	 */
	public GpsException(final String message) {
		super(message);
	}
}
