import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Base class for screens that paint their own content. The screen is cleared before the content is painted.
 */
public abstract class InfoCanvas extends Canvas {
	/** Width of the screen in pixels. */
	protected int screenWidth;

	/** Height of the screen in pixels. */
	protected int screenHeight;

	/** Height of a line of text in the default font. */
	protected int lineHeight;

	/**
	 * Initialize a new canvas with the size of the screen.
	 */
	protected InfoCanvas() {
		super();

		screenWidth = getWidth();
		screenHeight = getHeight();
		lineHeight = Font.getDefaultFont().getHeight();
	}

	/**
	 * Clear the screen and paint the content.
	 * 
	 * @param g
	 *            graphics to paint on
	 */
	protected final void paint(final Graphics g) {
		g.setColor(0xffffff);
		g.fillRect(0, 0, getWidth(), getHeight());
		g.setColor(0x000000);
		g.setFont(Font.getDefaultFont());
		paint(g, getWidth(), getHeight());
	}

	/**
	 * Paint the content of the screen.
	 * 
	 * @param g
	 *            graphics to paint on
	 * @param w
	 *            available width
	 * @param h
	 *            available height
	 */
	protected abstract void paint(Graphics g, int w, int h);
}
