/*
 * Fills the text view with a help file read line by line from the application's resources. It
 * shows a message when the file is missing and appends an error line when reading fails.
 */
import java.io.IOException;
import java.io.InputStream;

// HelpForm.java — view with an OK command showing a bundled text help file.
public final class HelpForm extends TextCanvas {

   public HelpForm() {
      addCommand(UiResources.okCommand);
   }

   public final void loadHelp(String name) {
      InputStream in = getClass().getResourceAsStream(name);
      if (in == null) {
         super.setMessage("Failed to load helpfile: " + name);
         return;
      }
      // Only reached when the resource exists, so a missing file keeps the message set above.
      super.reset(false);
      try {
         String str;
         while ((str = readLine(in)) != null) {
            super.appendLine(str);
         }
      } catch (IOException e) {
         super.appendLine("Error:" + e.getMessage());
      } finally {
         try {
            if (in != null) {
               in.close();
            }
         } catch (IOException e) {
         }
      }
   }

   /**
    * Dropping carriage returns and turning each byte into one char, this collects bytes up to the
    * next newline. It returns null only at end of stream with nothing pending, so a last line
    * without a newline is still returned.
    */
   private static String readLine(InputStream in) throws IOException {
      StringBuffer line = new StringBuffer();
      int c;
      while ((c = in.read()) != -1) {
         if (c != '\r') {
            if (c == '\n') {
               return line.toString();
            }
            line.append((char) c);
         }
      }
      return line.length() > 0 ? line.toString() : null;
   }
}
