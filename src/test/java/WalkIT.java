import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * Job 3 on WalkMe's jar: a walk replayed by the internal GPS, 1.4 m/s to the north.
 */
class WalkIT {
	@Test
	void beginRouteAndEnd() {
		Phone.startWithInternalGps();
		Phone.press("Begin");
		// At 1.4 m/s, 20 s is about 28 m. That is 0.017 mile, or about 39 steps of 71.12 cm. The
		// timing of the replay varies, so ranges are matched.
		Phone.pause(20000);
		String sums = Phone.waitFor("Pace", 3000);
		// 1.4 m/s is 3.13 mph, 19.2 minutes a mile; 69.9 kg at 5.04 km/h burn 265 kcal/h
		assertTrue(sums.contains("19 min/mil"), sums);
		assertTrue(sums.matches("(?s).*Pace\\n2[5-6][0-9] kcal/h.*"), sums);
		assertTrue(sums.matches("(?s).*Distance\\n0\\.0[1-2] mil\\nSteps\\n[3-4][0-9].*"), sums);

		Phone.press("Route");
		Phone.waitFor("0.1 mil", 3000);

		Phone.press("End");
		Phone.press("Calories");
		Phone.waitFor("Stopped", 3000);
		Phone.press("Export");
		Phone.waitFor("The first time you export", 3000);
	}
}
