/*
 * Serializes a recorded route and optional waypoints as a GPX 1.1 document at a URL. The only
 * entry point is the static write(), which fills a private instance and streams the document top
 * to bottom through the inherited line writer. It writes the header, then metadata with name,
 * description, start time and bounds, then waypoints, then one track segment with a point per fix.
 * The output is closed in a finally block even when writing fails.
 */
import java.util.Enumeration;
import java.util.Vector;

/**
 * Writes tracks to GPX format.
 * 
 */
public final class GpxWriter extends XmlWriter {
    /**
     * Set only inside write(), and an instance is never reused.
     */
    private TableReport info;
    private Route track;
    private Vector waypoints;

    /**
     * Writes the track as a GPX document to the given URL.
     */
    public static void write(String url, TableReport info, Route track, Vector waypoints) {
        GpxWriter writer = new GpxWriter();
        writer.info = info;
        writer.track = track;
        writer.waypoints = waypoints;

        try {
            writer.open(url);
            writer.writeLine("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
            writer.writeLine("<gpx xmlns=\"http://www.topografix.com/GPX/1/1\" version=\"1.1\"");
            writer.writeLine(" creator=\"" + writer.info.title + "\"");
            writer.writeLine(" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"");
            writer.writeLine(" xsi:schemaLocation=\"http://www.topografix.com/GPX/1/1 http://www.topografix.com/GPX/1/1/gpx.xsd\">");
            String time = DateFormatter.formatIsoTimestamp(writer.track.getStartTime());
            if (writer.info.name == null) {
                // With no name given, a compact form of the start time is used and stored back
                // into the caller's report, so the same name appears in both the metadata and the
                // track.
                writer.info.name = DateFormatter.formatCompactTimestamp(writer.track.getStartTime());
            }
            writer.writeLine("<metadata>");
            writer.writeLine(" <name>" + escape(writer.info.name) + "</name>");
            if (writer.info.description != null) {
                writer.writeLine(" <desc>" + writer.info.description + "</desc>");
            }
            writer.writeLine(" <time>" + time + "</time>");
            // The lower corner comes from getBounds() and the upper from getMaxBounds(). The
            // element is skipped unless both are valid.
            Bounds min = writer.track.getBounds();
            Bounds max = writer.track.getMaxBounds();
            if (max.isValid() && min.isValid()) {
                writer.writeLine(" <bounds " +
                        "minlat=\"" + writer.formatCoordinate(min.getLatitude()) + "\" " + 
                        "minlon=\"" + writer.formatCoordinate(min.getLongitude()) + "\" " + 
                        "maxlat=\"" + writer.formatCoordinate(max.getLatitude()) + "\" " + 
                        "maxlon=\"" + writer.formatCoordinate(max.getLongitude()) + "\"/>"); 
            }
            writer.writeLine("</metadata>");
            writer.writeWaypoints(writer.waypoints);
            writer.writeLine("<trk>");
            writer.writeLine(" <name>" + escape(writer.info.name) + "</name>");
            if (writer.info.description != null) {
                writer.writeLine(" <desc>" + writer.info.description + "</desc>");
            }
            writer.writeLine(" <trkseg>");
            // Points are written in route order, and each gets a position and a time.
            int size = writer.track.pointCount();
            for (int i = 0; i < size; i++) {
                GpsFix fix = writer.track.getPoint(i);
                String lat = writer.formatCoordinate(fix.getLatitude());
                String lon = writer.formatCoordinate(fix.getLongitude());
                writer.writeLine("  <trkpt lat=\"" + lat + "\" lon=\"" + lon + "\">");
                // A NaN altitude omits the elevation element, so that point keeps only position
                // and time.
                if (!Float.isNaN(fix.getAltitude())) {
                    writer.writeLine("   <ele>" + NumberFormatter.format(fix.getAltitude(), 1) + "</ele>");
                }
                writer.writeLine("   <time>" + DateFormatter.formatIsoTimestamp(fix.getTimestamp()) + "</time>");
                writer.writeLine("  </trkpt>");
            }
            writer.writeLine(" </trkseg>");
            writer.writeLine("</trk>");
            writer.writeLine("</gpx>");
        } finally {
            writer.close();
        }
    }
    
    /**
     * Private so that write() is the only way to produce output.
     */
    private GpxWriter() {
    }

    private void writeWaypoints(Vector waypoints) {
        // A null list writes no waypoints, and each element is cast to Marker.
        if (waypoints != null) {
            for (Enumeration e = waypoints.elements(); e.hasMoreElements();) {
                Marker wp = (Marker) e.nextElement();
                GpsFix fix = wp.getFix();
                String lat = formatCoordinate(fix.getLatitude());
                String lon = formatCoordinate(fix.getLongitude());
                String name = escape(wp.getName());
                writeLine("<wpt lat=\"" + lat + "\" lon=\"" + lon + "\">");
                writeLine(" <name>" + name + "</name>");
                // Every waypoint gets the same generic symbol name.
                writeLine(" <sym>Waypoint</sym>");
                writeLine("</wpt>");
            }
        }
    }
}
