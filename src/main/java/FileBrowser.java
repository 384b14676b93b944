import java.io.IOException;
import java.util.Enumeration;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

/**
 * A screen that allows the user to browse the device's file system an pick a
 * file.
 */
public final class FileBrowser extends List implements CommandListener {
	public static final Command selectCommand = new Command("Select", Command.SCREEN, 1);
	public static final Command failureCommand = new Command("Failure", Command.SCREEN, 0);	
	private String path;  // Current directory or file url (end with '/')
	private String selectedName = ""; // Name of the the selected file.
	
	private Image dirIcon;
	private Image fileIcon;
	
	private CommandListener listener;
	
	private String label = null;
	private String title;
	private volatile Throwable error;
	
	/**
	 * Creates a file browser that starts in the specified directory.
	 * 
	 * @param path
	 *            the base directory to open, "/" is treated as the device root.
	 */
	public FileBrowser(final Display display, final CommandListener commandListener, final String path) {
		// IMPLICIT lets the select action fire as soon as an item is chosen.
		super("", Choice.IMPLICIT);		
		
		this.path = ((path == null) || (path.length() == 0)) ? "/" : path;
		// The List delivers commands to this browser. The setCommandListener below is the override
		// that only stores the outer listener, so later calls never replace this one.
		super.setCommandListener(this);
		setCommandListener(commandListener);
		setSelectCommand(selectCommand);
		
		// A missing icon leaves the field null and entries are listed without an image.
		try {
			dirIcon = Image.createImage("/res/dir.png");
		} catch (final IOException e) {
			dirIcon = null;
		}
		try {
			fileIcon = Image.createImage("/res/file.png");
		} catch (final IOException e) {
			fileIcon = null;
		}
		
		loadEntries();
	}
	
	private void loadEntries() {
		// Directory listing runs on its own thread so file-system access stays off the event
		// thread. The list is cleared and refilled when it finishes.
		new Thread(new DirectoryLoader(this)).start();
	}
	
	/**
	 * Called when a command is issued to the FileBrowser object.
	 * 
	 * @param c
	 *            the Command that was invoked.
	 * @param d
	 *            the Displayable that the Command was invoked on.
	 */
	public final void commandAction(final Command c, final Displayable d) {
		if (c.equals(FileBrowser.selectCommand)) {
			final List list = (List) d;
			// The name is read on the event thread, before the handler thread starts.
			selectedName = list.getString(list.getSelectedIndex());
			new Thread(new FileSelectionHandler(this)).start();
		} else {
			listener.commandAction(c, d);
		}

	}
	
	/**
	 * Sets the title to use for the browser.
	 * 
	 * @param t
	 *            the title to use.
	 */
	public final void setTitle(final String t) {
		// Storing the title stops refreshDirectory from replacing it with the path.
		this.title = t;
		super.setTitle(t);
	}
	
	/**
	 * Gets the last error that occurred during the file selection process.
	 * 
	 * @return the description of the last error that occurred. Returns null if
	 *         no error occurred.
	 */
	public final String getErrorMessage() {
		return error != null ? error.getMessage() : null;
	}

	/**
	 * Gets the current directory.
	 * 
	 * @return the current directory path.
	 */
	public final String getPath() {
		return path;
	}
	
	/**
	 * Sets the command listener
	 * 
	 * @param commandListener
	 *            the command listener to set.
	 */
	public final void setCommandListener(final CommandListener commandListener) {
		this.listener = commandListener;
	}
	
	static void refreshDirectory(FileBrowser fileBrowser) {
		// If there's no title then show the path instead.
		if (fileBrowser.title == null) {
			fileBrowser.setListTitle(fileBrowser.path);
		}
		
		FileConnection fc = null;
		Enumeration en = null;
		fileBrowser.deleteAll();
		
		// The root shows only "..", which navigate ignores, followed by the file system roots.
		if ("/".equals(fileBrowser.path)) {
			// The root file system listFiles would return in list.
			fileBrowser.append("..", fileBrowser.dirIcon);
			en = FileSystemRegistry.listRoots();
		} else {
			try {
				fc = (FileConnection) Connector.open("file:///" + fileBrowser.path);
				en = fc.list();
			} catch (final IOException ioe) {
				// Leave en list null. This forces the directory to be closed.
			}
			
			fileBrowser.append(".", fileBrowser.dirIcon);
			fileBrowser.append("..", fileBrowser.dirIcon);
		}
		
		if (en == null) {
			if (fc != null) {
				try {
					// If we can't list any files then make sure the dir is closed.
					fc.close();
				} catch (final IOException e) {
					e.printStackTrace();
				}
			}
		} else {
			
			// Add the listed files to the FileBrowser control
			while (en.hasMoreElements()) {
				final String fileName = (String) en.nextElement();
				// Listed names ending in '/' are directories.
				if (fileName.charAt(fileName.length() - 1) == '/') {
					fileBrowser.append(fileName, fileBrowser.dirIcon);
				} else {
					fileBrowser.append(fileName, fileBrowser.fileIcon);
				}
			}
			
			if (fc != null) {
				try {
					fc.close();
				} catch (final IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	static Throwable setError(FileBrowser fileBrowser, Throwable t) {
		// Returns the same throwable so it can be used inside an expression.
		return fileBrowser.error = t;
	}

	static void notifyResult(FileBrowser fileBrowser) {
		// Sends failureCommand if an error was recorded and selectCommand otherwise. Nothing is
		// sent when no listener is set.
		if (fileBrowser.listener != null) {
			if (fileBrowser.error != null) {
				fileBrowser.listener.commandAction(failureCommand, fileBrowser);
			} else {
				fileBrowser.listener.commandAction(selectCommand, fileBrowser);
			}
		}
	}

	/**
	 * Navigates the list to the given selection and reloads the entries.
	 * 
	 * @param selection the selected entry, ".." moves up one directory.
	 */
	static void navigate(FileBrowser fileBrowser, String selection) {
		if (fileBrowser.path.equals("/")) {
			// Special handling of root file system case.
			if (selection.equals("..")) {
				// Do nothing, we are at top of fs
				return;
			} else {
				// At the root the selection is a root name, which becomes the whole path.
				fileBrowser.path = selection;
			}
		} else {

			if (selection.equals("..")) {

				// The search starts before the trailing '/'. "E:/photos/" goes to "E:/", and "E:/"
				// goes to "/".
				int position = fileBrowser.path.lastIndexOf('/',
						fileBrowser.path.length() - 2);

				if (position != -1) {
					fileBrowser.path = fileBrowser.path.substring(0, position + 1);
				} else {
					fileBrowser.path = "/";
				}
			} else {
				// Directory names end in '/', so the path keeps its trailing slash.
				fileBrowser.path += selection;
			}
		}

		fileBrowser.loadEntries();
	}

	static String getSelectedName(FileBrowser fileBrowser) {
		return fileBrowser.selectedName;
	}

	// Shows a title on the list without storing it as the browser's own title.
	private void setListTitle(String t) {
		super.setTitle(t);
	}
}
