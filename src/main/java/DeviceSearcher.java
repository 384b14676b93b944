import java.io.IOException;

import javax.bluetooth.BluetoothStateException;
import javax.bluetooth.DeviceClass;
import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.DiscoveryListener;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.RemoteDevice;
import javax.bluetooth.ServiceRecord;

/**
 * A thread that searches for devices
 */
final class DeviceSearcher implements Runnable, DiscoveryListener {

	/** discover devices */
	private DiscoveryAgent agent;

	/**
	 * Set by inquiryCompleted, or by stopSearch when no inquiry is running; it ends the animation
	 * loop in run().
	 */
	private volatile boolean stopRequested;

	/**
	 * True only after startInquiry has returned. It decides whether stopSearch cancels the inquiry
	 * or just ends the loop.
	 */
	private volatile boolean inquiring;

	/**
	 * Holds the status from inquiryCompleted, or INQUIRY_TERMINATED set by stopSearch. run()
	 * reports the count only for TERMINATED or COMPLETED.
	 */
	private volatile int inquiryStatus;

	/** The owner window */
	private final BluetoothDeviceList owner;

	/** The thread that searches and displays progress */
	private Thread searchThread;

	private final String[] dotFrames;

	/** Constructor */
	public DeviceSearcher(BluetoothDeviceList bluetoothDeviceList)
			throws BluetoothStateException {

		this.owner = bluetoothDeviceList;

		stopRequested = false;
		inquiring = false;
		inquiryStatus = 0;


                
		// One frame is shown every 700 ms. The index wraps to 0 after the fifth frame.
		dotFrames = new String[] { "Searching", "Searching.", "Searching..",
				"Searching...", "Searching....",

		};
                
		// Get the local device and its agent
		agent = LocalDevice.getLocalDevice().getDiscoveryAgent();

		// Now start searching
		searchThread = new Thread(this);
		// The search starts inside the constructor, so it runs as soon as the object exists.
		searchThread.start();
	}

	/** Run the search and show progress */
	public final void run() {

		this.stopRequested = false;

		try {
			// Get the local device and its agent
			agent = LocalDevice.getLocalDevice().getDiscoveryAgent();

			DebugLog.log("starts searching for devices");

			// And start a search
			agent.startInquiry(DiscoveryAgent.GIAC, this);
			this.inquiring = true;

			// While the search runs, show a change in the window
			int frame = 0;

			// The loop keeps animating until an inquiry callback or stopSearch sets stopRequested.
			while (!stopRequested) {

				// Change the frame
				try {
					// An interrupt is swallowed and only cuts this pause short.
					Thread.sleep(700);
					BluetoothDeviceList.setTitleOf(this.owner,
							dotFrames[frame]);
					frame++;
					if (frame >= dotFrames.length) {
						frame = 0;
					}
				} catch (InterruptedException i) {
				}

			}

			this.inquiring = false;

			// Tell the user if no devices were found, or how many
			if (inquiryStatus == DiscoveryListener.INQUIRY_TERMINATED
					|| inquiryStatus == DiscoveryListener.INQUIRY_COMPLETED) {

				// Check if something worthwile happened
				if (BluetoothDeviceList.devicesOf(owner)
						.size() == 0) {

					BluetoothDeviceList.setTitleOf(
							this.owner, "No devices in range");
					// Returning here skips the "Found" title.
					return;
				}

				// Compute the number of devices found
				BluetoothDeviceList.setTitleOf(this.owner,
						"Found "
								+ BluetoothDeviceList.devicesOf(owner)
										.size() + " device(s)");
			} else {
				// Any other status, such as INQUIRY_ERROR, is reported as a failure.
				BluetoothDeviceList.setTitleOf(this.owner, "Search error!");
			}

		} catch (Exception e) {

			// Catches BluetoothStateException from getLocalDevice or startInquiry, among others.
			DebugLog.log("Can't initialize bluetooth: " + e.getMessage());
			BluetoothDeviceList.setTitleOf(this.owner,
					"Can't initialize bluetooth");

		}
	}

	/** Stop the search thread */
	public final void stopSearch() {

		BluetoothDeviceList.setTitleOf(this.owner, "Stop search");

		synchronized (this) {
			// Set before cancelling, so a user stop is reported as a normal end and not as an
			// error.
			this.inquiryStatus = DiscoveryListener.INQUIRY_TERMINATED;

			// Cancelling makes the stack call inquiryCompleted with INQUIRY_TERMINATED, which ends
			// the loop.
			if (this.inquiring) {
				// Terminate the inquiry so that we get a "callback"
				agent.cancelInquiry(this);
			} else {
				this.stopRequested = true;
			}
		}

		// Wait for the search thread to die
		try {
			// Blocks until run() has set its final title. Calling this from the search thread
			// itself would never return.
			this.searchThread.join();
		} catch (InterruptedException i) {
		}
	}

	/** Called when a Bluetooth device is found. */
	public final void deviceDiscovered(RemoteDevice btDevice,
			DeviceClass cod) {

		String name;
		try {
			// false reuses a cached name without asking the remote device. The address is the
			// fallback when the lookup fails.
			name = btDevice.getFriendlyName(false);
		} catch (IOException e) {
			name = btDevice.getBluetoothAddress();
		}
		BluetoothDeviceList.addDeviceTo(this.owner, name,
				btDevice.getBluetoothAddress());

	}

	/** Called when an inquiry is completed. */
	public final void inquiryCompleted(int discType) {

		synchronized (this) {
			// Locked together with stopSearch so the status and the stop flag change as a pair.
			this.inquiryStatus = discType;
			this.stopRequested = true;
		}
	}

	// Unused events:

	public final void serviceSearchCompleted(int transId, int respCode) {

	}

	public final void servicesDiscovered(int transId,
			ServiceRecord[] records) {

	}
}
