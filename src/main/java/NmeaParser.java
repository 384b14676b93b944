/**
 * Parses NMEA sentences and maitains a GPS fix.
 */
public final class NmeaParser {

	/** The currently valid GPS fix */
	private volatile GpsFix fix = GpsFix.create();
	/** The GPS fix being built up from the parsed sentences */
	private GpsFix pendingFix = GpsFix.create();
	/**
	 * The timestamp of the last location fix
	 */
	private long lastFixTime = 0L;
	/** The NMEA sentence for parsing the types and check sums */
	private NmeaSentence sentence = new NmeaSentence();

	/** The current date at the beginning of the day, in milliseconds after epoch time start */
	private long lastDateMillis = NmeaParser.parseDate(null);

	/** The number of days up to a month, non-leap-year */
	private static final int[] DAYS_BEFORE_MONTH = new int[] { 0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334 };

	/**
	 * Gets a fix for the current time instance.
	 * @return the current fix now
	 */
	public final synchronized GpsFix getFix() {
		// Synchronized with parseSentence, so a caller never sees the fix while it is being
		// swapped.
		return fix;
	}

	/**
	 * Replaces the current fix with an empty one.
	 * @return the new fix instance
	 */
	public final synchronized GpsFix startNewFix() {
		// Only the published fix is replaced; the pending fix keeps collecting sentences.
		fix = GpsFix.create();
		return fix;
	}

	/**
	 * Parses a single NMEA 0183 sentence and maintains the GPS fix.
	 * @param line The NMEA sentence.
	 * @return The new fix if complete, otherwise null if incomplete.
	 */
	public final synchronized GpsFix parseSentence(String line) {
		// parse sentence fields and check checksum

		boolean fixComplete = false;

		// A sentence that fails the checksum changes no state.
		if (!sentence.parse(line)) {
			DebugLog.log("FAILED CHECKSUM");
			return null;
		}

		if (sentence.isType("GPGGA")) {
			// GGA has position, GPS diagnostics and altitude, but no velocity nor date

			// $GPGGA,100012,4531.52,N,01306.96,E,1,03,4.7,175.0,M,41.2,M,,*68
			// 0 Message type
			// 1 Time (UTC)
			// 2 Latitude
			// 3 N/S hemisphere
			// 4 Longitude
			// 5 E/W hemisphere
			// 6 GPS quality indicator (0=not available, 1=GPS, 2=DGPS)
			// 7 Number of satellites tracked (00-12)
			// 8 Horizontal dilution of precision (HDOP)
			// 9 Altitude in meters (above MSL)
			// 10 Height of geoid (MSL level) unit (meters, M)
			// 11 Time since GPS update (seconds)
			//    (DGPS stations usually transmit correction factors periodically)
			// 12 DGPS station ID number (0000-1023)

			long gpsTimestamp;
			// A time different from the last one first publishes the pending fix, so this
			// sentence's fields go into the next fix. The returned fix is the one just published.
			// GGA uses the date from the last RMC, or today's UTC midnight before any RMC arrives.
			if ((gpsTimestamp = parseTime(sentence.getField(1), lastDateMillis)) != lastFixTime) {
				commitFix(gpsTimestamp);
				fixComplete = true;
			}

			// Quality "0" or an empty latitude only marks the pending fix invalid; values set
			// earlier stay.
			if (!"0".equals(sentence.getField(6)) && !"".equals(sentence.getField(2))) {
				//a valid fix update has valid quality value and latitude values,
				//but may not contain altitude values
				pendingFix.setLatitude(parseCoordinate(sentence.getField(2), sentence.getField(3)));
				pendingFix.setLongitude(parseCoordinate(sentence.getField(4), sentence.getField(5)));
				if (!"".equals(sentence.getField(9))) {
					pendingFix.setAltitude(sentence.getFloatField(9));
				}

				pendingFix.setHorizontalAccuracy(accuracyOf(sentence.getFloatField(8)));

				pendingFix.setValid(true);
			}
			else {
				//quality is set to invalid if there is no fix
				pendingFix.setValid(false);
			}
			if (pendingFix.getSource() == null) {
				//keep the first sentence of the fix as its source
				pendingFix.setSource(line);
			}
		}
		else if (sentence.isType("GPRMC")) {
			// RMC has position, velocity and date, but no altitude

			// $GPRMC,183624,V,4917.8099,N,01235.1612,E,00.0,000.0,000903,19.0,E*64
			// 0 Message type
			// 1 Time (UTC)
			// 2 Status A=Active or V=Void
			// 3 Latitude
			// 4 N/S hemisphere
			// 5 Longitude
			// 6 E/W hemisphere
			// 7 Speed over ground (knots)
			// 8 Track angle (degrees)
			// 9 Date (format ddmmyy)
			// 10 Magnetic variation
			// 11 E/W hemisphere of magnetic variation

			lastDateMillis = parseDate(sentence.getField(9));
			// RMC updates the date before its own time is parsed, so that time lands on the new
			// day.
			long gpsTimestamp;
			if ((gpsTimestamp = parseTime(sentence.getField(1), lastDateMillis)) != lastFixTime) {
				commitFix(gpsTimestamp);
				fixComplete = true;
			}

			//status field indicates "void" when there is no valid fix
			if (!"V".equals(sentence.getField(2)) && !"".equals(sentence.getField(3))) {
				pendingFix.setLatitude(parseCoordinate(sentence.getField(3), sentence.getField(4)));
				pendingFix.setLongitude(parseCoordinate(sentence.getField(5), sentence.getField(6)));
				pendingFix.setSpeed(knotsToMetersPerSecond(sentence.getFloatField(7)));
				pendingFix.setCourse(sentence.getFloatField(8));

				// Standing still with no course reports speed as NaN rather than 0.
				if (pendingFix.getSpeed() == 0 && Float.isNaN(pendingFix.getCourse())) {
					//avoid undefined direction while standing still
					pendingFix.setSpeed(Float.NaN);
				}

				pendingFix.setValid(true);
			}
			else {
				pendingFix.setValid(false);
			}
			if (pendingFix.getSource() == null) {
				//keep the first sentence of the fix as its source
				pendingFix.setSource(line);
			}
		}
		else if (sentence.isType("GPGSA")) {
			// $GPGSA,A,3,01,02,03,04,05,06,07,08,09,10,11,12,4.5,3.2,3.6,*32
			// 0 Message type
			// 1 Mode (M=Manual, A=Automatic)
			// 2 Fix type (1=No fix, 2=2D fix, 3=3D fix)
			// 3-14 PRN numbers of satellite channels in use
			// 15 Position dilution of precision (PDOP)
			// 16 Horizontal dilution of precision (HDOP)
			// 17 Vertical dilution of precision (VDOP)

			if ("1".equals(sentence.getField(2))) { //2D/3D fix field indicates "no fix" if set to 1
				// GSA and VTG carry no time and never publish a fix; they only refine the pending
				// one. GSA's dilution values overwrite the accuracy GGA set.
				pendingFix.setValid(false);
			}
			else {
				//approximate the spatial accuracy from the dilution of precision
				pendingFix.setHorizontalAccuracy(accuracyOf(sentence.getFloatField(16)));
				pendingFix.setVerticalAccuracy(accuracyOf(sentence.getFloatField(17)));
			}
		}

		else if (sentence.isType("GPVTG")) {
			// $GPVTG,297.7,T,290.2,M,024.0,N,044.4,K*57
			// 0 Message type
			// 1 Track angle (degrees)
			// 2 Fixed text 'T' indicates that track made good is relative to true north
			// 3 Track angle (degrees)
			// 4 Fixed text 'M'
			// 5 Speed (knots)
			// 6 Fixed text 'N'
			// 7 Speed (km/h)
			// 8 Fixed text 'K'

			if (!"".equals(sentence.getField(5))) {
				//only update speed and course if speed is given
				pendingFix.setCourse(sentence.getFloatField(1));
				pendingFix.setSpeed(knotsToMetersPerSecond(sentence.getFloatField(5)));

				if (pendingFix.getSpeed() == 0 && Float.isNaN(pendingFix.getCourse())) {
					//avoid undefined direction while standing still
					pendingFix.setSpeed(Float.NaN);
				}
			}
		}

		//else: ignored sentence

		return fixComplete ? fix : null;
	}

	/**
	 * Parses a NMEA location, which is the sum of degrees and minutes, both
	 * differently represented as integer values.
	 * @param value the value as a floating point sum of degrees (integer) and minutes (fractional part).
	 * @param hemisphere the hemisphere, "S" and "W" give negative values
	 * @return the value as degrees, with negative values for the southern or western hemisphere, and
	 * positive numbers for the northern and eastern hemispheres
	 */
	private double parseCoordinate(String value, String hemisphere) {
		try {
			//splits degrees and minutes, e.g., 12345.67 is 123 ° 45.67'
			double coordinate = Double.parseDouble(value);
			// Example: 4531.52 gives 45 degrees plus 31.52 / 60, i.e. 45.5253. An empty or
			// non-numeric value gives NaN.
			double degrees = Math.floor(coordinate / 100);
			double decimals = (coordinate - degrees * 100) / 60;

			double absoluteValue = degrees + decimals;

			return "S".equals(hemisphere) || "W".equals(hemisphere) ? -absoluteValue : absoluteValue;
		}
		catch (IllegalArgumentException | NullPointerException | IndexOutOfBoundsException e) {
			//fatal: field missing or not a valid number
			return Double.NaN;
		}
	}

	/**
	 * Parses an NMEA time string yielding the timestamp of the day in UTC.
	 * @param value the raw value
	 * @param dateTime the current date at the beginning of the day, in milliseconds
	 *   after the start of the epoch time frame
	 * @return the timestamp
	 */
	private static long parseTime(String value, long dateTime) {
		// Values shorter than six characters, or unparseable ones, fall back to the local clock
		// time.
		if (value.length() >= 6) {
			try {
				//parse time of day and assign it to the date, both assumed to be UTC
				int hour = Integer.parseInt(value.substring(0, 2));
				int min = Integer.parseInt(value.substring(2, 4));
				int sec = Integer.parseInt(value.substring(4, 6));
				int millisec = 0;
				// Digits after the dot at index 6 are scaled to milliseconds: "183624.5" gives
				// 500, and "183624.123456" keeps only "123".
				if (value.length() > 7) {
					//fractional seconds, scaled to milliseconds
					String fraction = value.length() > 10 ? value.substring(7, 10) : value.substring(7);
					millisec = Integer.parseInt(fraction);
					for (int digits = fraction.length(); digits < 3; digits++) {
						millisec *= 10;
					}
				}
				// Example: "100012" is 36012 seconds, i.e. 36012000 ms after the date.
				return dateTime + ((hour * 3600 + min * 60 + sec) * 1000) + millisec;
			}
			catch (NumberFormatException nfe) {
				//can't parse time, assume current time instead
			}
		}
		return System.currentTimeMillis();
	}

	/**
	 * Parses an NMEA date string yielding the imesamp of the day in UTC.
	 * @param value the raw value
	 * @return the timestamp
	 */
	private static long parseDate(String value) {
		// Two-digit years are taken as 20yy.
		if (value != null && value.length() == 6) {
			try {
				//parse date, day, month, year
				int day = Integer.parseInt(value.substring(0, 2));
				int month = Integer.parseInt(value.substring(2, 4));
				int year = Integer.parseInt(value.substring(4, 6));
				//number of days since 1/1/1970, year 0 is leap year, the +1 is a correction for the mismatch between int == floor and floor+1 == ceil
				//the millisecond difference is thus 1000 * 60 * 60 * 24 * 10957 = 946684800000
				long daysSinceEpoch = 10957 + year * 365 + (year - 1) / 4 + 1 + DAYS_BEFORE_MONTH[month - 1];
				if (year % 4 == 0 && month >= 3) {
					daysSinceEpoch += 1; //this year is a leap year, add one February 29th
				}
				return (daysSinceEpoch + day - 1) * 24 * 60 * 60 * 1000;
			}
			catch (NumberFormatException nfe) {
				//can't parse date, assume current date instead
			}
		}
		//round to days by removing hours and minutes
		return (System.currentTimeMillis() / (24 * 60 * 60 * 1000)) * (24 * 60 * 60 * 1000);
	}

	/**
	 * Commits the current fix, and starts over a new fix.
	 * @param timestamp the timestamp of the commited fix
	 */
	private void commitFix(long timestamp) {
		// The published fix gets the local receipt time, while the new pending fix starts with the
		// GPS timestamp.
		fix = pendingFix;

		lastFixTime = timestamp;

		pendingFix = new GpsFix();
		pendingFix.setTimestamp(timestamp);

		fix.setTimestamp(System.currentTimeMillis());
	}

	/**
	 * Gets an accuracy value.
	 * @param raw the raw value of the dilution of precision
	 * @return the accuracy in meters
	 */
	private static float accuracyOf(float raw) {
		if (raw == 0 || Float.isNaN(raw)) {
			raw = 50; //unknown, assume a poor precision
		}
		// Dilution times 7 meters: 4.7 gives 32.9 m. Zero or NaN counts as 50, giving 350 m.
		return 7 * raw; //approximate accuracy in meters
	}

	/**
	 * Converts velocity values from knots to meters per second.
	 * @param knots the velocity in knots (nautical miles per hour)
	 * @return the velocity in meters per second
	 */
	private static float knotsToMetersPerSecond(float knots) {
		// One knot is 1.852 km/h, so 24.0 knots gives about 12.35 m/s.
		return 1.852f * knots / 3.6f;
	}

}
