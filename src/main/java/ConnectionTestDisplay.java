import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;

/**
 * Display that runs a connection test job in a worker thread and reports success or failure to its command listener.
 */
public final class ConnectionTestDisplay extends DisplayWrapper {
	/** Job to run for test. */
	private JobRunner check = null;

	/** Thread running commands. */
	private Thread worker = null;

	/** Work was successfully completed. */
	public final static Command successCommand = new Command("Success", Command.OK, 0);

	/** Work failed to execute. */
	public final static Command failureCommand = new Command("Failure", Command.OK, 0);

	/**
	 * Initialize a new connection test form.
	 * 
	 * @param display
	 *            display to be cloaked
	 */
	public ConnectionTestDisplay(final Display display) {
		super(display);
	}

	/**
	 * Change the runnable executed to check for connection.
	 * 
	 * @param check
	 *            runner execute test or <code>null</code>
	 */
	public final void setCheck(final JobRunner check) {
		this.check = check;
	}

	/**
	 * Get the runnable executed to check for connection.
	 * 
	 * @return runner execute test or <code>null</code>
	 */
	public final JobRunner getCheck() {
		return check;
	}

	/**
	 * Take action when this display is displayed.
	 */
	protected final void showNotify() {
		super.showNotify();

		/* Create test thread */
		if (check != null) {
			// Only one worker runs at a time. Showing the display again during a test starts
			// nothing new.
			if (worker == null) {
				worker = new Thread(new SerialJob(this, check));
				worker.start();
			}

			/* No test is done, so signal completion directly */
		} else {
			// Without a job, completion is still reported later through callSerially, as it would
			// be after a job.
			getDisplay().callSerially(new CompletionRunnable(this));
		}
	}

	/*
	 * EVENT NOTIFYERS
	 */

	/**
	 * Method called for work thread to clean up after nulling property.
	 * 
	 * @param owner
	 *            form to clean up
	 */
	static Thread clearWorker(final ConnectionTestDisplay owner, final Thread currentWorker) {
		// Clearing the field lets the next showNotify start a new test. The result is always null.
		owner.worker = null;
		return null;
	}

	/**
	 * Notify that result for this form is available.
	 * 
	 * @param owner
	 *            form to notify result for
	 */
	static void notifyResult(final ConnectionTestDisplay owner) {
		final CommandListener listener;

		if ((listener = owner.getCommandListener()) != null) {
			// No job, or a job without an error, counts as success.
			if (owner.check != null && owner.check.hasError()) {
				listener.commandAction(failureCommand, owner);
			} else {
				listener.commandAction(successCommand, owner);
			}
		}
	}
}
