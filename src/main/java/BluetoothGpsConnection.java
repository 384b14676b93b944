/**
 * GPS provider reading positions from a Bluetooth GPS receiver.
 */
public final class BluetoothGpsConnection extends GpsProvider {
	/** Connection to Bluetooth device. */
	private volatile BluetoothGpsReader connection;

	/** GPS URL used for connecting to it. */
	private volatile String address = null;

	/** Milliseconds between location updates. */
	private int intervalMs;

	/** Maximum time in milliseconds to wait for a location. */
	private int timeoutMs;

	/** Maximum age in milliseconds of a cached location. */
	private int maxAgeMs;

	/**
	 * Create a GPS connection service.
	 * 
	 * @param config
	 *            configuration with interval, timeout, maximum age and target device
	 * 
	 * @exception GpsException
	 *                if GPS components could not be created
	 */
	public BluetoothGpsConnection(DisplayConfig config) throws GpsException {
		// A target is connected only when one is present and not empty.
		this(config.getInterval(), config.getTimeout(), config.getMaxAge(), null);
		if (config.getTarget() != null && !config.getTarget().isEmpty()) {
			setDeviceAddress(config.getTarget().getAddress());
		}
	}

	/**
	 * Create a GPS connection service.
	 * 
	 * @param interval
	 *            time between position updates requested in seconds
	 * @param timeout
	 *            maximum time GPS receiver can wait for response in seconds
	 * @param maxAge
	 *            time stale position can be used for before discarding it in seconds
	 * @param selectedDevice
	 *            ignored
	 * 
	 * @exception GpsException
	 *                if GPS components could not be created
	 */
	private BluetoothGpsConnection(int interval, int timeout, int maxAge, String selectedDevice) throws GpsException {
		super();

		// Seconds become milliseconds, and non-positive values fall back to 7 s timeout, 1 s
		// interval and 20 s maximum age. Example: interval 0 gives 1000 ms, timeout 3 gives 3000
		// ms.
		this.timeoutMs = (timeout > 0 ? timeout : 7) * 1000;
		this.intervalMs = (interval > 0 ? interval : 1) * 1000;
		this.maxAgeMs = (maxAge > 0 ? maxAge : 20) * 1000;
		this.address = null;
		this.listener = new ConnectionListener(this, this);

		/* Connect immediately when a address is provided */
		if (address != null) {
			setDeviceAddress(address);
		}
	}

	/**
	 * Disconnect current GPS device.
	 */
	public final void reset() {
		// Stop first, then clear, so repeated resets do nothing more.
		if (connection != null) {
			connection.stop();
		}
		connection = null;
	}

	/**
	 * Change the device address currently used and reconnect.
	 * 
	 * @param address
	 *            address of GPS
	 * 
	 * @exception GpsException
	 *                when address is <code>null</code> or connection failed
	 */
	public final void setDeviceAddress(final String address) throws GpsException {
		final String url;

		/* Set new address and reconnect */
		this.address = address;
		// The old connection is dropped before the check, so a null address leaves no connection
		// and isSupported() returns false.
		reset();

		if (address == null) {
			throw new GpsException("Not a valid bluetooth address");
		}

		/* Build Bluetooth address */
		url = "btspp://" + address + ":1;authenticate=false;master=false;encrypt=false";
		// The URL opens serial-port channel 1 and asks for no authentication, encryption or master
		// role.
		DebugLog.log("Connect to " + url);

		/* Create connection */
		try {
			this.connection = new BluetoothGpsReader(listener, intervalMs, timeoutMs, maxAgeMs, url);
		} catch (final RuntimeException ex) {
			// Runtime failures while creating the reader surface as GpsException with the same
			// message.
			throw new GpsException(ex.getMessage());
		}
	}

	/**
	 * If Bluetooth device is known currently.
	 * 
	 * @return <code>true</code> if transport address exists
	 */
	public final boolean isSupported() {
		return address != null;
	}
}
