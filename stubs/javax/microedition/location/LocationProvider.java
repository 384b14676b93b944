/*
 * Stand-in for the phone's built-in GPS behind the Location API (JSR-179), which no served package implements.
 * It replays the positions of a track file named by the system property "location.track": one position a line,
 * "latitude,longitude,altitude" in degrees and metres, lines starting with '#' left out. One position is
 * delivered each interval; after the last one the walker stands still there. Speed and course are worked out
 * from the previous position. Without a readable track file no provider is in service.
 */
package javax.microedition.location;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class LocationProvider {
	public static final int AVAILABLE = 1;
	public static final int TEMPORARILY_UNAVAILABLE = 2;
	public static final int OUT_OF_SERVICE = 3;

	/** Accuracy of the replayed positions in metres. */
	private static final float ACCURACY = 10;

	private final String file;
	private final List<double[]> track;
	private volatile Thread replay;

	private LocationProvider(String file, List<double[]> track) {
		this.file = file;
		this.track = track;
	}

	public static LocationProvider getInstance(Criteria criteria) throws LocationException {
		String file = System.getProperty("location.track");
		if (file == null || file.length() == 0) {
			throw new LocationException("Location service out of service: no track file (location.track)");
		}
		List<double[]> track = new ArrayList<double[]>();
		try (BufferedReader in = new BufferedReader(new FileReader(file))) {
			for (String line = in.readLine(); line != null; line = in.readLine()) {
				line = line.trim();
				if (line.length() > 0 && !line.startsWith("#")) {
					String[] fields = line.split(",");
					track.add(new double[] { Double.parseDouble(fields[0].trim()),
							Double.parseDouble(fields[1].trim()), Double.parseDouble(fields[2].trim()) });
				}
			}
		} catch (IOException | RuntimeException ex) {
			throw new LocationException("Location service out of service: " + file + ": " + ex);
		}
		if (track.isEmpty()) {
			throw new LocationException("Location service out of service: " + file + " has no positions");
		}
		return new LocationProvider(file, track);
	}

	public int getState() {
		return AVAILABLE;
	}

	/**
	 * Aborts pending synchronous location requests; the listener keeps getting locations.
	 */
	public void reset() {
		// The stand-in has no synchronous getLocation requests, so there is nothing to abort.
	}

	public void setLocationListener(final LocationListener listener, int interval, int timeout, int maxAge) {
		final long period = (interval > 0 ? interval : 1) * 1000L;
		if (listener == null) {
			replay = null;
			return;
		}
		Thread thread = new Thread("location replay") {
			public void run() {
				listener.providerStateChanged(LocationProvider.this, AVAILABLE);
				double[] previous = null;
				for (int i = 0; replay == this; i++) {
					double[] p = track.get(Math.min(i, track.size() - 1));
					float speed = 0;
					float course = Float.NaN;
					if (previous != null) {
						double north = Math.toRadians(p[0] - previous[0]) * 6378137;
						double east = Math.toRadians(p[1] - previous[1]) * 6378137 * Math.cos(Math.toRadians(p[0]));
						speed = (float) (Math.sqrt(north * north + east * east) * 1000 / period);
						if (speed > 0) {
							course = (float) ((Math.toDegrees(Math.atan2(east, north)) + 360) % 360);
						}
					}
					previous = p;
					QualifiedCoordinates coordinates = new QualifiedCoordinates(p[0], p[1], (float) p[2], ACCURACY,
							ACCURACY);
					listener.locationUpdated(LocationProvider.this, new Location(coordinates, speed, course,
							System.currentTimeMillis(), file + " position " + (Math.min(i, track.size() - 1) + 1)));
					try {
						Thread.sleep(period);
					} catch (InterruptedException ex) {
						return;
					}
				}
			}
		};
		replay = thread;
		thread.setDaemon(true);
		thread.start();
	}
}
