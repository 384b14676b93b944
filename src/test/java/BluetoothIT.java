/*
 * Runs the Bluetooth GPS search end to end. Before the test, a Bluetooth emulator server starts,
 * then a receiver process that replays stubs/walk.nmea, and the name that process prints is kept.
 * The test then steps through the search, selection and settings screens, checks that the chosen
 * receiver's fixes reach the walk screen, and restarts the application with that receiver saved.
 * Both processes are destroyed once all tests have run.
 */
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Jobs 2 and 6 on WalkMe's jar: the Bluetooth GPS search and the receiver's NMEA fixes, on BlueCove's emulated
 * radio with the receiver stand-in of stubs/.
 */
class BluetoothIT {
	private static Process radio;

	private static Process receiver;

	/** Friendly name of the receiver. */
	private static String name;

	@BeforeAll
	static void startRadioAndReceiver() throws Exception {
		// These properties point the Bluetooth library in this test process at the emulator; the
		// receiver process gets the same settings as command-line flags.
		System.setProperty("bluecove.stack", "emulator");
		System.setProperty("bluecove.emu.rmiRegistryHost", "localhost");
		radio = java("com.intel.bluetooth.emu.EmuServer").inheritIO().start();
		// Gives the emulator server time to start before the receiver process registers on it.
		Phone.pause(2000);
		receiver = java("-Dbluecove.stack=emulator", "-Dbluecove.emu.rmiRegistryHost=localhost",
				"receiver.GpsReceiver", "stubs/walk.nmea").redirectErrorStream(true).start();
		// Blocks until the receiver prints its first line; with stderr merged, an early error line
		// fails the assertion below and shows up as its message.
		final String line = new BufferedReader(new InputStreamReader(receiver.getInputStream())).readLine();
		assertTrue(line != null && line.startsWith("GPS receiver "), line);
		// The name lies between the fixed prefix and " at ", so "GPS receiver X at Y" yields "X",
		// the entry later looked for in the device list.
		name = line.substring("GPS receiver ".length(), line.indexOf(" at "));
	}

	@AfterAll
	static void stopRadioAndReceiver() {
		receiver.destroy();
		radio.destroy();
	}

	private static ProcessBuilder java(final String... args) {
		// The three extra slots hold the Java executable, "-cp" and this JVM's class path, so the
		// child runs with the test's classes.
		final String[] command = new String[args.length + 3];
		command[0] = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		command[1] = "-cp";
		command[2] = System.getProperty("java.class.path");
		System.arraycopy(args, 0, command, 3, args.length);
		return new ProcessBuilder(command);
	}

	@Test
	void searchSelectsTheReceiverWhoseFixesReachTheWalkScreen() {
		Phone.forget();
		Phone.startWalkMe();
		Phone.waitFor("Has this phone build-in GPS?", 5000);
		Phone.press("No");
		Phone.waitFor("uses a Bluetooth GPS", 3000);
		Phone.dismiss();
		Phone.waitFor("The system is about to search for your GPS receiver", 5000);
		Phone.dismiss();
		Phone.waitFor("Searching", 5000);
		// The device search can be slow, hence the 30-second wait; the returned screen text must
		// list the receiver.
		final String list = Phone.waitFor("device(s)", 30000);
		assertTrue(list.contains(name), list);
		Phone.select(name);
		Phone.waitFor("Your GPS receiver has now been set", 3000);
		Phone.dismiss();
		final String settings = Phone.waitFor("WalkMe settings", 3000);
		assertTrue(settings.contains("Bluetooth GPS... " + name), settings);
		Phone.type("Weight", "154");
		Phone.type("Step length", "28");
		Phone.press("Save");
		Phone.waitFor("Press Begin to", 15000);
		Phone.press("Begin");
		Phone.waitFor("min/mil", 10000);
		Phone.press("Exit");
		Phone.press("Yes");

		// The second start must reach the begin prompt again, this time with the receiver chosen
		// above already saved.
		Phone.startWalkMe();
		Phone.waitFor("Press Begin to", 15000);
	}
}
