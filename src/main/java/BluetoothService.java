import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;

/**
 * Screen shown while connecting to the GPS at start-up. The connection is made in the background, then
 * <code>doneCommand</code> is sent to the command listener, which checks for an error or a warning.
 */
public final class BluetoothService extends DisplayWrapper {
	/** Connecting has ended. */
	public final static Command doneCommand = new Command("Done", Command.OK, 0);

	/** Error message when the GPS could not be set up. */
	private volatile String errorMessage = null;

	/** Warning message when access to the GPS was denied. */
	private volatile String warningMessage = null;

	/** GPS provider connected to. */
	private volatile GpsProvider gps = null;

	/** Thread connecting to the GPS. */
	private Thread task = null;

	/**
	 * Initialize a new connect screen.
	 * 
	 * @param display
	 *            display the screen is shown on
	 */
	public BluetoothService(final Display display) {
		super(display);
	}

	/**
	 * Start connecting when the screen is shown the first time.
	 */
	protected final void showNotify() {
		super.showNotify();

		if (task == null) {
			task = new Thread(new BackgroundTask(this));
			task.start();
		}
	}

	/**
	 * Connect to the GPS and notify the command listener on the event thread.
	 * 
	 * @param service
	 *            connect screen
	 */
	static void runTask(final BluetoothService service) {
		try {
			service.gps = GpsProvider.getInstance();
		} catch (final GpsException ex) {
			service.errorMessage = ex.getMessage();
		} catch (final SecurityException ex) {
			service.warningMessage = "Access to the GPS was denied: " + ex.getMessage();
		}
		service.getDisplay().callSerially(new Runnable() {
			public void run() {
				if (service.getCommandListener() != null) {
					service.getCommandListener().commandAction(doneCommand, service);
				}
			}
		});
	}

	/**
	 * Stop the GPS connection and its threads.
	 */
	public final void stop() {
		if (gps != null) {
			gps.reset();
			gps.listener.stop();
		}
	}

	public final boolean hasError() {
		return errorMessage != null;
	}

	public final String getErrorMessage() {
		return errorMessage;
	}

	public final boolean hasWarning() {
		return warningMessage != null;
	}

	public final String getWarningMessage() {
		return warningMessage;
	}
}
