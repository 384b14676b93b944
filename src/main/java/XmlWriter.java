import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

/**
 * Base class of the exporters: writes lines of text to a file of the phone's file system. A failure is thrown as
 * a runtime exception whose message tells the file and the cause.
 */
public abstract class XmlWriter {
	/** File written. */
	private FileConnection file;

	/** Writer of the file's text. */
	private Writer out;

	/** Path of the file written. */
	private String path;

	/**
	 * Create or truncate a file and open it for writing.
	 * 
	 * @param path
	 *            path of the file below the file system's roots, e.g. "root1/walk.kml"
	 */
	protected final void open(final String path) {
		this.path = path;
		try {
			file = (FileConnection) Connector.open("file:///" + path, Connector.READ_WRITE);
			// An existing file is cut to zero length, so a shorter export leaves no tail of the
			// old text.
			if (file.exists()) {
				file.truncate(0);
			} else {
				file.create();
			}
			out = new OutputStreamWriter(file.openOutputStream(), "UTF-8");
		} catch (final IOException ex) {
			// Every failure message starts "Can not write " plus the path; the tests match that
			// prefix.
			throw new RuntimeException("Can not write " + path + ": " + ex.getMessage());
		}
	}

	/**
	 * Write text to the file.
	 */
	protected final void write(final String text) {
		try {
			out.write(text);
		} catch (final IOException ex) {
			throw new RuntimeException("Can not write " + path + ": " + ex.getMessage());
		}
	}

	/**
	 * Write a line of text to the file.
	 */
	protected final void writeLine(final String line) {
		write(line + "\n");
	}

	/**
	 * Close the file.
	 */
	protected final void close() {
		try {
			// The writer is closed first so its buffered text reaches the file; the inner finally
			// closes the connection even if that throws.
			try {
				if (out != null) {
					out.close();
				}
			} finally {
				if (file != null) {
					file.close();
				}
			}
		} catch (final IOException ex) {
			throw new RuntimeException("Can not write " + path + ": " + ex.getMessage());
		} finally {
			// Cleared even after a failure, so a second close does nothing.
			out = null;
			file = null;
		}
	}

	/**
	 * Format a latitude or longitude in decimal degrees.
	 */
	protected final String formatCoordinate(final double value) {
		// Six decimals of a degree are about 0.1 m of latitude.
		return NumberFormatter.format(value, 6);
	}

	/**
	 * Text with the characters that mark up XML written as entities.
	 */
	protected static String escape(final Object value) {
		// String.valueOf writes a null value as "null".
		final String text = String.valueOf(value);
		final StringBuffer result = new StringBuffer();
		for (int i = 0; i < text.length(); i++) {
			final char c = text.charAt(i);
			// Only these four characters are replaced, so attribute values must be written in
			// double quotes.
			if (c == '&') {
				result.append("&amp;");
			} else if (c == '<') {
				result.append("&lt;");
			} else if (c == '>') {
				result.append("&gt;");
			} else if (c == '"') {
				result.append("&quot;");
			} else {
				result.append(c);
			}
		}
		return result.toString();
	}
}
