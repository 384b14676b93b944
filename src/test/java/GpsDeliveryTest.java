/*
 * Checks two behaviours of the Bluetooth GPS reader, using a connection whose listener is a
 * DistanceScreen. First, its watchdog moves both the screen and the connection to mode 2 and
 * replaces the parser's fix with an invalid one, then to mode 3 once stopped. Second, stop returns
 * within 3 s while a read is blocked on a socket that never sends. The connection and the screen
 * are static and set up once for both tests.
 */
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Delivery of GPS modes to the status indicators, and the Bluetooth reader's watchdog.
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
	void watchdogReportsStaleDataAndInvalidatesTheFix() {
		final BluetoothGpsReader reader = new BluetoothGpsReader(gps.listener, 1000, 200, 600, "btspp://000000000000:1");
		final GpsFix first = BluetoothGpsReader.getParser(reader).getFix();
		try {
			waitForMode(2);
			assertNotSame(first, BluetoothGpsReader.getParser(reader).getFix());
			assertTrue(!BluetoothGpsReader.getParser(reader).getFix().isValid());
		} finally {
			// Stopped in finally so that the reader's thread does not outlive a failed assertion.
			reader.stop();
		}
		waitForMode(3);
	}

	@Test
	void stopEndsAReadFromAReceiverThatSendsNothing() throws Exception {
		// Port 0 lets the system pick a free port.
		try (ServerSocket receiver = new ServerSocket(0)) {
			final BluetoothGpsReader reader = new BluetoothGpsReader(gps.listener, 1000, 60000, 60000,
					"socket://localhost:" + receiver.getLocalPort());
			try (Socket silent = receiver.accept()) {
				// Gives the reader time to connect and block in its read before stop is called;
				// assertTimeoutPreemptively runs stop on another thread and fails it after 3 s.
				Phone.pause(500);
				assertTimeoutPreemptively(Duration.ofSeconds(3), reader::stop);
			}
		}
	}

	/** Waits until the indicator and the provider are in the mode, which UpdateHandler's thread hands on. */
	private static void waitForMode(final int mode) {
		// Polls every 50 ms for at most 3 s; both values are checked because they may change at
		// different moments.
		final long end = System.currentTimeMillis() + 3000;
		while (screen.mode != mode || gps.getMode() != mode) {
			assertTrue(System.currentTimeMillis() < end, "mode " + screen.mode + " / " + gps.getMode() + ", not " + mode);
			Phone.pause(50);
		}
	}
}
