/**
 * Builds a summary table for a recorded walk and writes it to the export folder in each format
 * enabled in Settings, in the order XML, GPX, KML. perform takes the route tracker and file name
 * from the ExportWalkForm, adds rows for activity, duration, distance and the optional calories
 * and steps, and puts markers on the route for the fastest, slowest, highest and lowest fixes. The
 * start-time row and the descriptions are set only after the XML export, so only the GPX and KML
 * exports receive them.
 */
final class SummaryExporter implements Callback {
	private final ExportWalkForm owner;
	
	SummaryExporter(ExportWalkForm owner) {
		this.owner = owner;
	}

	public void perform() {
		final RouteTracker pathRecorder = ExportWalkForm.walk(owner);
		final String folder = Settings.getExportFolder();
		final boolean writeKml = Settings.isExportFormat(0);
		final boolean writeGpx = Settings.isExportFormat(1);
		final boolean writeXml = Settings.isExportFormat(2);
		final String name = ExportWalkForm.fileName(owner);
		try {
			Thread.sleep(2000);
		} catch (InterruptedException ex){}
		// The folder is checked only after the two-second pause; a null or empty folder aborts
		// before any file is written, and paths join folder, name and extension with no separator
		// added.
		if (folder ==null || folder.length() == 0)  throw new IllegalArgumentException("Invalid export folder " +'\n'+ folder);
		TableReport document = new TableReport("WalkMe");
		document.name = name;
		document.addRow("Activity", "Walking");
		final double duration = pathRecorder.duration;
		// Duration is taken as seconds: 5025 gives 1 hour and (5025 % 3600) / 60 = 23 minutes,
		// shown as 1:23; leftover seconds are dropped.
		final int hours = (int) duration / 3600;
		final int minutes = (int) (duration % 3600) / 60;
		document.addRow("Duration", hours+":"+((minutes<10)?"0":"")+minutes);
		document.addRow("Distance", RouteTracker.formatDistance(pathRecorder.route));
		
		// Calories.
		if (pathRecorder.calories > 0) {
			document.addRow("Calories", NumberFormatter.format(pathRecorder.calories, 0) + " kcal");
		}
		if (pathRecorder.steps > 0) {
			document.addRow("Steps", NumberFormatter.format(pathRecorder.steps, 0));
		}
		// Each label joins a word with the fix's formatted speed or altitude; only the highest fix
		// also gets its speed as marker details.
		if (pathRecorder.fastestFix!=null) {
			GpsFix coord = pathRecorder.fastestFix;
			String label = "Fastest " + RouteTracker.formatSpeed(pathRecorder.fastestFix);
			pathRecorder.route.addMarker(coord, label);		
		}
		if (pathRecorder.slowestFix!=null) {
			GpsFix coord = pathRecorder.slowestFix;
			String label = "Slowest " + RouteTracker.formatSpeed(pathRecorder.slowestFix);
			pathRecorder.route.addMarker(coord, label);		
		}
		if (pathRecorder.highestFix!=null) {
			GpsFix coord = pathRecorder.highestFix;
			String label = "Highest " + RouteTracker.formatAltitude(pathRecorder.highestFix);
			String details ="Speed " + RouteTracker.formatSpeed(pathRecorder.highestFix);
			pathRecorder.route.addMarker(coord, label, details);		
		}
		if (pathRecorder.lowestFix!=null) {
			GpsFix coord = pathRecorder.lowestFix;
			String label = "Lowest " + RouteTracker.formatAltitude(pathRecorder.lowestFix);
			pathRecorder.route.addMarker(coord, label);		
		}		
		
		if (writeXml) {
			String ext = ".xml";
			String path = folder + name + ext;
			DebugLog.log("Export:" + path);
			XmlExporter.export(path , document, pathRecorder.route);
		}		
		document.addRow("Start time", DateFormatter.formatDateTime(pathRecorder.route.getStartTime()));
		document.description = document.toTable();
		document.startDescription = "Start " +DateFormatter.formatDateTime(pathRecorder.route.getStartTime());
		document.endDescription = "Distance " + RouteTracker.formatDistance(pathRecorder.route);
		if (writeGpx) {
			String ext = ".gpx";
			String path = folder + name + ext;
			DebugLog.log("Export:" + path);
			GpxWriter.write(path , document, pathRecorder.route, null);
		}
		if (writeKml) {
			String ext = ".kml";
			String path = folder + name + ext;
			DebugLog.log("Export:" + path);
			KmlExporter.export(path , document, pathRecorder.route);
		}
	}
}
