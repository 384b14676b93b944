/*
 * Runs WalkMe's jar on the headless phone. The first test goes through a first start with the
 * replayed track, then About, Help and both answers to Exit. It checks that no thread named
 * updater is left, then starts again and expects the walk screen without setup. The second test
 * clears the stores and sets an empty track, so choosing the internal GPS ends in a failure alert
 * and then the settings form.
 */
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * Jobs 1, 2, 8 and 9 on WalkMe's jar: start-up with the internal GPS, its fixes on the walk screen, About, Help
 * and Exit.
 */
class StartupIT {
	@Test
	void firstStartThenAboutHelpExitAndTheNextStartGoesToTheWalkScreen() {
		Phone.startWithInternalGps();

		Phone.press("About");
		String about = Phone.waitFor("Version 1.0.0", 3000);
		assertTrue(about.contains("WalkMe developers"), about);
		Phone.press("OK");
		Phone.press("Help");
		Phone.waitFor("WalkMe counts the", 3000);
		Phone.press("OK");
		Phone.press("Exit");
		Phone.waitFor("Do you wish to quit WalkMe?", 3000);
		Phone.press("No");
		Phone.waitFor("Press Begin to", 3000);
		Phone.press("Exit");
		Phone.press("Yes");
		// Gives the threads time to end before they are listed.
		Phone.pause(2000);
		assertFalse(running("updater"), "the GPS updater thread ended");

		Phone.startWalkMe();
		Phone.waitFor("Press Begin to", 10000);
	}

	@Test
	void internalGpsOutOfServiceOpensSettings() {
		Phone.forget();
		System.setProperty("location.track", "");
		Phone.startWalkMe();
		Phone.waitFor("Has this phone build-in GPS?", 5000);
		Phone.press("Yes");
		Phone.dismiss();
		String alert = Phone.waitFor("Failed to connect", 5000);
		assertTrue(alert.contains("Location service out of service"), alert);
		Phone.dismiss();
		Phone.waitFor("WalkMe settings", 3000);
	}

	private static boolean running(final String name) {
		// Ten spare slots, because threads may start between activeCount and enumerate, and
		// enumerate drops any that do not fit.
		final Thread[] threads = new Thread[Thread.activeCount() + 10];
		final int count = Thread.enumerate(threads);
		for (int i = 0; i < count; i++) {
			if (name.equals(threads[i].getName())) {
				return true;
			}
		}
		return false;
	}
}
