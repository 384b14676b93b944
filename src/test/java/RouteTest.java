/*
 * Unit tests for Route, RouteTracker, RingBuffer, Bounds, GeoConvert, Vec3 and GpsListener's
 * slope, built from fixes made with Phone.fix. Positions are compared in metres through
 * MILLI_DEGREE: the first fix of a route is the origin, x grows east scaled by the cosine of the
 * latitude, y grows north and z is the altitude. Several expectations are sums of these legs,
 * traced below.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.NoSuchElementException;

import org.junit.jupiter.api.Test;

/**
 * The walk's route and sums, and the slope worked out from the altitudes.
 */
class RouteTest {
	/** Metres of a thousandth of a degree of latitude. */
	private static final double MILLI_DEGREE = 111.3195;

	@Test
	void planarCoordinatesAndLength() {
		final Route route = new Route();
		route.addFix(Phone.fix(60, 24, 10, 1, 1));
		final IndexedPoint east = route.addFix(Phone.fix(60, 24.001, 10, 1, 2));
		final IndexedPoint north = route.addFix(Phone.fix(60.001, 24.001, 12, 1, 3));
		final IndexedPoint southWest = route.addFix(Phone.fix(59.999, 23.999, 8, 1, 4));

		// 0.001 degrees of longitude at latitude 60 is 111.3195 × 0.5 ≈ 55.66 m.
		assertEquals(MILLI_DEGREE / 2, east.point.x, 0.01); // cos 60 degrees
		assertEquals(0, east.point.y, 1e-6);
		assertEquals(MILLI_DEGREE, north.point.y, 0.01);
		assertEquals(12, north.point.z, 1e-6);
		assertEquals(-MILLI_DEGREE / 2, southWest.point.x, 0.01);
		assertEquals(-MILLI_DEGREE, southWest.point.y, 0.01);
		// Indexes count from 0, so the fourth point has index 3.
		assertEquals(3, southWest.index);
		// Legs are east 0.5, north 1, then from (0.5, 1) to (-0.5, -1), which is √(1² + 2²) = √5
		// milli-degrees; the total is (1.5 + √5) × 111.3195 ≈ 415.9 m.
		assertEquals(1.5 * MILLI_DEGREE + Math.sqrt(1.25 * 4) * MILLI_DEGREE, route.length(), 0.05);
		assertEquals(4, route.pointCount());
		// Phone.fix takes seconds, so fix times 1 and 4 become 1000 and 4000 ms.
		assertEquals(1000, route.getStartTime());
		assertEquals(4000, route.getEndTime());
		// getBounds gives the smallest latitude seen, from the south-west fix, and getMaxBounds
		// the largest longitude.
		assertEquals(59.999, route.getBounds().getLatitude(), 1e-9);
		assertEquals(24.001, route.getMaxBounds().getLongitude(), 1e-9);
	}

	@Test
	void invalidFixesAndTheEmptyRoute() {
		final Route route = new Route();
		final GpsFix invalid = Phone.fix(60, 24, 10, 1, 1);
		invalid.setValid(false);

		assertNull(route.addFix(invalid));
		assertEquals(0, route.pointCount());
		// With no point, start and end time are equal and come from the clock, within 5 s of the
		// test's own reading.
		assertEquals(route.getStartTime(), route.getEndTime());
		assertEquals(System.currentTimeMillis(), route.getStartTime(), 5000);
		assertFalse(route.getBounds().isValid());
		assertThrows(NoSuchElementException.class, route::startPosition);
		assertThrows(NoSuchElementException.class, route::endPosition);
	}

	@Test
	void trackSumsTheWalkAndFindsTheExtremeFixes() {
		final RouteTracker walk = new RouteTracker(60);
		final float[] speeds = { 1.0f, 1.5f, 0.5f, 2.0f, 1.2f };
		final float[] altitudes = { 10, 12, 15, 11, 9 };
		final GpsFix[] fixes = new GpsFix[5];
		for (int i = 0; i < 5; i++) {
			fixes[i] = Phone.fix(60 + i * 0.0001, 24, altitudes[i], speeds[i], i);
			// one second at 360 kcal/h, steps of 0.7 m
			walk.track(fixes[i], 1, 360, 0.7f);
		}

		// Each of the five track calls adds one second.
		assertEquals(5, walk.duration, 1e-9);
		// Four gaps of 0.0001 degrees north make 0.4 × 111.3195 ≈ 44.53 m, and the steps are that
		// length over 0.7 m, about 63.6.
		assertEquals(0.4 * MILLI_DEGREE, walk.routeLength, 0.01);
		// 360 kcal/h for 5 s is 360 × 5 / 3600 = 0.5 kcal.
		assertEquals(0.5f, walk.calories, 1e-5);
		assertEquals(0.4 * MILLI_DEGREE / 0.7, walk.steps, 0.01);
		assertEquals(5, walk.segments.size());
		// Speeds 1.0, 1.5, 0.5, 2.0, 1.2 put the fastest fix at index 3 and the slowest at 2;
		// altitudes 10, 12, 15, 11, 9 put the highest at 2 and the lowest at 4.
		assertSame(fixes[3], walk.fastestFix);
		assertSame(fixes[2], walk.slowestFix);
		assertSame(fixes[2], walk.highestFix);
		assertSame(fixes[4], walk.lowestFix);
		assertEquals(0.4 * MILLI_DEGREE, walk.maxY, 0.01);
	}

	@Test
	void slopeOfAClimbWithItsLimit() {
		// A rise of 0.1 m per 2 m is 5 %; a limit of 0 leaves it uncapped, while a limit of 3 caps
		// climb and descent at ±3.
		assertEquals(5, slope(0.1f, 0), 0.01);
		assertEquals(3, slope(0.1f, 3), 0.01);
		assertEquals(-3, slope(-0.1f, 3), 0.01);
	}

	@Test
	void ringBufferEnumeratesEverySlotFromTheNewest() {
		final Bounds first = new Bounds(60, 24, 1);
		final Bounds second = new Bounds(61, 24, 2);
		final RingBuffer one = new RingBuffer(null, 1);
		one.push(first);
		final Enumeration single = one.elements();
		assertTrue(single.hasMoreElements());
		assertSame(first, single.nextElement());
		assertFalse(single.hasMoreElements());

		final RingBuffer two = new RingBuffer(null, 2);
		two.push(first);
		two.push(second);
		final Enumeration full = two.elements();
		assertSame(second, full.nextElement());
		assertSame(first, full.nextElement());
		assertFalse(full.hasMoreElements());
	}

	@Test
	void degreesMinutesSecondsAndThePoles() {
		// Zero seconds are left out of the text.
		assertEquals("1:1", Bounds.formatCoordinate(1 + 1 / 60.0, 1));
		assertEquals("60:10:30.5", Bounds.formatCoordinate(60 + 10 / 60.0 + 30.5 / 3600, 1));

		// A point on the axis has latitude ±90; this z is 100 more than the magnitude used in the
		// south case, and the expected altitude is that 100.
		final Bounds north = GeoConvert.ecefToGeodetic(0, 0, 6356852.3142);
		assertEquals(90, north.getLatitude(), 1e-9);
		assertEquals(100, north.getAltitude(), 0.01);
		assertEquals(-90, GeoConvert.ecefToGeodetic(0, 0, -6356752.3142 - 5).getLatitude(), 1e-9);
	}

	@Test
	void equalVectorsAreOneKey() {
		final Hashtable points = new Hashtable();
		points.put(new Vec3(1.5f, -2, 0), "a");
		// Keys built with 0 and -0f must be equal and hash alike, which Float.equals alone would
		// not give.
		assertEquals("a", points.get(new Vec3(1.5f, -2, -0f)));
	}

	/** Slope in percent of a track climbing the height every 2 metres. */
	private static float slope(final float climb, final float limit) {
		final GpsListener slope = new GpsListener();
		slope.setLimit(limit);
		for (int i = 0; i < 100; i++) {
			// 2 / (111.3195 × 1000) degrees of latitude is 2 m, so the 100 points lie 2 m apart to
			// the north, each climb metres higher than the last.
			slope.updateSlope(new Bounds(60 + i * 2 / (MILLI_DEGREE * 1000), 24, 100 + i * climb));
		}
		return slope.getCurrentSlope();
	}
}
