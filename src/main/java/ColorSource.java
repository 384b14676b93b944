/**
 * Base class for color resolvers.
 */
public abstract class ColorSource {
	/**
	 * Get system color.
	 * 
	 * @param color
	 *            coder for requested color (see <code>Display.COLOR_xxx</code>)
	 * 
	 * @return system color in RGB
	 */
	public abstract int getColor(final int color);
}
