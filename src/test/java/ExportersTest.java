/*
 * Tests the KML, GPX and XML exporters and the summary export job without going through the
 * phone's screens. One route is built once for all tests: three fixes at offsets 0, 10 and 20 from
 * START and one marker. A report with a name and three rows goes with it. Each exporter writes
 * into folder c/ of the phone's file system, and the file is parsed back to check coordinates,
 * escaping, bounds, elevations and times. The last test checks the errors for an empty export
 * folder and for a path that cannot be written.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.TimeZone;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The exporters' files for a small route, the time formats and the export job's errors.
 */
class ExportersTest {
	/** 2009-05-01T07:30:00Z */
	private static final long START = 1241163000L;

	private static Display display;

	private static Route route;

	private static TableReport report;

	@BeforeAll
	static void phoneAndRoute() {
		// Times of day are formatted in the default zone, so setting it to UTC makes "07:30" agree
		// with the UTC start time.
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
		display = Phone.boot();
		route = new Route();
		route.addFix(Phone.fix(60.17, 24.94, 20, 1.4f, START));
		route.addFix(Phone.fix(60.1701, 24.9402, 21.5f, 1.5f, START + 10));
		// The third fix has no altitude, so it gets no elevation in the KML coordinates or in the
		// GPX.
		route.addFix(Phone.fix(60.1699, 24.9405, Float.NaN, 1.3f, START + 20));
		// The marker sits on the second fix, and its description contains & to test escaping.
		route.addMarker(route.getPoint(1), "Highest 22 m", "Speed 5.4 km/h & climbing");
		report = new TableReport("WalkMe");
		// The ampersand only parses back unchanged if the writer escapes it as &amp;.
		report.name = "Walk & talk";
		report.addRow("Activity", "Walking");
		report.addRow("Distance", "0.05 km");
		report.addRow("Start time", "07:30");
	}

	@Test
	void kmlHasTheTrackMarkersAndEndpoints() throws Exception {
		KmlExporter.export("c/walk.kml", report, route);
		final Document kml = parse("walk.kml");
		final String[] coordinates = text(kml, "coordinates", 0).trim().split("\\s+");
		// Each coordinate is written longitude first, then latitude, then altitude when it is
		// known.
		assertEquals("24.94,60.17,20.0", coordinates[0]);
		// The NaN altitude of the third fix leaves only two values.
		assertEquals("24.9405,60.1699", coordinates[2]);
		assertEquals("Walk & talk", text(kml, "name", 0));
		// The four placemarks are the track, the marker and two endpoints named by their time of
		// day; all three fixes fall within 07:30.
		assertEquals("Highest 22 m", text(kml, "name", 2));
		assertEquals("Speed 5.4 km/h & climbing", text(kml, "description", 0));
		assertEquals("07:30", text(kml, "name", 3));
		assertEquals("07:30", text(kml, "name", 4));
		assertEquals(4, kml.getElementsByTagName("Placemark").getLength());
	}

	@Test
	void gpxHasBoundsWaypointsAndATrackPointForEachFix() throws Exception {
		final Vector waypoints = new Vector();
		waypoints.addElement(route.getMarker(0));
		GpxWriter.write("c/walk.gpx", report, route, waypoints);
		final Document gpx = parse("walk.gpx");
		assertEquals("Walk & talk", text(gpx, "name", 0));
		assertEquals("60.1701", ((Element) gpx.getElementsByTagName("wpt").item(0)).getAttribute("lat"));
		assertEquals("Highest 22 m", text(gpx, "name", 1));
		final Element bounds = (Element) gpx.getElementsByTagName("bounds").item(0);
		// Bounds come from the route's corners: the third fix has both the smallest latitude,
		// 60.1699, and the largest longitude, 24.9405.
		assertEquals("60.1699", bounds.getAttribute("minlat"));
		assertEquals("24.9405", bounds.getAttribute("maxlon"));
		final NodeList points = gpx.getElementsByTagName("trkpt");
		assertEquals(3, points.getLength());
		assertEquals("60.1701", ((Element) points.item(1)).getAttribute("lat"));
		assertEquals("21.5", text(gpx, "ele", 1));
		// There are three track points but only two ele elements, because the fix with a NaN
		// altitude has none.
		assertEquals(2, gpx.getElementsByTagName("ele").getLength());
		assertEquals("2009-05-01T07:30:00Z", text(gpx, "time", 0));
		// The last fix, at offset 20, gives 07:30:20 as the latest time.
		assertEquals("2009-05-01T07:30:20Z", text(gpx, "time", 3));
	}

	@Test
	void xmlHasBeginEndAndTheRows() throws Exception {
		XmlExporter.export("c/walk.xml", report, route);
		final Document xml = parse("walk.xml");
		assertEquals("2009-05-01T07:30:00Z", text(xml, "Begin", 0));
		assertEquals("2009-05-01T07:30:20Z", text(xml, "End", 0));
		assertEquals("Walking", text(xml, "Activity", 0));
		assertEquals("0.05 km", text(xml, "Distance", 0));
		assertEquals("Walk & talk", text(xml, "Name", 0));
		// The row label "Start time" becomes the element Start_time, since XML names cannot
		// contain a space.
		assertEquals("07:30", text(xml, "Start_time", 0));
	}

	@Test
	void missingFolderAndUnwritableFileAreErrors() {
		final ExportWalkForm form = new ExportWalkForm(display);
		final RouteTracker walk = new RouteTracker(60);
		walk.track(route.getPoint(0), 1, 300, 0.7f);
		// An empty export folder makes the summary export job fail; its message ends with a space
		// and a newline.
		Settings.setExportFolder("");
		form.setWalk(walk);
		final JobRunner job = new JobRunner();
		job.setJob(new SummaryExporter(form));
		job.run();
		assertEquals("Invalid export folder \n", job.getErrorMessage());

		final RuntimeException error = assertThrows(RuntimeException.class,
				() -> XmlExporter.export("nowhere/walk.xml", report, route));
		assertTrue(error.getMessage().startsWith("Can not write nowhere/walk.xml"), error.getMessage());
	}

	private static Document parse(final String name) throws Exception {
		// An exporter path such as c/walk.kml ends up under filesystem/c in the phone's home
		// folder.
		return DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new File(Phone.home(), "filesystem/c/" + name));
	}

	private static String text(final Document document, final String tag, final int index) {
		return document.getElementsByTagName(tag).item(index).getTextContent();
	}
}
