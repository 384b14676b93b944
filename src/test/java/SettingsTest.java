/*
 * Tests Settings and SavedDevice against the phone's record stores, with the phone booted once for
 * the class. The saving tests write settings, clear the cached instance by reflection and read
 * them back as a fresh start would. The others check the text parsing, the unit formats and
 * DistanceCalculator's stepwise growth. Settings is static, so unit system and weight carry over
 * between tests, and each test sets what it relies on.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Settings and the saved Bluetooth device in the record stores, and the unit conversions.
 */
class SettingsTest {
	@BeforeAll
	static void phone() {
		Phone.boot();
	}

	/** Reads the settings again from the record store, as a restart of WalkMe does. */
	private static void restart() throws Exception {
		final Field instance = Settings.class.getDeclaredField("instance");
		instance.setAccessible(true);
		// Clearing the private static field leaves no cached settings behind.
		instance.set(null, null);
	}

	@Test
	void englishSettingsAreKept() throws Exception {
		Settings.setUnitSystem(1);
		Settings.setWeightFromText("154");
		Settings.setStepLengthFromText("28");
		Settings.setAutoPauseSpeed(0.13f);
		Settings.setSlopeUsed(true);
		Settings.setExportFolder("c/walks/");
		Settings.setExportFormat(1, false);
		Settings.setProfile(new SavedDevice("NMEA GPS", "0B1000000000"));
		Settings.save();
		restart();

		assertTrue(Settings.isLoaded());
		assertTrue(Settings.isImperial());
		// 154 lb × 0.45359 ≈ 69.853 kg and 28 inch × 0.0254 = 0.7112 m are held in metric and
		// formatted back as 154 and 28.
		assertEquals(69.853, Settings.getWeight(), 0.001);
		assertEquals(0.7112, Settings.getStepLength(), 1e-5);
		assertEquals("154", Settings.formatWeight(false));
		assertEquals("28", Settings.formatStepLength(false));
		assertEquals(0.13f, Settings.getAutoPauseSpeed(), 1e-6);
		assertTrue(Settings.isSlopeUsed());
		assertEquals("c/walks/", Settings.getExportFolder());
		// setExportFormat(1, false) leaves format 0 on and turns format 1 off.
		assertTrue(Settings.isExportFormat(0));
		assertFalse(Settings.isExportFormat(1));
		// The profile prints as its name followed by its address in brackets.
		assertEquals("NMEA GPS[0B1000000000]", Settings.getProfile().toString());
	}

	@Test
	void metricSettingsWithInternalGpsAreKept() throws Exception {
		Settings.setUnitSystem(0);
		Settings.setWeightFromText("70");
		Settings.setStepLengthFromText("71");
		Settings.setProfile(null);
		Settings.save();
		restart();

		assertTrue(Settings.isMetric());
		assertEquals(70, Settings.getWeight(), 1e-6);
		assertEquals("71", Settings.formatStepLength(false));
		assertNull(Settings.getProfile());
		// A null profile also leaves no saved device in the store.
		assertNull(SavedDevice.load());
	}

	@Test
	void unconfiguredWeightIsZero() {
		Settings.setUnitSystem(0);
		// Text that is not a number leaves the weight at zero.
		Settings.setWeightFromText("heavy");
		assertTrue(Settings.isWeightZero());
	}

	@Test
	void formatsInBothUnitSystems() {
		// 0.7112 m is 28 inch, and true adds the unit, so the metric call without it gives a bare
		// 71; 3 m ÷ 0.9144 ≈ 3.3 yards.
		assertEquals("28 inch", Settings.formatCentimetres(1, 0.7112f, true));
		assertEquals("71", Settings.formatCentimetres(0, 0.7112f, false));
		assertEquals("3.3 y", Settings.formatAltitude(1, 3, 1, true));
		assertEquals("3.0 m", Settings.formatAltitude(0, 3, 1, true));
		Settings.setUnitSystem(1);
		// 1609.3 m is 1.0 mile in English units and 1.61 km in metric.
		assertEquals("1.0 mil", Settings.formatDistanceKm(1609.3f, true));
		Settings.setUnitSystem(0);
		assertEquals("1.61 km", Settings.formatDistanceKm(1609.3f, true));
	}

	@Test
	void savedDeviceIsStoredAndCleared() {
		SavedDevice.save(new SavedDevice("GPS", "0B1000000001"));
		assertEquals("0B1000000001", SavedDevice.load().getAddress());
		// Saving EMPTY still stores a record that loads as empty, while clear removes it so that
		// load gives null.
		SavedDevice.save(SavedDevice.EMPTY);
		assertTrue(SavedDevice.load().isEmpty());
		SavedDevice.clear();
		assertNull(SavedDevice.load());
	}

	@Test
	void distanceGrowsByStepsOfTheThreshold() {
		final DistanceCalculator distance = new DistanceCalculator(5);
		distance.update(new Bounds(60, 24, 0));
		// 3.3 m below the threshold are shown, but the next step is measured from the same start
		assertEquals(3.34, distance.update(new Bounds(60.00003, 24, 0)), 0.01);
		// 6.68 m reaches the 5 m step, so this point becomes the start of the next step.
		assertEquals(6.7, distance.update(new Bounds(60.00006, 24, 0)), 0.05);
		// Position 0, 0 is skipped and the total stays the same.
		assertEquals(6.7, distance.update(new Bounds(0, 0, 0)), 0.05); // not a valid position
		// 6.68 m more from 60.00006 gives 13.4.
		assertEquals(13.4, distance.update(new Bounds(60.00012, 24, 0)), 0.05);
	}
}
