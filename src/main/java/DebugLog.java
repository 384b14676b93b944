import javax.microedition.lcdui.Graphics;

/**
 * Simple console for showing debug messages created during application execution.
 */
public final class DebugLog extends TextCanvas {
	/**
	 * The last created console. Before one exists, log calls only print to standard output.
	 */
	private static DebugLog instance = null;

	private Marker2 sink;

	public DebugLog() {
		this(null);
	}

	/**
	 * Create a log output display.
	 * 
	 * @param error
	 *            ignored
	 */
	private DebugLog(Marker2 error) {
		super();
		// Each new console replaces the previous one as the target of the static log methods.
		instance = this;
		this.sink = null;
	}

	public static void log(String message) {
		System.out.println(message);
		if (instance != null) {
			instance.appendLog(message);
		}
	}

	public static void logException(Exception ex) {
		ex.printStackTrace();
		// Only the message reaches the console. Exceptions without one are printed but not shown.
		if (instance != null && ex.getMessage() != null) {
			instance.appendLog(ex.getMessage());
		}
	}

	private synchronized void appendLog(String message) {
		if (message == null) {
			return;
		}
		super.appendLine(message);
	}

	/**
	 * Paint the logged text.
	 */
	protected final void paint(Graphics g, int textWidth, int textHeight) {
		/* Synchronized with appending of messages */
		synchronized (this) {
			// Same lock as appendLog, so no line is added while painting.
			super.paint(g, textWidth, textHeight);
		}
	}
}
