/*
 * Keeps user settings in one lazily created instance behind synchronized static accessors. Values
 * are stored in metric units and converted for display and input when the unit system is 1. The
 * constructor picks the unit system from the device locale, loads the saved device profile, then
 * overrides the defaults with the first record of the "walkme" record store. save writes the
 * profile back and replaces the store's records with one new record, in the same field order the
 * constructor reads.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

// Settings.java — persisted user settings (metric + record store).
public final class Settings {

   /**
    * Pairs of labels, imperial first and metric second, indexed by unitLabel.
    */
   private static String[] unitNames = { "lb", "kg", "mil", "km", "y", "m", "mph", "kmh", "English", "Metric", "inch", "cm" };

    /**
     * Written as the first int of each record and read back into version.
     */
    private static final int CURRENT_VERSION = 10;

   private static Settings instance = null;
   private boolean  loaded = false;

   private int      version = CURRENT_VERSION;
   /**
    * 0 is metric and 1 is imperial.
    */
   private int      unitSystem = 0;
    private float    weight;    // stored in kg, shown in lb for the imperial system
    private float    stepLength;      // in metres
   private float    autoPauseSpeed = 0;
   private boolean  slopeUsed = false;
   private String   exportFolder = "";
   /**
    * One flag per export format, indexed 0 to 2.
    */
   private boolean[] exportFormats = {true, true, true};

   private SavedDevice profile = SavedDevice.EMPTY;


   public static synchronized boolean isLoaded() {
      return getInstance().loaded;
   }

   public static synchronized boolean isWeightZero() {
      return getInstance().weight <= 0;
   }

   public static synchronized boolean isMetric() {
      return getInstance().unitSystem == 0;
   }

   public static synchronized boolean isImperial() {
      return getInstance().unitSystem == 1;
   }

    public static synchronized void setUnitSystem(int system) {
        getInstance().unitSystem = system;
   }

    /**
     * Picks a label pair by unit type: 0 weight, 1 distance, 2 yards or metres, 3 speed, 4 system
     * name, and any other value inch or cm. It returns the first entry only when system is 1.
     * Example: unitLabel(3, 0) returns "kmh".
     */
    public static String unitLabel(int unitType, int system) {
        switch (unitType) {
            case 0:
                return (system == 1) ? unitNames[0] : unitNames[1];
            case 1:
                return (system == 1) ? unitNames[2] : unitNames[3];
            case 2:
                return (system == 1) ? unitNames[4] : unitNames[5];
            case 3:
                return (system == 1) ? unitNames[6] : unitNames[7];
            case 4:
                return (system == 1) ? unitNames[8] : unitNames[9];
            default:
                return (system == 1) ? unitNames[10] : unitNames[11];
        }
    }

   public static synchronized String getUnitLabel(int unitType) {
        return unitLabel(unitType, getInstance().unitSystem);
   }

    /**
     * Shared by formatWeight and cleared before each use. The class lock held by that method keeps
     * calls from interleaving.
     */
    private static StringBuffer buffer = new StringBuffer(256);

   public static synchronized float getWeight() {
        return getInstance().weight;
   }

    public static synchronized String formatWeight(boolean isMetric) {
       // Stored kilograms are divided by 0.4535924 for the imperial system, so 70 kg shows as
       // about 154.
       float displayValue = isImperial()
               ? getInstance().weight / 0.4535924f
               : getInstance().weight;
       buffer.delete(0, buffer.length());
        buffer.append(NumberFormatter.format(displayValue, 0));
       return buffer.toString();
   }

   private static synchronized void setWeight(float kg) {
       getInstance().weight = kg;
   }

   public static synchronized void setWeightFromText(String text) {
       float reading = 0;
       // Text that is not a number leaves the reading at 0, which stores a weight of 0. Example:
       // "150" on the imperial system stores about 68.04 kg.
       try { reading = Float.parseFloat(text); } catch (NumberFormatException exc) {}
        float value = isImperial() ? reading * 0.4535924f : reading;
        setWeight(value);
   }

   public static synchronized float getStepLength() {
       return getInstance().stepLength;
   }

    public static synchronized String formatStepLength(boolean isMetric) {
        return formatStepLengthValue(getInstance().stepLength, false);
   }

    private static synchronized String formatStepLengthValue(float lengthInMeters, boolean showLabel) {
        return formatCentimetres(getInstance().unitSystem, lengthInMeters, showLabel);
    }

    public static String formatAltitude(int unitSystem, float altitudeMeters, int digits, boolean showLabel) {
        float alt = altitudeMeters;
        if (unitSystem == 1) {
            // Metres become feet (×3.28084) and then yards (÷3), which matches the "y" label. For
            // example, 300 m gives about 328.08.
            alt = (alt * 3.28084f) / 3.0f;
        }
        String text = NumberFormatter.format(alt, digits);
        return showLabel ? text + " " + unitLabel(2, unitSystem) : text;
    }

    public static String formatCentimetres(int unitSystem, float meters, boolean showLabel) {
        float cm = meters * 100.0f;
        if (unitSystem == 1) {
            // Example: 0.75 m is 75 cm, or about 29.53 inches on the imperial system.
            cm = cm / 2.54f;
        }
        String text = NumberFormatter.format(cm, 0);
        if (showLabel) {
            text = text + " " + unitLabel(5, unitSystem);
        }
        return text;
    }

    private static synchronized void setStepLength(float m) {
        getInstance().stepLength = m;
    }

    public static synchronized void setStepLengthFromText(String text) {
        float reading = 0;
        try { reading = Float.parseFloat(text); } catch (NumberFormatException exc) {}
        // The typed value is in inches or centimetres. "30" on the imperial system stores 0.762 m,
        // and "70" on metric stores 0.7 m.
        float valueInMeters = isImperial() ? (reading * 2.54f) / 100.0f : reading / 100.0f;
        setStepLength(valueInMeters);
   }

   public static synchronized String formatDistanceKm(float meters, boolean showLabel) {
       float value = 0;
       if (isImperial()) {
           // Example: 5000 m becomes 5 km, or about 3.11 miles on the imperial system. The unit
           // label is always appended.
           value = (meters / 1000.0f) * 0.62137f;
       } else {
            value = meters / 1000.0f;
       }
       String result = NumberFormatter.format(value, 2);
       return result + " " + getUnitLabel(1);
   }

   public static synchronized float getAutoPauseSpeed() {
      return getInstance().autoPauseSpeed;
   }

   public static synchronized void setAutoPauseSpeed(float speed) {
      getInstance().autoPauseSpeed = speed;
   }

    public static synchronized boolean isSlopeUsed() {
        return getInstance().slopeUsed;
    }

    public static synchronized void setSlopeUsed(boolean used) {
        getInstance().slopeUsed = used;
    }

   public static synchronized void save() {
      Settings self = getInstance();
      // A null profile clears the stored device entry instead of saving one.
      if (self.profile == null) {
         SavedDevice.clear();
      } else {
         SavedDevice.save(self.profile);
      }
      RecordStore store = null;
      RecordEnumeration rs = null;
      try {
         // The store is created if absent. All existing records are deleted before the new one is
         // added, so the first record the constructor reads is always the latest save.
         store = RecordStore.openRecordStore("walkme", true);
         ByteArrayOutputStream bo = new ByteArrayOutputStream();
         DataOutputStream d = new DataOutputStream(bo);
         d.writeInt(self.version);
         d.writeInt(self.unitSystem);
         d.writeFloat(self.weight);
         d.writeFloat(self.stepLength);
         d.writeFloat(self.autoPauseSpeed);
         d.writeBoolean(self.slopeUsed);
         d.writeUTF(self.exportFolder);
         d.writeBoolean(self.exportFormats[0]);
         d.writeBoolean(self.exportFormats[1]);
         d.writeBoolean(self.exportFormats[2]);
         byte[] buffer = bo.toByteArray();
         rs = store.enumerateRecords(null, null, false);
         while (rs.hasNextElement()) {
            int id = rs.nextRecordId();
            store.deleteRecord(id);
         }
         store.addRecord(buffer, 0, buffer.length);
      } catch (IOException ioe) {
         // Failures are logged and otherwise ignored, so callers get no sign that saving failed.
         DebugLog.logException(ioe);
      } catch (RecordStoreException rse) {
         DebugLog.logException(rse);
      } finally {
         try {
            if (store != null) {
               store.closeRecordStore();
            }
            if (rs != null) {
                rs.destroy();
            }
         } catch (RecordStoreException e) {
            DebugLog.logException(e);
         }
      }
   }

   public static synchronized SavedDevice getProfile() {
      return getInstance().profile;
   }

   public static synchronized void setProfile(SavedDevice profile) {
      getInstance().profile = profile;
   }

   public static synchronized String getExportFolder() {
      return getInstance().exportFolder;
   }

   public static synchronized void setExportFolder(String folder) {
      getInstance().exportFolder = folder;
   }

   public static synchronized boolean isExportFormat(int i) {
      // Valid indexes are 0 to 2; any other index throws ArrayIndexOutOfBoundsException.
      return getInstance().exportFormats[i];
   }

   public static synchronized void setExportFormat(int i, boolean selected) {
      getInstance().exportFormats[i] = selected;
   }

   /**
    * Not synchronized itself, but every caller is a synchronized static method, so creation
    * happens under the class lock.
    */
   private static Settings getInstance() {
      if (instance == null) {
         instance = new Settings();
      }
      return instance;
   }

   private Settings() {
       try {
           String locale = System.getProperty("microedition.locale");
           if (locale != null) {
               // A locale starting with "en" selects the imperial system; a stored record read
               // below replaces this choice.
               unitSystem = locale.startsWith("en") ? 1 : 0;
           }

         profile = SavedDevice.load();
         RecordStore recordStore = null;
         RecordEnumeration rs = null;
         try {
            // Opened without creating, so on a first run this throws and the handler below leaves
            // the defaults with loaded false.
            recordStore = RecordStore.openRecordStore("walkme", false);
            rs = recordStore.enumerateRecords(null, null, false);
            if (rs.hasNextElement()) {
               // Set before reading, so loaded is true even if the record is too short. Fields
               // read before an EOFException keep their new values.
               loaded = true;
               byte[] data = rs.nextRecord();
               ByteArrayInputStream bi = new ByteArrayInputStream(data);
               DataInputStream d = new DataInputStream(bi);
               version = d.readInt();
                unitSystem = d.readInt();
                weight = d.readFloat();
                stepLength = d.readFloat();
               autoPauseSpeed = d.readFloat();
               slopeUsed = d.readBoolean();
               exportFolder = d.readUTF();
               exportFormats[0] = d.readBoolean();
               exportFormats[1] = d.readBoolean();
               exportFormats[2] = d.readBoolean();
            }
         } finally {
            if (recordStore != null) {
               recordStore.closeRecordStore();
            }
            if (rs != null) {
               rs.destroy();
            }
         }
      } catch (IOException e) {
         // Both handlers only log, keeping whatever defaults or values were set so far.
         DebugLog.logException(e);
      } catch (RecordStoreException e) {
         DebugLog.logException(e);
      }
   }
}
