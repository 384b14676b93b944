import java.util.Enumeration;

/**
 * A circular array.
 */
final class RingBuffer {
	    
    /** The array of stored items */
    private Bounds[] buffer;

    /** The next index to write to, wrapping around */
    private int index;

    /**
     * Construct a new ring buffer with the given length.
     */
    public RingBuffer(GpsListener owner, int length) {

    	// Preallocate the whole buffer
        buffer = new Bounds[length];
        // index is the next slot to write. The newest item sits one slot before it, wrapping.
        index = 0;
    }

    /** Store an item into the ring buffer */
    public final Bounds push(Bounds loc) {

        // Fetch the old location in this array slot
        Bounds old = buffer[index];
        
        // Store and remember the new location
        buffer[index++] = loc;
        // Writes cycle through the slots, e.g. with length 3: 0, 1, 2, 0. push returns null until
        // every slot has been filled once.
        if (index >= buffer.length) {
            index = 0;
        }
        
        // Return the older location in this slot, if any
        return old;
    }
        
    /** Return an enumeration for accessing the ring buffer. It covers
     * the items in the buffer from the newest backwards. May return
     * null items.
     */
    public final Enumeration elements() {
        // The enumeration reads the live array, so later pushes can overwrite slots it has not
        // reached yet.
        return new ReverseLocationEnumeration(this);
    }

    /**
     * Exposes the next write slot.
     */
    static int getIndex(RingBuffer buffer) {
        return buffer.index;
    }

    /**
     * Returns the live array, not a copy.
     */
    static Bounds[] getBuffer(RingBuffer buffer) {
        return buffer.buffer;
    }


    /**
     * An enumerator for reverse order from the latest element
     * down to the earliest.
     */
    private static final class ReverseLocationEnumeration implements Enumeration {

        /** Direct reference to the location buffer that will not change */
        private Bounds[] array;
        
        /** The current index */
        private int index;
        
        /** The number of slots still to visit */
        private int end;
        
        /** Constructor */
        public ReverseLocationEnumeration(RingBuffer buffer) {
            
            // Shares the buffer's array; nothing is copied.
            this.array = buffer.buffer;

            // Start at the newest item. An index of 0 means the last write went to the final slot.
            if (buffer.index == 0) {
                this.index = array.length - 1;
            } else {
                this.index = buffer.index - 1;
            }
            
            // Every slot is visited exactly once, filled or not, so unfilled slots yield null.
            this.end = array.length;
        }

        public final boolean hasMoreElements() {
        
            return end > 0;

        }
        
        public final Object nextElement() {
            Object ret = array[index];
            --end;
            
            // Walks backwards with wrap-around. Example: length 3 and write index 1 gives slots 0,
            // 2, 1.
            if (index == 0) {
                index = array.length - 1;
            } else {
                --index;
            }
            
            return ret;
        }
    }
}
