final class FileSelectionHandler implements Runnable {
	private final FileBrowser owner;
	
	FileSelectionHandler(FileBrowser owner) {
		this.owner = owner;
	}

	public void run() {
		// Names ending in "/" and the parent entry ".." are navigated into; any other name is
		// reported as the selected file.
		if (FileBrowser.getSelectedName(owner).endsWith("/") || (FileBrowser.getSelectedName(owner).equals(".."))) {
			// File is a directory. Navigate.
			FileBrowser.navigate(owner, FileBrowser.getSelectedName(owner));
		} else {
			// Notify that a file has been selected.
			FileBrowser.notifyResult(owner);
		}
	}

}
