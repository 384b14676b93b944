/**
 * Method for use with <code>Display.callSerially()</code> to signal completion.
 */
final class CompletionRunnable implements Runnable {
	/** Owner display of this command. */
	private final ConnectionTestDisplay owner;

	/**
	 * Create command for signaling completion for connection test.
	 * 
	 * @param owner
	 *            display of this command
	 */
	CompletionRunnable(final ConnectionTestDisplay owner) {
		super();
		this.owner = owner;
	}

	/**
	 * Notify completion to all listeners.
	 */
	public final void run() {
		// Meant for callSerially, so the listener is called on the UI event thread.
		ConnectionTestDisplay.notifyResult(owner);
	}

}
