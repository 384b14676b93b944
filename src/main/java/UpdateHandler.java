/**
 * A thread that delivers GPS mode changes and position fixes to the
 * registered listeners.
 */
public abstract class UpdateHandler implements java.lang.Runnable {

	/** The thread for posting updates */
	private Thread thread;

	/** Set when the thread is to be stopped */
	private boolean stopped;

	/** The update sink components */
	private java.util.Vector listeners;

	/** The current position update, or null if none */
	private GpsFix pendingSample;

	/** The current event, sent only when changed */
	private int pendingEvent;

	/** The source that produces the updates */
	private GpsProvider source;

	/** A shared lock over this object */
	private final GpsProvider lock;

	/** Constructs an update handler thread. */
	protected UpdateHandler(GpsProvider lock, GpsProvider source) {

		// The provider's mode field records the last delivered mode, and its smoother is applied
		// on posting.
		this.lock = lock;
		this.stopped = false;
		this.listeners = new java.util.Vector();
		this.pendingSample = null;
		// -1 means no event is pending.
		this.pendingEvent = -1;
		this.source = source;

		// At this point stopped is false and thread is null, so stop only sets the flag and
		// returns without joining; the next line clears it again.
		this.stop();

		stopped = false;
		thread = new Thread(this, "updater");
		thread.start();

	}

	/**
	 * Add a receiver of updates.
	 */
	public final synchronized void addListener(StatusIndicator comp) {
		this.listeners.addElement(comp);
	}

	/**
	 * Remove all receivers of updates.
	 */
	public final synchronized void clearListeners() {
		this.listeners.removeAllElements();
	}

	/** Stop the thread synchronously */
	public final void stop() {
		// Reads stopped without the lock, for logging only.
		DebugLog.log("UpdateHandler stop() stop=" + this.stopped);

		synchronized (this) {
                    if (this.stopped) {
                        return;
                    }

                    stopped = true;
                    // Wakes run() if it is waiting, so it sees stopped.
                    notify(); 
                }

                DebugLog.log("UpdateHandler stop() waiting for threads to end");
                try {
                    // Blocks until run() exits. Calling this on the updater thread, e.g. from a
                    // listener, would never return.
                    if (thread != null) {
                        // Wait for the thread to finish
                        thread.join();
                    }
                } catch (InterruptedException e) {
                }

                DebugLog.log("UpdateHandler stop() has ended");
	}

    /** The long-running thread that delivers updates */
    public void run() {

        int event;
        GpsFix sample;
        StatusIndicator[] comps;

        DebugLog.log("UpdateHandler starting");

        sample = null;

        while (!stopped) {
            synchronized (this) {

                // Wait for a new sample or event from the GPS thread
                if (pendingSample == null && pendingEvent == -1) {
                    // A single wait, not a loop. A wakeup with nothing pending passes nulls
                    // through, and those are skipped.
                    try {
                        wait();
                    } catch (Exception e) {
                    }
                }

                // Grab the pending items
                sample = pendingSample;
                event = pendingEvent;
                // Only the latest sample and event survive. Two posts before this point lose the
                // first.
                pendingSample = null;
                pendingEvent = -1;

                // Copy the receivers while no other thread can change them
                comps = new StatusIndicator[listeners.size()];
                // Listeners are called from this snapshot outside the monitor, so add and clear
                // never wait on a slow listener.
                listeners.copyInto(comps);
            }

            // Checked again after waking, so nothing is delivered once stop has begun.
            if (stopped) {
                break;
            }

            eventDone:
            if (event != -1) {

                // Post the event to the GUI
                synchronized (lock) {

                    // Skip the listeners if unchanged
                    if (lock.mode == event) {
                        // A repeated mode is not delivered. The compare and set happen under the
                        // provider's lock.
                        break eventDone;
                    }
                    // Update
                    lock.mode = event;
                }

                // Let every GUI component see the update now
                for (int i = 0; i < comps.length; i++) {
                    comps[i].setMode(event);
                }

            }

            if (sample != null) {

                synchronized (lock) {
                }

                // Let every GUI component see the update now
                for (int i = 0; i < comps.length; i++) {
                    // Listeners run on the updater thread, one after another.
                    comps[i].onLocationUpdate(source, sample);
                }

            }

        } // end of while

        DebugLog.log("UpdateHandler ending");

    }

	
	
	/**
	 * Initiate signal delivery from the GPS thread. Called from other threads
	 * except the main class
	 */
	public final synchronized void postEvent(int mode) {

		// Overwrites any event not yet delivered.
		this.pendingEvent = mode;
		notify();
	}

	/**
	 * Pass a new fix in and hand it to the consumers. Called from other threads
	 * except the main class
	 */
	public final synchronized void postEventAndSample(int mode, GpsFix fix) {

		this.pendingSample = fix;

		if (lock.smoother != null) {
			// Smoothing runs on the posting thread while holding this monitor, and it changes the
			// caller's fix object in place.
			this.pendingSample = lock.smoother.smooth(this.pendingSample);
		}

		this.pendingEvent = mode;
		notify();
	}

}
