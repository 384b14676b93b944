import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * Form that displays information about MIDlet. The canvas displays logotype, version, vendor and URL-address.
 */
public final class AboutCanvas extends InfoCanvas {
	private String[] lines;

	private Image logo;

	private boolean stacked;

	/**
	 * Initialize a new about form.
	 */
	public AboutCanvas() {
		super();

		// An empty array lets layout() and paint() run before setAppInfo() is called.
		lines = new String[0];
		addCommand(UiResources.okCommand);
	}

	/**
	 * Set application information values displayed by form.
	 * 
	 * @param midlet
	 *            MIDlet to read properties from
	 */
	public final void setAppInfo(final MIDlet midlet) {
		final Vector result;

		/* Show MIDlet version, vendor and info URL */
		result = new Vector();
		String value;

		value = midlet.getAppProperty("MIDlet-Version");
		// Each property is optional. A missing one drops its lines, so the text can end up empty.
		if (value != null) {
			result.addElement("Version " + value);
		}

		LicenseChecker.isTrialExpired();
		value = midlet.getAppProperty("MIDlet-Vendor");
		if (value != null) {
			result.addElement("Copyright (c) 2008-2009");
			result.addElement(value);
		}
		value = midlet.getAppProperty("MIDlet-Info-URL");
		if (value != null) {
			result.addElement(value);
		}

		/* Copy lines */
		this.lines = new String[result.size()];
		for (int i = 0; i < lines.length; i++) {
			lines[i] = (String) result.elementAt(i);
		}

		/* Reload data */
		layout();
		// Repaint comes after layout() so paint sees the updated stacked flag.
		repaint();
	}

	/**
	 * Set logotype displayed above information.
	 * 
	 * @param logo
	 *            displayed logotype
	 */
	public final void setLogo(final Image logo) {
		this.logo = logo;

		layout();
		repaint();
	}

	/**
	 * Paint form.
	 * 
	 * @param g
	 *            graphics to paint on
	 * @param w
	 *            available width
	 * @param h
	 *            available height
	 */
	protected final void paint(final Graphics g, final int w, final int h) {
		// The first line of text starts at the top without a logo, half a line below the logo when
		// stacked, and otherwise at mid-height. Example: h = 200 centers the logo at 50 and starts
		// the text at 100.
		int y = 0;
		final int center = w / 2;

		/* No logo image */
		if (logo == null) {
			y = 0;
		} else if (stacked) { /* Stacked */
			g.drawImage(logo, center, 0, Graphics.TOP | Graphics.HCENTER);
			y = logo.getHeight() + lineHeight / 2;
		} else { /* Get position text should start at */
			g.drawImage(logo, center, h / 4, Graphics.VCENTER | Graphics.HCENTER);
			y = h / 2;
		}
		for (int i = 0; i < lines.length; i++) {
			g.drawString(lines[i], center, y, Graphics.TOP | Graphics.HCENTER);
			y += lineHeight;
		}
	}

	/**
	 * Decide whether logo and text are stacked from the top.
	 */
	private void layout() {
		// Stacked when the logo or the text block is taller than half the screen, since the other
		// layout gives each only one half. Example: 6 lines of 20 pixels need 120, more than half
		// of 200.
		stacked = false;
		if (logo != null && logo.getHeight() > screenHeight / 2) {
			stacked = true;
		}
		if (lines.length * lineHeight > screenHeight / 2) {
			stacked = true;
		}
	}
}
