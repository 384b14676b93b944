import java.util.Enumeration;

/**
 * Class for enumerating location control point in reverse order.
 */
final class ReverseLocationEnumeration implements Enumeration {
	/** Ring buffer current index. */
	private int index;

	/** Number of values visited. */
	private int visited;

	/** Owner ring buffer. */
	private final RingBuffer owner;

	/**
	 * Initialize a reversed control point array.
	 * 
	 * @param owner
	 *            buffer containing control points
	 */
	public ReverseLocationEnumeration(final RingBuffer owner) {
		super();

		this.owner = owner;
		// Starts one slot before the buffer's current index and walks backwards.
		index = RingBuffer.getIndex(owner);

		/* Advance index to last value */
		retreat();
	}

	/**
	 * Get if more values are available.
	 * 
	 * @return <code>true</code> if more values available
	 */
	public final boolean hasMoreElements() {
		// Counted against the array length, not against how many points were stored.
		if (visited < RingBuffer.getBuffer(owner).length) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Get next value.
	 * 
	 * @return <code>Bounds</code> object
	 */
	public final Object nextElement() {
		final Bounds result = RingBuffer.getBuffer(owner)[index];
		retreat();
		visited++;
		return result;
	}

	/**
	 * Retreat index one step back to last control point.
	 */
	private void retreat() {
		index--;
		if (index < 0) {
			// Wraps around: with length 5, index 0 steps back to 4.
			index = RingBuffer.getBuffer(owner).length - 1;
		}
	}
}
