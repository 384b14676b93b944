/**
 * Source of GPS fixes: the phone's internal GPS or a Bluetooth GPS receiver. The fixes and mode changes are
 * delivered through the listener to every registered status indicator.
 */
public abstract class GpsProvider {
	/** The provider used by the application. */
	private static GpsProvider instance = null;

	/** Current GPS mode: 1 receiving, 2 no recent data, 3 out of service. */
	volatile int mode;

	/** Smoother applied to every fix before it is delivered. */
	TrackSmoother smoother = new TrackSmoother(3, 10, 10);

	/** Delivers mode changes and fixes to the status indicators. */
	UpdateHandler listener;

	/**
	 * Get the GPS provider, created on first use from the saved Bluetooth device: without a saved device the
	 * internal GPS is used where the phone has one.
	 * 
	 * @return GPS provider
	 * 
	 * @exception GpsException
	 *                if the provider could not be created
	 */
	public static synchronized GpsProvider getInstance() throws GpsException {
		if (instance == null) {
			final DisplayConfig config = new DisplayConfig(SavedDevice.load());
			if (config.getTarget() == null && hasInternalGps()) {
				instance = new SystemLocationProvider(config);
			} else {
				instance = new BluetoothGpsConnection(config);
			}
		}
		return instance;
	}

	/**
	 * If the phone has a location service (JSR-179).
	 * 
	 * @return <code>true</code> if the Location API is present
	 */
	public static boolean hasInternalGps() {
		try {
			Class.forName("javax.microedition.location.LocationProvider");
			return true;
		} catch (ClassNotFoundException ex) {
			return false;
		}
	}

	/**
	 * If the GPS provider in use is the internal GPS.
	 * 
	 * @return <code>true</code> for the internal GPS
	 */
	public static synchronized boolean isUsingInternalGps() {
		return instance != null && !(instance instanceof BluetoothGpsConnection);
	}

	/**
	 * Register a receiver of mode changes and fixes.
	 * 
	 * @param indicator
	 *            receiver of updates
	 */
	public final void addListener(final StatusIndicator indicator) {
		listener.addListener(indicator);
	}

	/**
	 * Get the current GPS mode.
	 * 
	 * @return 1 receiving, 2 no recent data, 3 out of service
	 */
	public final int getMode() {
		return mode;
	}

	/**
	 * Use a Bluetooth GPS receiver. The internal GPS keeps running, the receiver is used after a restart.
	 * 
	 * @param address
	 *            Bluetooth address of the receiver
	 * 
	 * @exception GpsException
	 *                if the receiver could not be connected
	 */
	public void setDeviceAddress(final String address) throws GpsException {
		DebugLog.log("Receiver " + address + " is used after a restart");
	}

	/**
	 * Stop the connection to the GPS.
	 */
	public abstract void reset();

	/**
	 * If the provider has a GPS to read from.
	 * 
	 * @return <code>true</code> if a GPS is known
	 */
	public abstract boolean isSupported();
}
