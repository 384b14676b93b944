/*
 * Drives the export of a short recorded walk through the phone's screens and parses each written
 * file as XML. The first test picks folder c/ on the first export, reads the generated file name
 * off the form and checks the KML names, the GPX track points and the XML activity. It then checks
 * that a second export keeps the folder and format choices. The second test cancels the folder
 * choice and expects the invalid-folder error.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * Job 7 on WalkMe's jar: export of a walk into a folder of the phone's file system.
 */
class ExportIT {
	@Test
	void exportWritesKmlGpxAndXmlIntoTheChosenFolder() throws Exception {
		Phone.startWithInternalGps();
		Phone.press("Begin");
		Phone.pause(5000);
		Phone.press("End");
		Phone.press("Export");
		Phone.waitFor("The first time you export", 3000);
		Phone.dismiss();
		Phone.waitFor("c/", 3000);
		Phone.select("c/");
		Phone.waitFor(".", 3000);
		Phone.select(".");
		String form = Phone.waitFor("Export folder:  c/", 3000);
		assertTrue(form.contains("File name WalkMe_2"), form);
		assertTrue(form.contains("[x]KML [x]GPX [x]XML"), form);
		// The file name runs from its prefix to the end of that form line, matching the default
		// name checked above.
		final String name = form.substring(form.indexOf("WalkMe_"), form.indexOf('\n', form.indexOf("WalkMe_")));
		Phone.press("OK");
		Phone.waitFor("Exporting...", 1000);
		Phone.waitFor("Stopped", 10000);

		final File folder = new File(Phone.home(), "filesystem/c");
		final Document kml = parse(new File(folder, name + ".kml"));
		final NodeList names = kml.getElementsByTagName("name");
		String markers = "";
		for (int i = 0; i < names.getLength(); i++) {
			// Only the first word of each name element is kept, so names that carry times or
			// values reduce to their label.
			markers += names.item(i).getTextContent().split(" ")[0] + " ";
		}
		// Expected order: the document name, the Markers folder, four extreme-value markers, then
		// two HH:MM times of day.
		assertTrue(markers.matches(name + " Markers Fastest Slowest Highest Lowest \\d\\d:\\d\\d \\d\\d:\\d\\d "), markers);
		final Document gpx = parse(new File(folder, name + ".gpx"));
		// A walk of about five seconds must give at least four track points.
		assertTrue(gpx.getElementsByTagName("trkpt").getLength() >= 4);
		final Document xml = parse(new File(folder, name + ".xml"));
		assertEquals("Walking", xml.getElementsByTagName("Activity").item(0).getTextContent());

		// The second export opens the form directly, keeping the chosen folder and all three
		// formats ticked.
		Phone.press("Export");
		form = Phone.waitFor("Export folder:  c/", 3000);
		assertTrue(form.contains("[x]KML [x]GPX [x]XML"), form);
	}

	@Test
	void exportWithoutFolderFails() {
		Phone.startWithInternalGps();
		Phone.press("Begin");
		Phone.pause(2000);
		Phone.press("End");
		Phone.press("Export");
		Phone.dismiss();
		Phone.waitFor("c/", 3000);
		// Cancelling the folder list leaves no export folder, so confirming the form leads to the
		// error awaited below.
		Phone.press("Cancel");
		Phone.waitFor("Export walk", 3000);
		Phone.press("OK");
		Phone.waitFor("Invalid export folder", 5000);
		Phone.dismiss();
		Phone.waitFor("Stopped", 3000);
	}

	private static Document parse(final File file) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
	}
}
