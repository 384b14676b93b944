import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.jupiter.api.Test;

/**
 * The walk screen's states through its commands, and its auto pause.
 */
class WalkCanvasTest {
	/**
	 * The clock and position carry over between walkTo calls, so each call continues the same
	 * track.
	 */
	private long second = 0;

	private double latitude = 60;

	@Test
	void waitingBeginPauseResumeEndAndAutoPause() {
		final WalkCanvas walk = walkScreen();
		Phone.waitFor("Waiting for", 2000);
		walkTo(walk, 2, 1.4f);
		Phone.waitFor("Press Begin to", 2000);

		Phone.press("Begin");
		walkTo(walk, 30, 1.4f);
		// the first fix after Begin starts the clock: 28 steps of 1.4 m are 52 steps of 0.75 m;
		// 1.4 m/s is 11.9 minutes a kilometre; 70 kg at 5.04 km/h burn 265 kcal/h
		String sums = Phone.waitFor("Pace", 2000);
		assertTrue(sums.contains("Distance\n0.04 km\nSteps\n52\nPace\n26"), sums);
		assertTrue(sums.contains("Speed\n11 min/km"), sums);
		Phone.press("Pause");
		Phone.waitFor("paused", 2000);
		Phone.press("Resume");
		Phone.waitFor("Pace", 2000);
		Phone.key(Canvas.RIGHT);
		Phone.waitFor("0.1 km", 2000);
		Phone.key(Canvas.UP);
		Phone.waitFor("Calories", 2000);

		// A speed of 0 is below the 0.13 m/s auto-pause speed, so the walk pauses.
		walkTo(walk, 15, 0);
		Phone.waitFor("paused", 2000);

		Phone.press("End");
		Phone.waitFor("Stopped", 2000);
		Phone.press("Export");
		Phone.press("Begin");
		Phone.waitFor("Time\n0:00\nCalories\n0 kcal\nDistance\n0.0 km", 2000);
	}

	private static WalkCanvas walkScreen() {
		Phone.boot();
		Settings.setUnitSystem(0);
		Settings.setWeightFromText("70");
		Settings.setStepLengthFromText("75");
		Settings.setAutoPauseSpeed(0.13f);
		final WalkCanvas walk = new WalkCanvas(null);
		Phone.show(walk);
		return walk;
	}

	/** Fixes a second apart to the north at the speed. */
	private void walkTo(final WalkCanvas walk, final int seconds, final float speed) {
		for (int i = 0; i < seconds; i++) {
			second++;
			// speed / 111319.5 degrees of latitude is about `speed` metres.
			latitude += speed / 111319.5;
			walk.setMode(1);
			walk.onLocationUpdate(null, Phone.fix(latitude, 24, 20, speed, second));
		}
	}
}
