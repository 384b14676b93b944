import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Delivery of GPS modes and fixes to the status indicators, and the Bluetooth reader's watchdog.
 */
class GpsDeliveryTest {
	private static BluetoothGpsConnection gps;

	private static DistanceScreen screen;

	@BeforeAll
	static void receiverWithoutAddress() throws GpsException {
		Phone.boot();
		gps = new BluetoothGpsConnection(new DisplayConfig(null));
		screen = new DistanceScreen();
		gps.addListener(screen);
	}

	@Test
	void fixReachesTheIndicator() {
		Phone.show(screen);
		gps.listener.postEventAndSample(1, Phone.fix(60.17, 24.94, 20, 1.4f, 1));
		Phone.waitFor("Press '1' to start", 2000);
		assertEquals(1, screen.mode);
		assertEquals(1, gps.getMode());
	}

	@Test
	void watchdogReportsStaleDataAndInvalidatesTheFix() {
		final BluetoothGpsReader reader = new BluetoothGpsReader(gps.listener, 1000, 200, 600, "btspp://000000000000:1");
		final GpsFix first = BluetoothGpsReader.getParser(reader).getFix();
		Phone.pause(1500);
		try {
			assertEquals(2, screen.mode);
			assertNotSame(first, BluetoothGpsReader.getParser(reader).getFix());
			assertTrue(!BluetoothGpsReader.getParser(reader).getFix().isValid());
		} finally {
			reader.stop();
		}
		assertEquals(3, gps.getMode());
	}
}
