import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Screen shown while work is done in the background: a logo and a status text.
 */
public abstract class DisplayWrapper extends InfoCanvas {
	/** Display this screen is shown on. */
	private final Display display;

	/** Listener of the commands of this screen. */
	private CommandListener listener;

	/** Text telling what is being done. */
	private String statusText;

	/** Logo shown above the text. */
	private Image logo;

	/**
	 * Initialize a new screen.
	 * 
	 * @param display
	 *            display the screen is shown on
	 */
	protected DisplayWrapper(final Display display) {
		super();

		this.display = display;
	}

	/**
	 * Get the display this screen is shown on.
	 * 
	 * @return display
	 */
	public final Display getDisplay() {
		return display;
	}

	/**
	 * Set the listener of the commands of this screen.
	 * 
	 * @param listener
	 *            command listener
	 */
	public final void setCommandListener(final CommandListener listener) {
		this.listener = listener;
		super.setCommandListener(listener);
	}

	/**
	 * Get the listener of the commands of this screen.
	 * 
	 * @return command listener or <code>null</code>
	 */
	public final CommandListener getCommandListener() {
		return listener;
	}

	/**
	 * Set the text telling what is being done.
	 * 
	 * @param text
	 *            status text
	 */
	public final void setStatusText(final String text) {
		this.statusText = text;
		repaint();
	}

	/**
	 * Set the logo shown above the status text.
	 * 
	 * @param logo
	 *            logo image or <code>null</code>
	 */
	public final void setLogo(final Image logo) {
		this.logo = logo;
		repaint();
	}

	/**
	 * Paint the logo and status text in the middle of the screen.
	 */
	protected final void paint(final Graphics g, final int w, final int h) {
		final int y = h / 2;
		if (logo != null) {
			g.drawImage(logo, w / 2, y, Graphics.BOTTOM | Graphics.HCENTER);
		}
		if (statusText != null) {
			g.drawString(statusText, w / 2, y + lineHeight / 2, Graphics.TOP | Graphics.HCENTER);
		}
	}
}
