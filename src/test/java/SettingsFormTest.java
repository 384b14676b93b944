/*
 * Drives a SettingsForm on the headless phone, which is booted once for the class. Each test
 * builds a new form in metric units, types into its fields through Phone and reads the result back
 * as screen text. The step-length test reaches the form's private static measure command by
 * reflection and walks a DistanceScreen through it with fixes and key presses.
 */
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The settings form: unit conversion of its fields and the step-length measurement.
 */
class SettingsFormTest {
	private static Display display;

	@BeforeAll
	static void phone() {
		display = Phone.boot();
	}

	@Test
	void switchingUnitsConvertsWeightAndStepLength() {
		final SettingsForm form = settings();
		Phone.type("Weight", "70");
		Phone.type("Step length", "71");
		final ChoiceGroup unit = (ChoiceGroup) form.get(0);
		unit.setSelectedIndex(1, true);
		// In MIDP, setting a selection from code does not notify the item state listener, so the
		// form is told by hand; 70 kg ÷ 0.4536 ≈ 154 lb and 71 cm ÷ 2.54 ≈ 28 inch.
		form.itemStateChanged(unit);
		String screen = Phone.screen();
		assertTrue(screen.contains("Weight [lb] 154\nStep length [inch] 28\n"), screen);
		unit.setSelectedIndex(0, true);
		form.itemStateChanged(unit);
		screen = Phone.screen();
		// Back in metric, 154 lb is 69.85 kg and 28 inch is 71.12 cm, shown rounded as 70 and 71.
		assertTrue(screen.contains("Weight [kg] 70\nStep length [cm] 71\n"), screen);
	}

	@Test
	void helpShowsTheSettingsHelp() {
		settings();
		Phone.press("Help");
		Phone.waitFor("Settings help\nUnit: Metric", 2000);
		Phone.press("OK");
		Phone.waitFor("WalkMe settings", 2000);
	}

	@Test
	void measuredStepLengthIsCopiedOnOk() throws Exception {
		final SettingsForm form = settings();
		final Field measure = SettingsForm.class.getDeclaredField("measureCommand");
		measure.setAccessible(true);
		form.commandAction((Command) measure.get(null), form.get(3));
		Phone.waitFor("Press the 1 button for each step", 2000);
		form.commandAction(Alert.DISMISS_COMMAND, Phone.current());
		Phone.waitFor("valid position", 2000);
		final DistanceScreen steps = (DistanceScreen) Phone.current();

		// A first valid fix moves the screen on to the prompt to start.
		steps.onLocationUpdate(null, Phone.fix(60, 24, 20, 1.4f, 1));
		Phone.waitFor("Press '1' to start", 2000);
		for (int i = 0; i < 60; i++) {
			steps.keyPressed('1');
		}
		for (int i = 1; i <= 9; i++) {
			// Nine fixes, each 5 / 111319.5 degrees (5 m) further north, add up to 45 m, and 45 m
			// over 60 steps is 0.75 m, shown as 75 cm.
			steps.onLocationUpdate(null, Phone.fix(60 + i * 5 / 111319.5, 24, 20, 1.4f, 1 + i));
		}
		// 45 m in 60 steps
		final String measured = Phone.waitFor("Steps\n60\nLength\n75 cm\nDistance\n45.0 m", 2000);
		Phone.press("OK");
		String screen = Phone.waitFor("WalkMe settings", 2000);
		assertTrue(screen.contains("Step length [cm] 75\n"), screen + measured);

		Phone.type("Step length", "71");
		form.commandAction((Command) measure.get(null), form.get(3));
		Phone.waitFor("Press the 1 button for each step", 2000);
		form.commandAction(Alert.DISMISS_COMMAND, Phone.current());
		Phone.waitFor("Press '1' to start", 2000);
		// Cancel must leave the typed 71 in place rather than a new measurement.
		Phone.press("Cancel");
		screen = Phone.waitFor("WalkMe settings", 2000);
		assertTrue(screen.contains("Step length [cm] 71\n"), screen);
	}

	private static SettingsForm settings() {
		final SettingsForm form = new SettingsForm(display);
		// Set before loadSettings so that each form opens in metric units whatever an earlier test
		// chose.
		Settings.setUnitSystem(0);
		form.loadSettings();
		Phone.show(form);
		return form;
	}
}
