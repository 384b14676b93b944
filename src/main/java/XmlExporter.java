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
		
		if (document.name == null) document.name = begin;

		String s;
		
		writeLine("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		
		s = "<" +document.title+">";
		writeLine(s);

		s = "  <Name>" + escape(document.name) +"</Name>";
		writeLine(s);
		
		if (document.description != null) {
			s = "  <Description>" + escape(document.description) +"</Description>";
			writeLine(s);
		}		
		
		s = "  <Begin>" + begin +"</Begin>";
		writeLine(s);
		
		s = "  <End>" + end +"</End>";
		writeLine(s);
		
		
		// Export table.
		for (int i=0, size = document.keys.size(); i<size; i++) {
			// A name of an element has no spaces
			String key = document.keys.elementAt(i).toString().replace(' ', '_');
			s = "  <" + key +">"+ escape(document.values.elementAt(i)) + "</" + key +">";
			writeLine(s);
		}

		s = "</" +document.title+">";
		writeLine(s);
	}	
}
