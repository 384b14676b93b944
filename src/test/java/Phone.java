import java.io.File;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;

/**
 * Test helper: MicroEmulator's headless phone, with record stores in memory, used as a person would use it: it
 * reads the current screen and chooses its commands by their labels.
 */
final class Phone {
	private Phone() {
	}

	/** Starts the phone with MicroEmulator's arguments: a MIDlet jar or class, or none for its launcher. */
	static void start(final String... args) {
		Headless.main(args);
	}

	/** Starts the phone with its launcher only: record stores, screens and files for WalkMe's parts. */
	static Display boot() {
		// This implementation gives the file connections the exporters write through.
		start("--impl", "org.microemu.cldc.file.FileSystem");
		return Display.getDisplay(MIDletBridge.getCurrentMIDlet());
	}

	/** Shows a screen on the phone. */
	static void show(final Displayable screen) {
		display().getDisplay().setCurrent(screen);
		pause(300);
	}

	/** A valid fix at a time given in seconds. */
	static GpsFix fix(final double latitude, final double longitude, final float altitude, final float speed,
			final long seconds) {
		final GpsFix fix = new GpsFix();
		fix.setLatitude(latitude);
		fix.setLongitude(longitude);
		fix.setAltitude(altitude);
		fix.setSpeed(speed);
		// Seconds become the milliseconds the fix keeps.
		fix.setTimestamp(seconds * 1000);
		fix.setValid(true);
		return fix;
	}

	/** Starts WalkMe from its jar, with the JSR-75 file system and record stores kept in files. */
	static void startWalkMe() {
		// Record stores kept as files survive a restart; forget deletes them.
		start("--impl", "org.microemu.cldc.file.FileSystem", "--rms", "file", System.getProperty("walkme.jar"));
		// The empty text matches any screen, so this only waits for one to be current.
		waitFor("", 5000);
		// MicroEmulator's own list, not WalkMe's setup list, needs Start to launch the MIDlet.
		if (current() instanceof List && !screen().contains("WalkMe Setup")) {
			press("Start"); // MicroEmulator's launcher
		}
	}

	/** Folder of the phone's files and record stores. */
	static File home() {
		return new File(System.getProperty("user.home"), ".microemulator");
	}

	/** Removes WalkMe's record stores, so that the next start is a first start. */
	static void forget() {
		final File[] stores = new File(home(), "suite-WalkMe").listFiles();
		// listFiles gives null before the first start creates the folder.
		for (int i = 0; stores != null && i < stores.length; i++) {
			stores[i].delete();
		}
	}

	/**
	 * First start with the internal GPS replaying stubs/walk.track: its info, then settings, as no weight is set
	 * yet; saved with English units, the walk screen shows the fixes.
	 */
	static void startWithInternalGps() {
		forget();
		System.setProperty("location.track", "stubs/walk.track");
		startWalkMe();
		waitFor("Has this phone build-in GPS?", 5000);
		press("Yes");
		waitFor("uses the internal GPS", 5000);
		dismiss();
		// A first start shows English units selected and no weight.
		waitFor("WalkMe settings\nUnit [ ]Metric [x]English \nWeight [lb] \n", 5000);
		type("Weight", "154");
		type("Step length", "28");
		press("Save");
		waitFor("Press Begin to", 10000);
	}

	/** Selects the entry of the current list with the fire key. */
	static void select(final String entry) {
		final List list = (List) current();
		for (int i = 0; i < list.size(); i++) {
			if (entry.equals(list.getString(i))) {
				// The entry is selected, then fire is pressed as on a device, so the list's select
				// command runs.
				list.setSelectedIndex(i, true);
				key(Canvas.FIRE);
				return;
			}
		}
		throw new AssertionError("no " + entry + " on: " + screen());
	}

	private static DisplayAccess display() {
		return MIDletBridge.getMIDletAccess().getDisplayAccess();
	}

	static Displayable current() {
		return display().getCurrent();
	}

	/** Chooses the command of the current screen with this label. */
	static void press(final String label) {
		final Vector commands = display().getCurrentUI().getCommandsUI();
		for (int i = 0; i < commands.size(); i++) {
			final Command command = ((CommandUI) commands.elementAt(i)).getCommand();
			if (label.equals(command.getLabel())) {
				press(command);
				return;
			}
		}
		throw new AssertionError("no command " + label + " on: " + screen());
	}

	/** Sends a command to the current screen, as its key would. */
	static void press(final Command command) {
		final Displayable screen = current();
		// The command runs on the event thread, as a key press would, with the screen it belongs
		// to.
		display().getDisplay().callSerially(new Runnable() {
			public void run() {
				display().commandAction(command, screen);
			}
		});
		// 300 ms lets the phone act on the command before the next step reads the screen.
		pause(300);
	}

	/** Dismisses the current alert. */
	static void dismiss() {
		press(Alert.DISMISS_COMMAND);
	}

	/** Presses the key of a game action (Canvas.UP, Canvas.FIRE, ...) on the current screen. */
	static void key(final int gameAction) {
		// A bare Canvas only maps the game action to this phone's key code.
		final int code = new Canvas() {
			protected void paint(final Graphics g) {
			}
		}.getKeyCode(gameAction);
		display().keyPressed(code);
		display().keyReleased(code);
		pause(300);
	}

	/** Types into the form's text field with this label. */
	static void type(final String label, final String text) {
		final Form form = (Form) current();
		for (int i = 0; i < form.size(); i++) {
			final Item item = form.get(i);
			// startsWith lets "Weight" match a label with a unit, such as "Weight [lb]".
			if (item instanceof TextField && item.getLabel().startsWith(label)) {
				((TextField) item).setString(text);
				return;
			}
		}
		throw new AssertionError("no field " + label + " on: " + screen());
	}

	/** Text shown on the current screen. */
	static String screen() {
		final Displayable screen = current();
		final StringBuffer text = new StringBuffer();
		if (screen == null) {
			// Before any screen is shown the text is empty.
			return "";
		}
		if (screen.getTitle() != null) {
			text.append(screen.getTitle()).append('\n');
		}
		if (screen instanceof Alert) {
			text.append(((Alert) screen).getString()).append('\n');
		} else if (screen instanceof List) {
			final List list = (List) screen;
			for (int i = 0; i < list.size(); i++) {
				text.append(list.getString(i)).append('\n');
			}
		} else if (screen instanceof Form) {
			final Form form = (Form) screen;
			for (int i = 0; i < form.size(); i++) {
				final Item item = form.get(i);
				// Each item is one line, "label value", which waitFor matches, e.g. "Weight [lb]
				// \n".
				text.append(item.getLabel()).append(' ');
				if (item instanceof TextField) {
					text.append(((TextField) item).getString());
				} else if (item instanceof StringItem) {
					text.append(((StringItem) item).getText());
				} else if (item instanceof ChoiceGroup) {
					final ChoiceGroup choice = (ChoiceGroup) item;
					for (int j = 0; j < choice.size(); j++) {
						text.append(choice.isSelected(j) ? "[x]" : "[ ]").append(choice.getString(j)).append(' ');
					}
				}
				text.append('\n');
			}
		} else if (screen instanceof Canvas) {
			// A canvas's text is caught by painting it into Texts.
			final Texts g = new Texts();
			display().paint(g);
			text.append(g.drawn);
		}
		return text.toString();
	}

	/** Waits until the current screen shows the text; fails after the time. */
	static String waitFor(final String shown, final long millis) {
		final long end = System.currentTimeMillis() + millis;
		String text = screen();
		// An empty text still waits until a screen is current.
		while (!text.contains(shown) || current() == null) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("\"" + shown + "\" not shown on: " + text);
			}
			pause(100);
			text = screen();
		}
		return text;
	}

	static void pause(final long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException ex) {
			// An interrupt fails the test rather than cutting the pause short silently.
			throw new AssertionError(ex);
		}
	}

	/** Graphics that keeps the strings drawn on it. */
	static final class Texts extends Graphics {
		final StringBuffer drawn = new StringBuffer();

		private Font font = Font.getDefaultFont();

		public void drawString(final String s, final int x, final int y, final int anchor) {
			// Each drawn string becomes one line; all other drawing is dropped.
			drawn.append(s).append('\n');
		}

		public void setFont(final Font font) {
			// Kept so that getFont returns the font that paint set.
			this.font = font;
		}

		public void setColor(final int rgb) {
		}

		public int getColor() {
			return 0;
		}

		public void drawLine(final int x1, final int y1, final int x2, final int y2) {
		}

		public void fillRect(final int x, final int y, final int width, final int height) {
		}

		public void fillTriangle(final int x1, final int y1, final int x2, final int y2, final int x3, final int y3) {
		}

		public void drawImage(final Image image, final int x, final int y, final int anchor) {
		}

		public void drawRegion(final Image image, final int xSrc, final int ySrc, final int width, final int height,
				final int transform, final int x, final int y, final int anchor) {
		}

		public Font getFont() {
			return font;
		}
	}
}
