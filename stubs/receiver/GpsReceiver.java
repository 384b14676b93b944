/*
 * Stand-in for a Bluetooth GPS receiver (a device). It runs in its own JVM on BlueCove's emulated radio stack,
 * offers a serial port (SPP) service on channel 1 and streams the NMEA sentences of a file to whoever connects,
 * one fix a second: a new fix starts at each GGA sentence. At the end of the file it starts over.
 *
 * Usage: java -Dbluecove.stack=emulator -Dbluecove.emu.rmiRegistryHost=localhost receiver.GpsReceiver FILE
 */
package receiver;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.UUID;
import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;
import javax.microedition.io.StreamConnectionNotifier;

public final class GpsReceiver {
	/** Serial port profile. */
	private static final UUID SERIAL_PORT = new UUID(0x1101);

	public static void main(String[] args) throws IOException {
		if (args.length != 1) {
			System.err.println("usage: GpsReceiver NMEA-FILE");
			System.exit(2);
		}
		final List<String> sentences = Files.readAllLines(Paths.get(args[0]), StandardCharsets.US_ASCII);
		LocalDevice device = LocalDevice.getLocalDevice();
		device.setDiscoverable(DiscoveryAgent.GIAC);
		StreamConnectionNotifier server = (StreamConnectionNotifier) Connector
				.open("btspp://localhost:" + SERIAL_PORT + ";name=NMEA GPS;authenticate=false;encrypt=false");
		System.out.println("GPS receiver " + device.getFriendlyName() + " at " + device.getBluetoothAddress()
				+ " streams " + args[0]);
		while (true) {
			final StreamConnection client = server.acceptAndOpen();
			new Thread(new Runnable() {
				public void run() {
					stream(client, sentences);
				}
			}).start();
		}
	}

	/** Streams the sentences until the client goes away. */
	private static void stream(StreamConnection client, List<String> sentences) {
		System.out.println("client connected");
		try (OutputStream out = client.openOutputStream()) {
			boolean first = true;
			while (true) {
				for (String line : sentences) {
					String sentence = line.trim();
					if (sentence.startsWith("$GPGGA") && !first) {
						Thread.sleep(1000);
					}
					first = false;
					if (sentence.length() > 0) {
						out.write((sentence + "\r\n").getBytes(StandardCharsets.US_ASCII));
						out.flush();
					}
				}
			}
		} catch (IOException | InterruptedException ex) {
			System.out.println("client gone: " + ex.getMessage());
		} finally {
			try {
				client.close();
			} catch (IOException ex) {
			}
		}
	}
}
