/**
 * Export to xml.
 */
public final class XmlExporter extends XmlWriter {
	private TableReport document;
	private Route track;
	
	/**
	 * Exports to file.
	 * @param fileName Filename to write.
	 * @param document Table to export.
	 * @param trk Track to export.
	 */
	public static void export(String fileName, TableReport document, Route trk) {
		XmlExporter writer = new XmlExporter();
		writer.document = document;
		writer.track = trk;
		// close runs even when open or write throws.
		try {
			writer.open(fileName);
			writer.write();
		} finally {
			writer.close();
		}
	}
	
	private XmlExporter() {
	}
	
	private void write() {
		final String begin = DateFormatter.formatIsoTimestamp(track.getStartTime());
		final String end = DateFormatter.formatIsoTimestamp(track.getEndTime());		
		
		// A missing name falls back to the start timestamp and is stored in the shared document.
		if (document.name == null) document.name = begin;

		writeLine("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		
		// The title is used as the root element name without escaping.
		writeLine("<" +document.title+">");

		writeLine("  <Name>" + escape(document.name) +"</Name>");
		
		if (document.description != null) {
			writeLine("  <Description>" + escape(document.description) +"</Description>");
		}		
		
		writeLine("  <Begin>" + begin +"</Begin>");
		
		writeLine("  <End>" + end +"</End>");
		
		
		// Export table.
		for (int i=0, size = document.keys.size(); i<size; i++) {
			// A name of an element has no spaces
			String key = document.keys.elementAt(i).toString().replace(' ', '_');
			// Keys and values pair up by index; "Start time" becomes the element Start_time, and
			// only values are escaped.
			writeLine("  <" + key +">"+ escape(document.values.elementAt(i)) + "</" + key +">");
		}

		writeLine("</" +document.title+">");
	}	
}
