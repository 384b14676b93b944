/*
 * Holds the commands shared across the application's screens and loads icon images from bundled
 * resources on request.
 */
import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;

// UiResources.java — shared UI commands and icon images.
public final class UiResources {

    public static final Command yesCommand = new Command("Yes", Command.OK, 0);
    public static final Command noCommand = new Command("No", Command.CANCEL, 0);
    public static final Command okCommand = new Command("OK", Command.OK, 0);
    public static final Command cancelCommand = new Command("Cancel", Command.CANCEL, 0);
    public static final Command saveCommand = new Command("Save", Command.OK, 0);
    /**
     * Within the SCREEN type, lower priority values mark more important commands, from End at 4 to
     * Exit at 10.
     */
    public static final Command helpCommand = new Command("Help", Command.SCREEN, 8);
    /**
     * The second string is the long label, used where the device has room for it.
     */
    public static final Command endCommand = new Command("End", "End walk", Command.SCREEN, 4);
    public static final Command settingsCommand = new Command("Settings", "Change settings", Command.SCREEN, 5);
    public static final Command exportCommand = new Command("Export", "Export track", Command.SCREEN, 6);
    public static final Command aboutCommand = new Command("About", Command.SCREEN, 9);
    public static final Command exitCommand = new Command("Exit", Command.SCREEN, 10);
    public static final Command browseCommand = new Command("Browse", Command.ITEM, 0);

   /**
    * Returns null after logging when the resource cannot be read, so callers must allow for a
    * missing image. Each call creates a new Image.
    */
   private static Image loadImage(String filename) {
      Image image = null;
      try {
         image = Image.createImage(filename);
      } catch (IOException e) {
         DebugLog.logException(e);
      }
      return image;
   }

   public static Image warningIcon() {
      return loadImage("/res/warning.png");
   }

   /**
    * Loads the same file as warningIcon.
    */
   public static Image cautionIcon() {
      return loadImage("/res/warning.png");
   }

   public static Image logoImage() {
      return loadImage("/res/logo.png");
   }

   public static Image helpImage() {
      return loadImage("/res/help.png");
   }

   public static Image infoImage() {
      return loadImage("/res/info.png");
   }
}
