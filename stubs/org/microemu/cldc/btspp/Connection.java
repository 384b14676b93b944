/*
 * Stand-in for MicroEmulator's JSR-82 module, which is not served: the "btspp" protocol handler that
 * MicroEmulator's Connector looks up by name. It hands the URL on to BlueCove.
 */
package org.microemu.cldc.btspp;

import java.io.IOException;

import org.microemu.microedition.io.ConnectionImplementation;

import com.intel.bluetooth.MicroeditionConnector;

public class Connection implements ConnectionImplementation {
	public javax.microedition.io.Connection openConnection(String name, int mode, boolean timeouts)
			throws IOException {
		return MicroeditionConnector.open(name, mode, timeouts);
	}
}
