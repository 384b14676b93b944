/**
 * Runs the directory loading code on another thread.
 */
final class DirectoryLoader implements Runnable {
	private final FileBrowser owner;
	
	DirectoryLoader(FileBrowser owner) {
		this.owner = owner;
	}
	
	public void run() {
		try {
			FileBrowser.refreshDirectory(owner);
		} catch (SecurityException ex) {
			// A SecurityException is stored as the browser's error, then notifyResult still runs
			// so a result is reported.
			FileBrowser.setError(owner, ex);
			DebugLog.logException(ex);
			FileBrowser.notifyResult(owner);
		} catch (Exception ex) {
			// Any other exception is only logged; no error is stored and notifyResult is not
			// called.
			DebugLog.logException(ex);
		}				
	}

}
