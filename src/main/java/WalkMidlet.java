import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

/**
 * Main application class for WalkMe application.
 */
public class WalkMidlet extends MIDlet implements CommandListener {
	/* Displays */
	private WalkCanvas walkDisplay = null;
	private SettingsForm settingsDisplay = null;
	private ExportWalkForm exportDisplay = null;
	private AboutCanvas aboutDisplay = null;
	private HelpForm helpDisplay = null;
	private BluetoothService connectDisplay = null;

	/* Message boxes */
	private Alert fatalAlert = null;
	private Alert connectAlert = null;
	private Alert quitAlert = null;
	private Alert askGpsAlert = null;

	/** Is the application currently paused. */
	private boolean paused = false;

	/**
	 * Handle commands from all displays and alerts of the application.
	 */
	public void commandAction(Command c, Displayable s) {
		// Every screen reports here and is told apart by its source displayable. Any exception
		// ends on the fatal alert, and dismissing that alert exits.
		try {
			/* Internal GPS question alert */
			if (s == askGpsAlert) {
				// No saves the empty device and continues with a Bluetooth GPS. Any other command
				// continues with the internal GPS. Either way an info alert comes first and the
				// connect display follows it.
				if (c == UiResources.noCommand) {
					SavedDevice.save(SavedDevice.EMPTY);
					getDisplay().setCurrent(getInfoExternalGPSAlert(), getConnectDisplay());
				} else {
					getDisplay().setCurrent(getInfoInternalGPSAlert(), getConnectDisplay());
				}
				return;
			}
			/* GPS connect display */
			else if (s == connectDisplay) {
				if (c == BluetoothService.doneCommand) {
					LicenseChecker.isLicensed();

					// Checked in order: error, warning, then incomplete settings. Error and
					// warning both show the connect alert, and dismissing it opens settings.
					if (connectDisplay.hasError()) {
						getConnectAlert().setString(connectDisplay.getErrorMessage());
						getDisplay().setCurrent(getConnectAlert());
						DebugLog.log("setup failed:" + connectDisplay.getErrorMessage());
					} else if (connectDisplay.hasWarning()) {
						getConnectAlert().setString(connectDisplay.getWarningMessage());
						getDisplay().setCurrent(getConnectAlert());
						DebugLog.log("setup warning:" + connectDisplay.getWarningMessage());
						/* Not configured yet, open settings */
					} else if (Settings.isWeightZero() || Settings.getProfile() == SavedDevice.EMPTY) {
						// A zero weight or an empty profile means setup is incomplete. Settings
						// are loaded before the form is shown.
						getSettingsDisplay().loadSettings();
						getDisplay().setCurrent(getSettingsDisplay());
						getSettingsDisplay().autoConnectGps();
					} else {
						getDisplay().setCurrent(getWalkDisplay());
					}
				}
			}
			/* Fatal alert, quit application */
			else if (s == fatalAlert) {
				// Only dismissal exits. The alert's FOREVER timeout makes the user dismiss it.
				if (c == Alert.DISMISS_COMMAND) {
					exitMIDlet();
				}
			}
			/* Connect alert, use manual setup */
			else if (s == connectAlert) {
				if (c == Alert.DISMISS_COMMAND) {
					/* Open settings */
					getSettingsDisplay().loadSettings();
					getDisplay().setCurrent(getSettingsDisplay());
					getSettingsDisplay().autoConnectGps();
				}
			}
			/* Main display command listener */
			else if (s == walkDisplay) {
				if (c == UiResources.settingsCommand) {
					/* Show settings form */
					getSettingsDisplay().loadSettings();
					getDisplay().setCurrent(getSettingsDisplay());
				} else if (c == UiResources.exitCommand) {
					/* Show exit alert */
					getDisplay().setCurrent(getQuitAlert());
				} else if (c == UiResources.aboutCommand) {
					/* Show about form */
					getDisplay().setCurrent(getAboutDisplay());
				} else if (c == UiResources.exportCommand) {
					/* Show export form */
					getDisplay().setCurrent(getExportDisplay());
					getExportDisplay().setWalk(walkDisplay.getWalk());
				} else if (c == UiResources.helpCommand) {
					/* Show help form */
					getDisplay().setCurrent(getHelpDisplay());
				}
			}
			/* Settings form */
			else if (s == settingsDisplay) {
				if (c == UiResources.saveCommand || c == UiResources.cancelCommand) {
					getDisplay().setCurrent(getWalkDisplay());
				}
			}
			/* About form */
			else if (s == aboutDisplay) {
				if (c == UiResources.okCommand)
					getDisplay().setCurrent(getWalkDisplay());
				// Dropped after any command, so the next request builds the form again and rereads
				// the application properties.
				aboutDisplay = null;
			}
			/* Export form */
			else if (s == exportDisplay) {
				getDisplay().setCurrent(getWalkDisplay());
				// Any command returns to the walk and drops the form, so each export starts with a
				// new one.
				exportDisplay = null;
			}
			/* Help form */
			else if (s == helpDisplay) {
				if (c == UiResources.okCommand)
					getDisplay().setCurrent(getWalkDisplay());
				// Dropped after any command, so the help text is loaded again next time.
				helpDisplay = null;
			}
			/* Quit alert */
			else if (s == quitAlert) {
				if (c == UiResources.yesCommand) {
					exitMIDlet();
				} else {
					getDisplay().setCurrent(getWalkDisplay());
				}
				// Dropped so the next quit request builds a new alert.
				quitAlert = null;
			}
		} catch (Exception ex) {
			getFatalAlert().setString(ex.getMessage());
			getDisplay().setCurrent(getFatalAlert());
			DebugLog.logException(ex);
		}
	}

	/**
	 * Get display current used by this application.
	 * 
	 * @return application display
	 */
	public Display getDisplay() {
		// The platform gives the same Display for this MIDlet on every call, so it is not stored.
		return Display.getDisplay(this);
	}

	/**
	 * Request midlet to stop this application and terminate execution.
	 */
	public void exitMIDlet() {
		// destroyApp releases the GPS connection here, because the platform does not call it again
		// after notifyDestroyed().
		destroyApp(true);
		notifyDestroyed();
	}

	/**
	 * Starts the MIDlet execution.
	 */
	@Override
	public void startApp() {
		/* Resume or first start */
		if (paused) {
			// A resume after pauseApp changes no screen; the current one stays.
			DebugLog.log("resumeMIDlet");
		} else {
			DebugLog.log("startMIDLet");
			/* Connect to GPS */
			if (Settings.isLoaded()) {
				// Saved settings go straight to the GPS connect display. A first start asks about
				// an internal GPS only where GpsProvider reports one.
				getDisplay().setCurrent(getConnectDisplay());
				/* Connect to internal GPS */
			} else {
				if (GpsProvider.hasInternalGps()) {
					getDisplay().setCurrent(getAskInternalGPSAlert());
				} else {
					/* Connect to Bluetooth GPS receiver */
					getDisplay().setCurrent(getInfoExternalGPSAlert(), getConnectDisplay());
				}
			}
		}
		// Cleared on every start so the next pause is told apart from a first start.
		paused = false;
	}

	/**
	 * Pause the application execution.
	 */
	public void pauseApp() {
		paused = true;
		DebugLog.log("pauseMIDlet");
	}

	/**
	 * Request the application to terminate execution.
	 * 
	 * @param unconditional
	 *            quit without confirmation otherwise
	 */
	public void destroyApp(boolean unconditional) {
		DebugLog.log("destroyMIDLet");

		if (connectDisplay != null) {
			// The GPS connection is stopped only if the connect display was ever created.
			connectDisplay.stop();
		}

		// A null displayable asks the platform to move the application to the background.
		getDisplay().setCurrent(null);
	}

	/**
	 * Get display that connects to the GPS.
	 * 
	 * @return GPS connect display
	 */
	private BluetoothService getConnectDisplay() {
		if (connectDisplay == null) {
			connectDisplay = new BluetoothService(getDisplay());
			// Created once and kept for the whole run. Unlike the about, help and export screens,
			// it is never dropped.
			connectDisplay.setCommandListener(this);
			connectDisplay.setStatusText("Connecting to GPS...");
			connectDisplay.setLogo(UiResources.logoImage());
		}
		return connectDisplay;
	}

	/**
	 * Get (move to front) walk canvas display used within this application.
	 * 
	 * @return walk canvas
	 */
	public WalkCanvas getWalkDisplay() {
		if (walkDisplay == null) {
			walkDisplay = new WalkCanvas(getDisplay());
			walkDisplay.setCommandListener(this);
		}
		return walkDisplay;
	}

	/**
	 * Get (move to front) information form displayed when requested by user.
	 * 
	 * @return information form
	 */
	public AboutCanvas getAboutDisplay() {
		if (aboutDisplay == null) {
			aboutDisplay = new AboutCanvas();
			aboutDisplay.setLogo(UiResources.logoImage());
			aboutDisplay.setAppInfo(this);
			aboutDisplay.setCommandListener(this);
		}
		return aboutDisplay;
	}

	/**
	 * Get (move to front) settings form displayed when requested by user.
	 * 
	 * @return settings form
	 */
	public SettingsForm getSettingsDisplay() {
		if (settingsDisplay == null) {
			settingsDisplay = new SettingsForm(getDisplay());
			settingsDisplay.setCommandListener(this);
		}
		return settingsDisplay;
	}

	/**
	 * Get (move to front) export form displayed when requested by user.
	 * 
	 * @return export form
	 */
	public ExportWalkForm getExportDisplay() {
		if (exportDisplay == null) {
			exportDisplay = new ExportWalkForm(getDisplay());
			exportDisplay.setCommandListener(this);
		}
		return exportDisplay;
	}

	/**
	 * Get (move to front) help form displayed when requested by user.
	 * 
	 * @return help form
	 */
	public HelpForm getHelpDisplay() {
		if (helpDisplay == null) {
			helpDisplay = new HelpForm();
			helpDisplay.setTitle("WalkMe help");
			helpDisplay.loadHelp("/res/help_main.txt");
			helpDisplay.setCommandListener(this);
		}
		return helpDisplay;
	}

	/**
	 * Get alert asking the user whether the phone has a built-in GPS.
	 * 
	 * @return GPS question alert
	 */
	public Alert getAskInternalGPSAlert() {
		if (askGpsAlert == null) {
			askGpsAlert = new Alert("WalkMe Setup", "Has this phone build-in GPS?", UiResources.helpImage(), null);
			askGpsAlert.setCommandListener(this);
			// FOREVER keeps the question up until the user answers.
			askGpsAlert.setTimeout(Alert.FOREVER);
			askGpsAlert.addCommand(UiResources.yesCommand);
			askGpsAlert.addCommand(UiResources.noCommand);
		}
		return askGpsAlert;
	}

	/**
	 * Alert displayed when user click create internal GPS connection.
	 * 
	 * @return application information form
	 */
	public Alert getInfoInternalGPSAlert() {
		Alert infoAlert;
		// A new alert on each call with no listener, so dismissing it goes on to the displayable
		// passed with it to setCurrent.
		infoAlert = new Alert("WalkMe Info", "This application uses the internal GPS for positioning. You need to"
				+ " select Yes when asked to use the Location service.", UiResources.infoImage(), null);
		infoAlert.setTimeout(Alert.FOREVER);
		return infoAlert;
	}

	/**
	 * Alert displayed when user click create external GPS connection.
	 * 
	 * @return application information form
	 */
	public Alert getInfoExternalGPSAlert() {
		Alert infoAlert;
		infoAlert = new Alert("WalkMe Info", "This application uses a Bluetooth GPS for positioning. You need to"
				+ " select Yes when asked to create a Bluetooth connection.", UiResources.infoImage(), null);
		infoAlert.setTimeout(Alert.FOREVER);
		return infoAlert;
	}

	/**
	 * Get alert displayed when the application cannot continue.
	 * 
	 * @return fatal error alert
	 */
	public Alert getFatalAlert() {
		if (fatalAlert == null) {
			// Empty text. commandAction fills in the exception message before showing it.
			fatalAlert = new Alert("Can not continue", "", UiResources.cautionIcon(), null);
			fatalAlert.setCommandListener(this);
			fatalAlert.setTimeout(Alert.FOREVER);
		}
		return fatalAlert;
	}

	/**
	 * Get alert displayed when connecting to the GPS failed or gave a warning. Dismissing it opens the settings.
	 * 
	 * @return connect alert
	 */
	public Alert getConnectAlert() {
		if (connectAlert == null) {
			// Empty text. The error or warning message is set before each showing.
			connectAlert = new Alert("Failed to connect", "", UiResources.warningIcon(), null);
			connectAlert.setCommandListener(this);
			connectAlert.setTimeout(Alert.FOREVER);
		}
		return connectAlert;
	}

	/**
	 * Alert displayed when user click to quit the application.
	 * 
	 * @return quit alert
	 */
	public Alert getQuitAlert() {
		if (quitAlert == null) {
			// No title. Yes exits, and any other command returns to the walk.
			quitAlert = new Alert(null, "Do you wish to quit WalkMe?", UiResources.helpImage(), null);
			quitAlert.addCommand(UiResources.yesCommand);
			quitAlert.addCommand(UiResources.noCommand);
			quitAlert.setCommandListener(this);
			quitAlert.setTimeout(Alert.FOREVER);
		}
		return quitAlert;
	}
}
