/*
 * Edits the user's settings: units, weight, step length, auto pause, slope use and which GPS to
 * use. It also drives the side screens for measuring step length and searching for a Bluetooth
 * GPS. The form registers itself as the platform command listener and overrides
 * setCommandListener, so every command from the form, its alerts and its lazily built side screens
 * first reaches its own commandAction. That method switches on the source screen and then passes
 * the command on to an outer listener. loadSettings() copies stored values into the items, and
 * Save copies them back; nothing is stored before Save. Switching the unit converts the typed
 * numbers in place.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

/**
 * GUI for user settings.
 * 
 */
public final class SettingsForm extends Form implements
        CommandListener,
        ItemCommandListener,
        ItemStateListener {
    private ChoiceGroup unitGroup;  // metric vs english
    private TextField weightField;
    private TextField stepField;
    private ChoiceGroup autoPauseGroup; // pause automatically when not moving
    private StringItem measureItem;
    private ChoiceGroup gpsGroup; // use internal GPS
    private StringItem bluetoothItem; // text info of found BT gps
    private ChoiceGroup slopeGroup; // use slope
    private final static Command measureCommand = new Command("Measure step length", Command.ITEM, 1);
    private final static Command searchCommand = new Command("Search GPS", Command.SCREEN, 1);
    /**
     * The outer listener set through the overridden setCommandListener. It receives every command
     * after this form has handled it.
     */
    private CommandListener listener;
    private Alert searchAlert;
    private Alert measureAlert;
    /**
     * This and the other side screens and alerts are built on first use by the getters at the end
     * of the class and then reused. The help form is the exception: it is dropped after it closes.
     */
    private DistanceScreen trackForm;
    private Display display;
    private BluetoothDeviceList gpsSearchForm;
    /**
     * The Bluetooth device chosen so far, or null for none. On save, null becomes an empty
     * placeholder when the internal GPS is not selected.
     */
    private SavedDevice gpsDevice;
    /**
     * Records whether the internal GPS was in use when settings were loaded.
     */
    private boolean internalGps = false;
    /**
     * Cleared after the restart warning is first shown, so the warning appears once per form
     * instance.
     */
    private boolean firstGpsWarning = true;
    private HelpForm helpForm;

    public SettingsForm(Display display) {
        super("WalkMe settings");
        this.display = display;
        // Calls the superclass directly because setCommandListener is overridden below to store
        // the outer listener instead.
        super.setCommandListener(this);
        // Add form commands
        this.addCommand(UiResources.saveCommand);
        this.addCommand(UiResources.cancelCommand);
        this.addCommand(UiResources.helpCommand);

        // Create items
        this.unitGroup = new ChoiceGroup("Unit", ChoiceGroup.EXCLUSIVE,
            new String[] { "Metric", "English" },
            new Image[] { null, null });
        // The real selection is set later by loadSettings().
        this.unitGroup.setSelectedFlags(new boolean[] { false, false });
        this.append(unitGroup);

        // Both fields take decimal text of up to 120 characters, and their labels get the unit
        // when settings are loaded.
        this.weightField = new TextField("Weight", null, 120, TextField.DECIMAL);
        this.append(weightField);

        this.stepField = new TextField("Step length", null, 120, TextField.DECIMAL);
        this.append(stepField);

        this.measureItem = new StringItem("Measure step length...", null, StringItem.BUTTON);
        this.measureItem.addCommand(measureCommand);
        this.measureItem.setDefaultCommand(measureCommand);
        this.measureItem.setItemCommandListener(this);
        this.append(measureItem);

        this.autoPauseGroup = new ChoiceGroup("", ChoiceGroup.MULTIPLE,
                new String[] { "Enable auto pause" },
                new Image[] { null });
        this.autoPauseGroup.setSelectedFlags(new boolean[] { true });
        this.append(autoPauseGroup);

        this.slopeGroup = new ChoiceGroup("", ChoiceGroup.MULTIPLE,
                new String[] { "Use slope" },
                new Image[] { null });
        this.slopeGroup.setSelectedFlags(new boolean[] { true });
        this.append(slopeGroup);

        this.gpsGroup = new ChoiceGroup("", ChoiceGroup.MULTIPLE,
                new String[] { "Use internal GPS" },
                new Image[] { null });
        this.gpsGroup.setSelectedFlags(new boolean[] { true });
        // The group is always created and its flag is read on save, but it is shown only when the
        // device has an internal GPS.
        if (GpsProvider.hasInternalGps()) {
            this.append(gpsGroup);
        }

        this.bluetoothItem = new StringItem("Bluetooth GPS...", null, StringItem.BUTTON);
        this.bluetoothItem.addCommand(searchCommand);
        this.bluetoothItem.setDefaultCommand(searchCommand);
        this.bluetoothItem.setItemCommandListener(this);
        this.append(bluetoothItem);

        // Listen for changes
        this.setItemStateListener(this);
    }

    public void setCommandListener(CommandListener listener) {
        this.listener = listener;
    }

    public void commandAction(Command c, Displayable d) {
        try {
            // Dispatch is by source screen, because the form, its alerts and its side screens all
            // share this listener.
            if (d == this) {
                if (c == UiResources.saveCommand) {
                    // Save all values
                    Settings.setUnitSystem(getUnit());
                    Settings.setWeightFromText(weightField.getString());
                    Settings.setStepLengthFromText(stepField.getString());
                    // Auto pause is stored as a speed threshold: 0.13 when enabled and 0 when
                    // disabled. loadSettings treats any non-zero speed as enabled.
                    if (this.autoPauseGroup.isSelected(0)) {
                    	// Use default auto detection
                        Settings.setAutoPauseSpeed(0.13f);
                    } else {
                    	// disabled
                        Settings.setAutoPauseSpeed(0);
                    }
                    Settings.setSlopeUsed(slopeGroup.isSelected(0));
                    boolean useInternal = gpsGroup.isSelected(0);
                    // Choosing the internal GPS saves a null profile. Otherwise the chosen device
                    // is saved, or the empty placeholder if none was picked.
                    if (useInternal) {
                        gpsDevice = null;
                    } else {
                        if (gpsDevice == null) {
                            gpsDevice = SavedDevice.EMPTY;
                        }
                    }
                    Settings.setProfile(gpsDevice);
                    Settings.save();
                    if (internalGps != useInternal) {
                        // Change takes effect after a restart, the warning has already been displayed
                    }
                } else if (c == UiResources.helpCommand) {
                    display.setCurrent(getHelpForm());
                }
            } else if (d == measureAlert) {
                // Dismissing the instructions opens the step counter screen.
                if (c == Alert.DISMISS_COMMAND) {
                    display.setCurrent(getTrackForm());
                }
            } else if (d == trackForm) {
                if (c == UiResources.cancelCommand) {
                    display.setCurrent(this);
                } else if (c == UiResources.okCommand) {
                    // The measured step length is formatted for the selected unit and replaces
                    // whatever was typed.
                    String value = Settings.formatCentimetres(getUnit(), trackForm.getStepLength(), false);
                    stepField.setString(value);
                    display.setCurrent(this);
                }
            } else if (d == searchAlert) {
                if (c == Alert.DISMISS_COMMAND) {
                    // The device list is shown first, then the GPS provider is reset, and then the
                    // search starts.
                    display.setCurrent(getGpsSearchForm());
                    GpsProvider.getInstance().reset();
                    getGpsSearchForm().startSearch();
                }
            } else if (d == gpsSearchForm) {
                if (c == BluetoothDeviceList.selectCommand) {
                    SavedDevice device = gpsSearchForm.getSelectedDevice();
                    if (device != null) {
                        // A chosen device is applied to the provider at once, and the internal GPS
                        // option is unchecked, since saving with it checked would store no device.
                        gpsDevice = device;
                        DebugLog.log("Device:" + gpsDevice);
                        GpsProvider.getInstance().setDeviceAddress(gpsDevice.getAddress());
                        this.bluetoothItem.setText(gpsDevice.getName());
                        this.gpsGroup.setSelectedIndex(0, false);
                        warnGpsChange();

                        // Notify
                        Alert info = new Alert(null, "Your GPS receiver has now been set. WalkMe will always try to connect to it at startup. If you wish to change it at a later time you can do this in the settings.", null, null);
                        info.setTimeout(Alert.FOREVER);
                        // This confirmation is shown last and returns to the form when dismissed.
                        display.setCurrent(info, this);
                    } else {
                        display.setCurrent(this);
                    }
                } else if (c == BluetoothDeviceList.cancelCommand) {
                    display.setCurrent(this);
                }
            } else if (d == helpForm) {
                if (c == UiResources.okCommand) {
                    display.setCurrent(this);
                }
                // Any command from the help screen drops it, so the next help request builds a new
                // one and reloads the text.
                this.helpForm = null;
            }
        } catch (GpsException ex) {
            // A GpsException from the provider calls is reported in an error alert that returns to
            // this form.
            DebugLog.logException(ex);
            Alert alert = new Alert("Error",
                ex.getMessage(),
                null, AlertType.ERROR);
            alert.setTimeout(Alert.FOREVER);
            display.setCurrent(alert, this);
        }
        // Runs after the try block, so the outer listener sees every command, including ones that
        // failed here.
        if (listener != null) {
            listener.commandAction(c, d);
        }
    }

    public void commandAction(Command c, Item item) {
        if (item == this.measureItem) {
            if (c == measureCommand) {
                // The counter is reset with the current unit before the instructions are shown.
                // The alert's dismissal is handled in the screen commandAction.
                getTrackForm().reset(getUnit());
                display.setCurrent(getMeasureAlert());
            }
        } else if (item == this.bluetoothItem) {
            if (c == searchCommand) {
                display.setCurrent(getSearchAlert());
            }
        }
    }

    public void itemStateChanged(Item item) {
        if (item == this.unitGroup) {
            // getUnit() already returns the new selection, so the values are converted from the
            // other unit. For example, with metric just chosen, 150 pounds becomes about 68.04
            // kilograms and 30 inches becomes 76.2 centimetres, which are then formatted without
            // decimals.
            int unit = getUnit();
            float weight = 0;
            try {
                // Empty or non-numeric text counts as 0, and a result of 0 leaves the field empty.
                weight = Float.parseFloat(weightField.getString());
            } catch (NumberFormatException ex) {
                // Not a number
            }
            float stepLength = 0;
            try {
                stepLength = Float.parseFloat(stepField.getString());
            } catch (NumberFormatException ex) {
                // Not a number
            }
            // Convert between pounds/kilograms and inches/centimetres
            if (unit == 0) {
                weight = weight * 0.4535924f;
                stepLength = stepLength * 2.54f;
            } else {
                weight = weight / 0.4535924f;
                stepLength = stepLength / 2.54f;
            }
            weightField.setString(weight == 0 ? "" : NumberFormatter.format(weight, 0));
            stepField.setString(stepLength == 0 ? "" : NumberFormatter.format(stepLength, 0));
            // Value 0 is the weight, value 5 the step length
            weightField.setLabel("Weight [" + Settings.unitLabel(0, unit) + "]");
            stepField.setLabel("Step length [" + Settings.unitLabel(5, unit) + "]");
        } else if (item == this.gpsGroup) {
            // Toggling the internal GPS option shows the restart warning the first time only.
            warnGpsChange();
        }
    }

    // 0 = metric, 1 = English
    private int getUnit() {
        int unit = 0;
        // Any selection other than the first choice counts as English.
        if (unitGroup.getSelectedIndex() != 0) {
            unit = 1;
        }
        return unit;
    }

    public final void autoConnectGps() {
        try {
            boolean connected = GpsProvider.getInstance().isSupported();
            // The search opens only when no GPS is available and no saved device exists, by acting
            // as if the user pressed the Bluetooth item.
            if (!connected && ((gpsDevice == null) || gpsDevice.isEmpty())) {
                // Didn't connect and no device found. Try search.
                this.commandAction(searchCommand, (Item) bluetoothItem);
            }
        } catch (GpsException gpse) {
            DebugLog.logException(gpse);
            // Not going to tell user since this is automatic
        }
    }

    /**
     * Transfers the settings to user interface.
     */
    public final void loadSettings() {
        // Remembered so that save can compare it with the new choice.
        this.internalGps = GpsProvider.isUsingInternalGps();
        unitGroup.setSelectedIndex(Settings.isMetric() ? 0 : 1, true);

        // A stored zero shows as an empty field rather than "0".
        this.weightField.setString(Settings.getWeight() == 0 ? "" : Settings.formatWeight(false));
        weightField.setLabel("Weight [" + Settings.getUnitLabel(0) + "]");

        this.stepField.setString(Settings.getStepLength() == 0 ? "" : Settings.formatStepLength(false));
        stepField.setLabel("Step length [" + Settings.getUnitLabel(5) + "]");

        // Checked when the stored auto pause speed is non-zero.
        this.autoPauseGroup.setSelectedIndex(0, Settings.getAutoPauseSpeed() != 0);

        this.slopeGroup.setSelectedIndex(0, Settings.isSlopeUsed());

        this.gpsGroup.setSelectedIndex(0, internalGps);

        // May be null, in which case the Bluetooth item keeps its default text.
        this.gpsDevice = Settings.getProfile();
        if (gpsDevice != null) {
            this.bluetoothItem.setText(gpsDevice.getName());
        }
    }

    private void warnGpsChange() {
        // Later calls only bring this form back to the screen.
        if (firstGpsWarning) {
            firstGpsWarning = false;
            Alert info = new Alert(null, "Changing between internal GPS and Bluetooth GPS requires a restart of the application before the change will have any effect.", null, AlertType.INFO);
            info.setTimeout(Alert.FOREVER);
            display.setCurrent(info, this);
        } else {
            display.setCurrent(this);
        }
    }

    private Alert getSearchAlert() {
        // Each getter below registers this form as the listener so that the screen's commands
        // reach commandAction.
        if (searchAlert == null) {
            searchAlert = new Alert("Search for GPS", "The system is about to search for your GPS receiver. When the found devices are shown the device likely to be a GPS reciver will be selected. Please make sure that your GPS receiver is on and then press ok.", null, AlertType.INFO);
            searchAlert.setTimeout(Alert.FOREVER);
            searchAlert.setCommandListener(this);
        }
        return searchAlert;
    }

    private Alert getMeasureAlert() {
        if (measureAlert == null) {
            measureAlert = new Alert("Measure step length", "Press the 1 button for each step you take. \nRecord at least 100 steps to get a good measurement.\n", null, AlertType.INFO);
            measureAlert.setTimeout(Alert.FOREVER);
            measureAlert.setCommandListener(this);
        }
        return measureAlert;
    }

    private HelpForm getHelpForm() {
        if (helpForm == null) {
            helpForm = new HelpForm();
            helpForm.setTitle("Settings help");
            // The help text is loaded from a bundled resource each time a new help form is built.
            helpForm.loadHelp("/res/help_settings.txt");
            helpForm.setCommandListener(this);
        }
        return helpForm;
    }

    private DistanceScreen getTrackForm() {
        if (trackForm == null) {
            trackForm = new DistanceScreen();
            // OK and Cancel are added here, and OK copies the measured step length into the form.
            trackForm.addCommand(UiResources.okCommand);
            trackForm.addCommand(UiResources.cancelCommand);
            trackForm.setCommandListener(this);
        }
        return trackForm;
    }

    private BluetoothDeviceList getGpsSearchForm() {
        if (gpsSearchForm == null) {
            gpsSearchForm = new BluetoothDeviceList(display);
            gpsSearchForm.setCommandListener(this);
        }
        return gpsSearchForm;
    }
}
