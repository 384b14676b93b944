import java.util.Hashtable;

import javax.microedition.lcdui.Display;

/**
 * Color source reading system colors from a display, cached per display.
 */
public final class DisplayColors extends ColorSource {
	/** Cache entries of colors found for a certain display. */
	private static Hashtable cache = new Hashtable(1);

	/** Display to find colors for. */
	private Display display;

	/**
	 * Initialize a new color source for a display.
	 * 
	 * @param display
	 *            display source of colors
	 */
	private DisplayColors(final Display display) {
		super();

		this.display = display;
	}

	/**
	 * Get colors associated with particular display.
	 * 
	 * @param display
	 *            display to get colors from
	 * 
	 * @return display colors
	 */
	public static DisplayColors forDisplay(final Display display) {
		// Rejected up front because Hashtable cannot hold a null key.
		if (display == null) {
			throw new IllegalArgumentException("Display parameter cannot be null");
		}

		// One instance per display, created on first request and then reused.
		DisplayColors result = (DisplayColors) cache.get(display);
		if (result == null) {
			result = new DisplayColors(display);
			cache.put(display, result);
		}
		return result;
	}

	/**
	 * Get system color.
	 * 
	 * @param color
	 *            coder for requested color (see <code>Display.COLOR_xxx</code>)
	 * 
	 * @return system color in RGB
	 */
	public final int getColor(final int color) {
		// Read from the display on every call. Only the wrapper is cached, not the colors.
		return display.getColor(color);
	}
}
