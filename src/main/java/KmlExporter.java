/*
 * Writes a route as a KML document through XmlWriter. export fills in a default name, writes the
 * header and styles, writes the track as one LineString, then adds a hidden Markers folder and the
 * start and end placemarks. The writer is closed in a finally block, so the connection is released
 * even when writing throws. The instance fields carry the route and report between these private
 * steps, and instances are only made inside export.
 */
import java.util.Enumeration;
import java.util.NoSuchElementException;
import java.util.Vector;

/**
 * Formats the route as a kml file.
 */
public final class KmlExporter extends XmlWriter {

	private TableReport info;
	private Route route;
	private Vector waypoints;
	
	/**
	 * Sends the track formatted as KML to the specified location
	 * @param path the url to open
	 * @param info the information about this track
	 * @param route the track data
	 */
	public static void export(String path, TableReport info, Route route) {
		KmlExporter writer = new KmlExporter();
		writer.info = info;
		writer.route = route;
		writer.waypoints = null;
				
		try{
		    // Open connection			
		    writer.open(path);
			
			// Header
			if (writer.info.name == null)
				writer.info.name = DateFormatter.formatIsoTimestamp(writer.route.getStartTime());
		
			// The report name is written escaped. If the report had none, it was set just above to
			// the route start time as an ISO timestamp, which also changes the caller's
			// TableReport.
			writer.writeLine("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
			writer.writeLine("<kml xmlns=\"http://earth.google.com/kml/2.0\">");
			writer.writeLine("<Document>");
			writer.writeLine("  <name>" + escape(writer.info.name) + "</name>");
			
			if (writer.info.description != null)
				writer.writeLine("  <description>" + writer.info.description + "</description>");

			// Two shared styles are defined: "style" colours the track line and "marker-icon"
			// gives markers their icon. Placemarks refer to them by #id.
			writer.writeLine("  <Style id=\"style\">");
			writer.writeLine("    <LineStyle>");
			writer.writeLine("      <color>ff0000ff</color>");
			writer.writeLine("      <width>1.5</width>");
			writer.writeLine("    </LineStyle>");
			writer.writeLine("    <PolyStyle>");
			writer.writeLine("      <color>7fff0000</color>");
			writer.writeLine("    </PolyStyle>");
			writer.writeLine("  </Style>");
			writer.writeLine("  <Style id=\"marker-icon\">");
			writer.writeLine("    <IconStyle><Icon><href>http://maps.google.com/mapfiles/kml/pal3/icon61.png</href></Icon></IconStyle>");
			writer.writeLine("  </Style>");
		    
			writer.writeLine("  <Placemark>");
			writer.writeLine("    <styleUrl>#style</styleUrl>");
			writer.writeLine("    <LineString>");
			// clampToGround draws the line on the terrain, so any altitude values in the
			// coordinates do not lift it.
			writer.writeLine("      <altitudeMode>clampToGround</altitudeMode>");
			writer.writeLine("      <coordinates>");
			
			// Route
			int pointCount = writer.route.pointCount();
			// Coordinates are written space-separated, five per output line, with a line break
			// after i = 4, 9 and so on. For example, 12 points give lines of 5, 5 and 2.
			for (int i = 0; i < pointCount; i++) {
				GpsFix position = writer.route.getPoint(i);
				writer.write(" " + coordinateString(position));
				if (((i + 1) % 5) == 0)
					writer.writeLine("");
			}

			// Ends the last partial line. When the point count is a multiple of five, this leaves
			// an empty line, which KML treats as whitespace.
			writer.writeLine("");
			writer.writeLine("      </coordinates>");
			
			writer.writeLine("    </LineString>");
			writer.writeLine("  </Placemark>");
			
			// Logged Waypoints
			writer.writeWaypoints();
			
			// Markers
			writer.writeMarkers();
			
			//Start and End point
			writer.writeEndpoints();
            
            writer.writeLine("</Document>");
            writer.writeLine("</kml>");
			
		} finally {
			writer.close();
		}
	}
	
	private KmlExporter() {
	}

	private void writeWaypoints(){
		Enumeration waypointEnum;
		if(waypoints == null){
			return;
		}
		waypointEnum = waypoints.elements();
		writeLine("<Folder>");
		writeLine("  <name>Waypoints</name>");
		Marker waypoint;
		while(waypointEnum.hasMoreElements()){
			waypoint = (Marker)waypointEnum.nextElement();
			GpsFix p = null;
			
			writeLine("  <Placemark>");
			writeLine("    <name>" + null + "</name>");
			writeLine("    <Point><coordinates>" + coordinateString(p) + "</coordinates></Point>");
			writeLine("  </Placemark>");
		}
		writeLine("</Folder>");
	}	
	
	private void writeMarkers(){
		// A route without markers gets no Markers folder at all.
		int count =  route.markerCount();
		if(count == 0){
			return;
		}
		writeLine("<Folder>");
		writeLine("  <name>Markers</name>");
		// visibility 0 on the folder and on each placemark makes the markers start hidden in a
		// viewer.
		writeLine("  <visibility>0</visibility>");
		for(int i = 0; i < count; i++){
			Marker marker = route.getMarker(i);
			GpsFix p = marker.getFix();
			writeLine("  <Placemark>");
			// The marker name and description go through escape, so markup characters in them keep
			// the XML well-formed.
			writeLine("    <name>" + escape(marker.getName()) + "</name>");
			if(marker.getDescription()!=null){
				writeLine("    <description>" + escape(marker.getDescription()) + "</description>");
			}
			writeLine("    <visibility>0</visibility>");
			writeLine("    <styleUrl>#marker-icon</styleUrl>");
			writeLine("    <Point><coordinates>" + coordinateString(p) + "</coordinates></Point>");
			writeLine("  </Placemark>");
		}
		writeLine("</Folder>");
	}
	
	private void writeEndpoints(){
        
		try{
			// Both values are fetched before any output. A NoSuchElementException here therefore
			// skips the whole start placemark rather than leaving an unclosed element.
			GpsFix startPosition = route.startPosition();
			String startTime = DateFormatter.formatTimeOfDay(route.getStartTime());

			writeLine("<Placemark>");
			writeLine("  <name>" + startTime + "</name>");
			
			if (info.startDescription != null)
				writeLine("  <description>" + info.startDescription + "</description>");

			writeLine("  <Style>");
			writeLine("    <IconStyle>");
			writeLine("      <Icon><href>http://maps.google.com/mapfiles/kml/pal3/icon56.png</href></Icon>");
			writeLine("    </IconStyle>");
			writeLine("  </Style>");
			
			writeLine("  <Point><coordinates>" + coordinateString(startPosition) + "</coordinates></Point>");
			
			writeLine("</Placemark>");
		}catch(NoSuchElementException e){
			DebugLog.log("No StartPosition found when trying to generate Endpoints in KML export function");
		}
		try{
			// This guard for the end point is separate from the one for the start, so a route with
			// a start but no end still gets its start placemark.
			GpsFix endPosition = route.endPosition();
			String endTime = DateFormatter.formatTimeOfDay(route.getEndTime());
			
			writeLine("<Placemark>");
			writeLine("  <name>" + endTime + "</name>");
			
			if (info.endDescription != null)
				writeLine("  <description>" + info.endDescription + "</description>");

			writeLine("  <Style>");
			writeLine("    <IconStyle>");
			writeLine("      <Icon><href>http://maps.google.com/mapfiles/kml/pal4/icon29.png</href></Icon>");
			writeLine("    </IconStyle>");
			writeLine("  </Style>");
			
			writeLine("  <Point><coordinates>" + coordinateString(endPosition) + "</coordinates></Point>");
			
			writeLine("</Placemark>");
		}catch(NoSuchElementException e){
			DebugLog.log("No EndPosition found when trying to generate Endpoints in KML export function");
		}
	}
	
	/**
	 * Longitude comes before latitude, as KML orders them, with six decimals each. Altitude is
	 * appended with one decimal only when it is not NaN, giving either lon,lat or lon,lat,alt.
	 */
	private static String coordinateString(GpsFix p){
		StringBuffer buf = new StringBuffer();
		buf.append(NumberFormatter.format(p.getLongitude(), 6));
		buf.append(",");
		buf.append(NumberFormatter.format(p.getLatitude(), 6));

		if (!Float.isNaN(p.getAltitude())) {
			buf.append(",");
			buf.append(NumberFormatter.format(p.getAltitude(), 1));
		}
		return buf.toString();
	}
}
