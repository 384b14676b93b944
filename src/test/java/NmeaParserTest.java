/*
 * Feeds NMEA 0183 sentences to a new NmeaParser per test and checks the fix it returns. A GGA
 * closes the fix gathered since the previous GGA, so the fix returned carries the previous GGA's
 * position and altitude together with the GSA, RMC or VTG data that came between them, while the
 * GSA and RMC here return null. The tests cover coordinate and unit conversion, rejected checksums
 * and three ways a fix ends up not valid.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * NMEA sentences of a short walk through the parser: a fix is complete when the next fix's first sentence comes.
 */
class NmeaParserTest {
	private final NmeaParser parser = new NmeaParser();

	@Test
	void ggaGsaRmcMakeOneFix() {
		parser.parseSentence("$GPRMC,090000.00,A,6010.1992,N,02456.4000,E,2.7,90.0,110526,,*02\r\n");
		parser.parseSentence("$GPGGA,090001.00,6010.2000,N,02456.4000,E,1,08,1.2,20.0,M,19.5,M,,*54\r\n");
		assertNull(parser.parseSentence("$GPGSA,A,3,01,02,03,04,05,06,07,08,,,,,2.0,1.2,1.6*3C\r\n"));
		assertNull(parser.parseSentence("$GPRMC,090001.00,A,6010.2000,N,02456.4000,E,2.7,90.0,110526,,*02\r\n"));
		// Returns the fix opened by the GGA at 090001: 6010.2000 N is 60 + 10.2/60 = 60.17
		// degrees, 02456.4000 E is 24 + 56.4/60 = 24.94, and the altitude is that GGA's 20.0, not
		// 20.1.
		final GpsFix fix = parser.parseSentence("$GPGGA,090002.00,6010.2008,N,02456.4000,E,1,08,1.2,20.1,M,19.5,M,,*5E\r\n");

		assertTrue(fix.isValid());
		assertEquals(60.17, fix.getLatitude(), 1e-9);
		assertEquals(24.94, fix.getLongitude(), 1e-9);
		assertEquals(20.0f, fix.getAltitude(), 1e-6);
		assertEquals(1.389f, fix.getSpeed(), 0.001); // 2.7 knots
		assertEquals(90.0f, fix.getCourse(), 1e-6);
		// HDOP 1.2 × 7 = 8.4 and the GSA's VDOP 1.6 × 7 = 11.2; the error estimate is the HDOP
		// itself.
		assertEquals(8.4f, fix.getHorizontalAccuracy(), 1e-5); // 7 m per unit of dilution
		assertEquals(11.2f, fix.getVerticalAccuracy(), 1e-5);
		assertEquals(1.2f, fix.getErrorEstimate(), 1e-5);
	}

	@Test
	void southWestAndVtgSpeed() {
		parser.parseSentence("$GPGGA,120000,4531.52,S,01306.96,W,1,03,4.7,175.0,M,41.2,M,,*45");
		parser.parseSentence("$GPVTG,297.7,T,290.2,M,024.0,N,044.4,K*4E");
		final GpsFix fix = parser.parseSentence("$GPGGA,120001,4531.52,S,01306.96,W,1,03,4.7,175.0,M,41.2,M,,*44");

		// 4531.52 S is -(45 + 31.52/60) = -45.525333 and 01306.96 W is -(13 + 6.96/60) = -13.116;
		// the course is the VTG's true course, the speed its 24.0 knots as metres per second, and
		// the accuracy 4.7 × 7 = 32.9.
		assertEquals(-45.525333, fix.getLatitude(), 1e-6);
		assertEquals(-13.116, fix.getLongitude(), 1e-6);
		assertEquals(297.7f, fix.getCourse(), 1e-4);
		assertEquals(12.347f, fix.getSpeed(), 0.001); // 24 knots
		assertEquals(32.9f, fix.getHorizontalAccuracy(), 1e-4);
	}

	@Test
	void altitudeWithoutGeoidHeight() {
		// The geoid separation field is empty, yet the altitude still comes from its own field.
		parser.parseSentence("$GPGGA,120000,4531.52,S,01306.96,W,1,03,4.7,175.0,M,,M,,*5C");
		final GpsFix fix = parser.parseSentence("$GPGGA,120001,4531.52,S,01306.96,W,1,03,4.7,175.0,M,,M,,*5D");

		assertEquals(175.0f, fix.getAltitude(), 1e-6);
	}

	@Test
	void badChecksumIsIgnored() {
		parser.parseSentence("$GPGGA,090000.00,6010.2000,N,02456.4000,E,1,08,1.2,20.0,M,19.5,M,,*55");
		// The same sentence with a different checksum, and with nothing after the asterisk, gives
		// null; only the copy with 5D returns a valid fix.
		assertNull(parser.parseSentence("$GPGGA,090001.00,6010.2008,N,02456.4000,E,1,08,1.2,20.1,M,19.5,M,,*5E"));
		assertNull(parser.parseSentence("$GPGGA,090001.00,6010.2008,N,02456.4000,E,1,08,1.2,20.1,M,19.5,M,,*"));
		assertTrue(parser.parseSentence("$GPGGA,090001.00,6010.2008,N,02456.4000,E,1,08,1.2,20.1,M,19.5,M,,*5D").isValid());
	}

	@Test
	void voidRmcNoFixGgaAndNoFixGsaAreNotValid() {
		parser.parseSentence("$GPRMC,183624,V,4917.8099,N,01235.1612,E,00.0,000.0,000903,19.0,E*6B");
		// Closes a fix that holds only the void RMC, status V.
		assertFalse(parser.parseSentence("$GPGGA,183625,,,,,0,00,,,M,,M,,*6D").isValid());
		// Closes the fix of the GGA at 183625, whose quality field is 0.
		assertFalse(parser.parseSentence("$GPGGA,183626,4917.8099,N,01235.1612,E,1,04,2.0,300.0,M,45.0,M,,*4C").isValid());
		parser.parseSentence("$GPGSA,A,1,,,,,,,,,,,,,,,*1E");
		// Closes the fix of the GGA at 183626, which has quality 1 but is followed by a GSA with
		// fix mode 1.
		assertFalse(parser.parseSentence("$GPGGA,183627,4917.8099,N,01235.1612,E,1,04,2.0,300.0,M,45.0,M,,*4D").isValid());
	}
}
