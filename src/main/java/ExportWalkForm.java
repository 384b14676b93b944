import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

/**
 * The form to start an export operation.
 */
public final class ExportWalkForm extends Form implements CommandListener, ItemCommandListener {

	/** the display to switch screen states for */
	private Display display;

	/** the directory browser */
	private FileBrowser folderBrowser;
	/** the progress form diplayed during export */
	private ConnectionTestDisplay exportProgressForm;
	/** the alert showing any error messages */
	private Alert exportFailedAlert;
	/** the alert shown when no export folder has been chosen yet */
	private Alert firstExportAlert;
		
	/** the file name text field */
	private TextField fileNameField;
	/** the string item to display the selected export folder */
	private StringItem exportFolderItem;
	/** the string item to open the browser */
	private StringItem browseFolderItem;
	/** the selection of export formats */
	private ChoiceGroup formatChoices;

	/** the available formats */
	private static final String[] FORMATS = { "KML", "GPX", "XML" };

	/** the next to be assigned command listener */
	private CommandListener listener;

	/** the attempted export file name */
	private String fileName = "";
	/** the walk to be exported */
	private RouteTracker walk;

	public ExportWalkForm(Display display) {
		super("Export walk");
		this.display = display;

		// Registers this form with LCDUI directly, because the overridden setCommandListener below
		// only stores the outer listener.
		super.setCommandListener(this);

		this.addCommand(UiResources.okCommand);
		this.addCommand(UiResources.cancelCommand);

		this.fileNameField = new TextField("File name", null, 50, TextField.ANY);
		this.fileNameField.setLayout(Item.LAYOUT_NEWLINE_BEFORE | Item.LAYOUT_EXPAND);
		this.append(fileNameField);

		this.formatChoices = new ChoiceGroup("Select which formats to export.", Choice.MULTIPLE, FORMATS, null);
		this.append(formatChoices);

		this.exportFolderItem = new StringItem("Export folder: ", null, Item.PLAIN);
		this.exportFolderItem.setLayout(Item.LAYOUT_NEWLINE_BEFORE | Item.LAYOUT_EXPAND);
		this.append(exportFolderItem);

		this.browseFolderItem = new StringItem("Browse folder...", "", StringItem.BUTTON);
		this.browseFolderItem.addCommand(UiResources.browseCommand);
		this.browseFolderItem.setItemCommandListener(this);
		this.browseFolderItem.setDefaultCommand(UiResources.browseCommand);
		this.append(browseFolderItem);
	}

	/**
	 * Commands this form does not handle go to the listener stored here; the form's own
	 * registration with LCDUI stays in place.
	 */
	public final void setCommandListener(CommandListener listener) {
		this.listener = listener;
	}

	private void forwardCommand(Command command) {
		if (listener != null) {
			listener.commandAction(command, this);
		}
	}
	
	public final void commandAction(Command command, Displayable displayable) {
		if (displayable == this) {
			if (command == UiResources.okCommand) {
				// Settings are saved only on OK, so a folder picked in the browser lives only in
				// the item text until then. Format indices 0 to 2 follow the FORMATS order.
				Settings.setExportFolder(exportFolderItem.getText());
				Settings.setExportFormat(0, formatChoices.isSelected(0));
				Settings.setExportFormat(1, formatChoices.isSelected(1));
				Settings.setExportFormat(2, formatChoices.isSelected(2));
				Settings.save();

				//start connection test and export
				this.fileName = fileNameField.getString();
				// The file name is taken from the field before the progress form is shown, since
				// the export job reads it through fileName(instance).
				getExportProgressForm().setStatusText(fileName);
				display.setCurrent(getExportProgressForm());
			}
			else {
				// Cancel and any other form command go to the outer listener.
				forwardCommand(command);
			}
		}
		else if (displayable == folderBrowser) {

			if (command == FileBrowser.selectCommand) {
				String path = folderBrowser.getPath();
				exportFolderItem.setText(path);
				display.setCurrent(this);
			}
			else if (command == FileBrowser.failureCommand) {
				getExportFailedAlert().setString(folderBrowser.getErrorMessage());
				display.setCurrent(getExportFailedAlert());
			}
			else {
				display.setCurrent(this);
			}
			// Dropped after every outcome, so the next browse builds a fresh browser starting at
			// the saved export folder.
			folderBrowser = null;
		}
		else if (displayable == exportProgressForm) {

			// On success the outer listener gets OK, as if the user had closed the form.
			if (command == ConnectionTestDisplay.failureCommand) {
				//intercept failure, if any
				getExportFailedAlert().setString(exportProgressForm.getCheck().getErrorMessage());
				display.setCurrent(getExportFailedAlert());
			}
			else if (command == ConnectionTestDisplay.successCommand) {
				//close and commit
				forwardCommand(UiResources.okCommand);
			}
		}
		else if (displayable == exportFailedAlert) {

			// Dismissing the failure alert also forwards OK, whether the failure came from the
			// export or the browser, so any failure closes the form.
			if (command == Alert.DISMISS_COMMAND) {
				//commit and close
				forwardCommand(UiResources.okCommand);
			}
		}
		else if (displayable == firstExportAlert) {
			
			// With a listener set, an alert does not advance by itself, so each dismiss branch
			// must choose the next screen.
			if (command == Alert.DISMISS_COMMAND) {
				//let the user choose the export folder
				display.setCurrent(getFolderBrowser());
			}
		}
	}

	public final void commandAction(Command command, Item item) {
		if (item == browseFolderItem) {
			if (command == UiResources.browseCommand) {
				//display the folder browser as a nested screen
				display.setCurrent(getFolderBrowser());
			}
		}
	}

	/**
	 * Creates the file browser if needed.
	 * 
	 * @return the browser for the selection of the target directory
	 */
	private FileBrowser getFolderBrowser() {
		if (folderBrowser == null) {
			folderBrowser = new FileBrowser(display, this, Settings.getExportFolder());
			folderBrowser.addCommand(UiResources.cancelCommand);
		}
		return folderBrowser;
	}

	/**
	 * Initializes the form and assigns a route to be exported.
	 * @param walk the route to be exported
	 */
	public final void setWalk(RouteTracker walk) {
		// Call before each export: it resets the file name to WalkMe_ plus the route start time
		// and reloads the folder and formats from Settings.
		this.walk = walk;
		
		//update controls with settings
		this.fileName = new StringBuffer().append("WalkMe_").append(DateFormatter.formatCompactTimestamp(walk.route.getStartTime())).toString();
		this.exportFolderItem.setText(Settings.getExportFolder());
		this.fileNameField.setString(fileName);
		
		this.formatChoices.setSelectedIndex(0, Settings.isExportFormat(0));
		this.formatChoices.setSelectedIndex(1, Settings.isExportFormat(1));
		this.formatChoices.setSelectedIndex(2, Settings.isExportFormat(2));
		
		//if no path set, display hint to help with the first export
		if (Settings.getExportFolder().length() == 0) {
			// An empty saved folder shows the hint at once; dismissing it opens the folder
			// browser.
			if (firstExportAlert == null) {
				firstExportAlert = new Alert(null);
				firstExportAlert.setString("The first time you export, the destination directory must be chosen. You have to select Yes when asked to grant access to the file system, otherwise the export will fail. Note that on some phones, the files system is a restricted area and not accessible at all, e.g. Motorola phones.");
				firstExportAlert.setCommandListener(this);
				firstExportAlert.setTimeout(Alert.FOREVER);
			}
			display.setCurrent(firstExportAlert);
		}
	}

	/**
	 * Creates the form to display export progress.
	 */
	private ConnectionTestDisplay getExportProgressForm() {
		// Created once and reused, so the same SummaryExporter job bound to this form runs for
		// every export.
		if (exportProgressForm == null) {
			exportProgressForm = new ConnectionTestDisplay(display);
			exportProgressForm.setTitle("Exporting...");
			exportProgressForm.setCommandListener(this);

			//create the export job
			JobRunner job = new JobRunner();
			job.setJob(new SummaryExporter(this));
			exportProgressForm.setCheck(job);
		}
		return exportProgressForm;
	}

	/**
	 * Creates the alert for export failure messages.
	 */
	private Alert getExportFailedAlert() {
		if (exportFailedAlert == null) {
			exportFailedAlert = new Alert("Export failed", null, UiResources.warningIcon(), AlertType.ERROR);
			exportFailedAlert.setCommandListener(this);
			exportFailedAlert.setTimeout(Alert.FOREVER);
		}
		return exportFailedAlert;
	}

	// accessors used by the export job

	static String fileName(ExportWalkForm instance) {
		// Read by the export job; these return whatever setWalk and the last OK left behind.
		return instance.fileName;
	}

	static RouteTracker walk(ExportWalkForm instance) {
		return instance.walk;
	}

}
