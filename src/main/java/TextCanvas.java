import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Screen showing lines of text, wrapped to the screen width and scrolled with the up and down keys.
 */
public abstract class TextCanvas extends InfoCanvas {
	/** Lines of text as appended. */
	private final Vector lines = new Vector();

	/** First wrapped row shown at the top of the screen. */
	private int topRow;

	/** Number of wrapped rows at the last painting. */
	private int rowCount;

	/** Number of rows that fit the screen at the last painting. */
	private int pageRows;

	/**
	 * Replace the text with a single message.
	 * 
	 * @param message
	 *            text to show
	 */
	public final void setMessage(final String message) {
		reset(false);
		appendLine(message);
	}

	/**
	 * Remove all text and scroll to the top.
	 * 
	 * @param repaint
	 *            <code>true</code> to repaint the screen now
	 */
	public final void reset(final boolean repaint) {
		lines.removeAllElements();
		topRow = 0;
		if (repaint) {
			repaint();
		}
	}

	/**
	 * Add a line of text at the end.
	 * 
	 * @param line
	 *            text to add
	 */
	public final void appendLine(final String line) {
		lines.addElement(line);
		repaint();
	}

	/**
	 * Paint the visible rows of text.
	 */
	protected void paint(final Graphics g, final int w, final int h) {
		final Font font = g.getFont();
		final Vector rows = new Vector();
		for (int i = 0; i < lines.size(); i++) {
			wrap((String) lines.elementAt(i), font, w - 4, rows);
		}
		rowCount = rows.size();
		pageRows = h / lineHeight;

		int y = 0;
		for (int i = topRow; i < rowCount && y < h; i++) {
			g.drawString((String) rows.elementAt(i), 2, y, Graphics.TOP | Graphics.LEFT);
			y += lineHeight;
		}
	}

	/**
	 * Scroll the text one row up or down.
	 */
	protected void keyPressed(final int keyCode) {
		final int action = getGameAction(keyCode);
		if (action == Canvas.UP && topRow > 0) {
			topRow--;
		} else if (action == Canvas.DOWN && topRow + pageRows < rowCount) {
			topRow++;
		}
		repaint();
	}

	/**
	 * Break a line of text into rows that fit the width, at spaces where possible.
	 */
	private static void wrap(final String text, final Font font, final int width, final Vector rows) {
		int start = 0;
		do {
			int end = text.length();
			while (end > start + 1 && font.substringWidth(text, start, end - start) > width) {
				final int space = text.lastIndexOf(' ', end - 1);
				end = space > start ? space : end - 1;
			}
			rows.addElement(text.substring(start, end));
			start = end;
			while (start < text.length() && text.charAt(start) == ' ') {
				start++;
			}
		} while (start < text.length());
	}
}
