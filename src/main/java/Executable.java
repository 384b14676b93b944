/**
 * Something that can run on another thread.
 */
public interface Executable extends Runnable {
	
}
