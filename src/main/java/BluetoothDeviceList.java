import java.util.Hashtable;

import javax.bluetooth.BluetoothStateException;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

/**
 * List of all detected devices.
 */
public final class BluetoothDeviceList extends List implements CommandListener {
	/**
	 * Command for selecting device.
	 */
	public final static Command selectCommand = new Command("Select", Command.ITEM, 0);

	/**
	 * Command for canceling operation.
	 */
	public final static Command cancelCommand = new Command("Cancel", Command.CANCEL, 0);

	/**
	 * Command for refereshing list.
	 */
	private final static Command refreshCommand = new Command("Refresh", Command.SCREEN, 1);

	/**
	 * List of devices currently indexed.
	 */
	private final Hashtable devices = new Hashtable();

	/**
	 * Currently active device search.
	 */
	private DeviceSearcher search;

	/**
	 * Command listener to notify.
	 */
	private CommandListener listener;

	/**
	 * Display to change.
	 */
	private Display display;

	/**
	 * Initialize a new UI for selecting Bluetooth device.
	 * 
	 * @param display
	 *            display to update
	 * @param title
	 *            initial form title
	 */
	private BluetoothDeviceList(final Display display, final String title) {
		// An implicit list with selectCommand as its select command, so picking an entry fires
		// selectCommand.
		super(title, List.IMPLICIT);
		super.addCommand(cancelCommand);
		super.addCommand(refreshCommand);
		super.addCommand(selectCommand);
		super.setSelectCommand(selectCommand);

		this.display = display;
	}

	/**
	 * Initialize list for empty device.
	 * 
	 * @param display
	 *            display to set this form on
	 */
	public BluetoothDeviceList(final Display display) {
		this(display, "Bluetooth devices");
	}

	/**
	 * Set command listener for list.
	 * 
	 * @param listener
	 *            command listeners to notify
	 */
	public final void setCommandListener(final CommandListener listener) {
		// The given listener is kept aside and this list registers itself, so refresh is handled
		// here before every command is passed on.
		this.listener = listener;
		super.setCommandListener(this);
	}

	/**
	 * Handle command actions on list.
	 * 
	 * @param command
	 *            requested action
	 * @param display
	 *            display receiving command
	 */
	public final void commandAction(final Command command, final Displayable display) {
		/* Refresh list */
		if (display == this) {
			// Refresh restarts the search here, and the command is still forwarded below.
			if (command == refreshCommand) {
				startSearch();
			}
		}

		/* Forward command */
		if (listener != null) {
			// Forwarded with this list as the source.
			listener.commandAction(command, this);
		}
	}

	/**
	 * Get handle of currently selected device.
	 * 
	 * @return handle of selected device
	 */
	public final synchronized SavedDevice getSelectedDevice() {
		final int index;

		/* Retrieve selected item */
		index = super.getSelectedIndex();
		// getSelectedIndex() gives -1 on an empty list, and then no device is returned.
		if (index >= 0) {
			final String key;

			// Device names are the table keys, so the visible string finds the saved device.
			key = super.getString(index);
			return (SavedDevice) this.devices.get(key);
		}
		return null;
	}

	/**
	 * Search for devices. This is executed in a asynchronous way that lists all devices when found.
	 */
	public final void startSearch() {
		/* Cancel any previous active search */
		if (this.search != null) {
			// The running search is stopped before the lock is taken.
			this.search.stopSearch();
		}

		/* Block searching */
		synchronized (this) {
			try {
				/* Clear list */
				devices.clear();
				// The table and the visible list are cleared together so names and entries stay in
				// step.
				super.deleteAll();

				this.setStatusTitle("Start search");
				// The searcher reports back through the static accessors below. Its constructor
				// can throw BluetoothStateException.
				this.search = new DeviceSearcher(BluetoothDeviceList.this);
			} catch (final BluetoothStateException ex) {
				final Alert errorAlert;

				/* Signal error to user */
				errorAlert = new Alert("Error", "Failed to access bluetooth device: " + ex.getMessage(), null,
						AlertType.ERROR);
				// FOREVER keeps the error until it is dismissed, and this list is shown again
				// afterwards.
				errorAlert.setTimeout(Alert.FOREVER);
				this.display.setCurrent(errorAlert, this);
			}
		}
	}

	/**
	 * Add a device to current list. This is executed in a asynchronous way by enumerating all devices when found.
	 * Executed from different thread and must therefore be synchronized.
	 * 
	 * @param deviceName
	 *            human readable name of Bluetooth device
	 * @param url
	 *            address of Bluetooth device
	 */
	private synchronized void addDevice(final String deviceName, final String url) {
		final SavedDevice old;

		/* Add device, or update old device */
		old = (SavedDevice) devices.put(deviceName, new SavedDevice(deviceName, url));
		// put() replaces the entry of a name already seen. Only a new name is appended, so a
		// duplicate updates the URL without adding a second row.
		if (old == null) {
			super.append(deviceName, null);

			/* Select last device if it is the only one or seems to be a GPS */
			if (super.size() == 1 || deviceName.toUpperCase().indexOf("GPS") != -1
					|| deviceName.indexOf("HOLUX") != -1 || deviceName.indexOf("Nokia LD-") != -1) {
				// Selects the first device found, or any device whose name looks like a GPS. "GPS"
				// is matched ignoring case, the other names exactly. A later match moves the
				// selection.
				super.setSelectedIndex(super.size() - 1, true);
			}
		}
	}

	/**
	 * Safely set title to list. An <code>IndexOutOfBoundsException</code> is discarded.
	 * 
	 * @param label
	 *            new title of list
	 */
	private synchronized void setStatusTitle(final String label) {
		// setTitle can throw IndexOutOfBoundsException here. It is discarded so a status update
		// from the search cannot propagate it.
		try {
			super.setTitle(label);
		} catch (final IndexOutOfBoundsException ignored) {
			// ignored
		}
	}

	/**
	 * Accessor for <code>BluetoothDeviceList.setStatusTitle(String)</code> used by the device search.
	 * 
	 * @param deviceList
	 *            device list to update
	 * @param statusText
	 *            form title to set
	 */
	static void setTitleOf(final BluetoothDeviceList deviceList, final String statusText) {
		deviceList.setStatusTitle(statusText);
	}

	/**
	 * Accessor for <code>BluetoothDeviceList.devices</code> used by the device search.
	 * 
	 * @param deviceList
	 *            device list to read
	 */
	static Hashtable devicesOf(final BluetoothDeviceList deviceList) {
		// This returns the live table, not a copy. Callers share it with addDevice and
		// startSearch.
		return deviceList.devices;
	}

	/**
	 * Accessor for <code>BluetoothDeviceList.addDevice(String, String)</code> used by the device search.
	 * 
	 * @param list
	 *            device list to update
	 * @param deviceName
	 *            human readable name of Bluetooth device
	 * @param address
	 *            address of Bluetooth device
	 */
	static void addDeviceTo(final BluetoothDeviceList list, final String deviceName, final String address) {
		list.addDevice(deviceName, address);
	}
}
