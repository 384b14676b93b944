import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Formats times given in milliseconds since the epoch.
 */
public final class DateFormatter {
	/**
	 * Format as ISO 8601 time in UTC, e.g. "2009-05-01T07:30:00Z".
	 */
	public static String formatIsoTimestamp(final long time) {
		final Calendar c = calendar(time, TimeZone.getTimeZone("GMT"));
		return date(c, "-") + "T" + time(c, ":", true) + "Z";
	}

	/**
	 * Format as local time for a file name, e.g. "20090501_0930".
	 */
	public static String formatCompactTimestamp(final long time) {
		final Calendar c = calendar(time, TimeZone.getDefault());
		return date(c, "") + "_" + time(c, "", false);
	}

	/**
	 * Format as local time of day, e.g. "09:30".
	 */
	public static String formatTimeOfDay(final long time) {
		return time(calendar(time, TimeZone.getDefault()), ":", false);
	}

	/**
	 * Format as local date and time, e.g. "2009-05-01 09:30".
	 */
	public static String formatDateTime(final long time) {
		final Calendar c = calendar(time, TimeZone.getDefault());
		return date(c, "-") + " " + time(c, ":", false);
	}

	private static Calendar calendar(final long time, final TimeZone zone) {
		final Calendar c = Calendar.getInstance(zone);
		c.setTime(new Date(time));
		return c;
	}

	private static String date(final Calendar c, final String separator) {
		return c.get(Calendar.YEAR) + separator + twoDigits(c.get(Calendar.MONTH) + 1) + separator
				+ twoDigits(c.get(Calendar.DAY_OF_MONTH));
	}

	private static String time(final Calendar c, final String separator, final boolean seconds) {
		final String result = twoDigits(c.get(Calendar.HOUR_OF_DAY)) + separator + twoDigits(c.get(Calendar.MINUTE));
		return seconds ? result + separator + twoDigits(c.get(Calendar.SECOND)) : result;
	}

	private static String twoDigits(final int value) {
		return value < 10 ? "0" + value : String.valueOf(value);
	}
}
