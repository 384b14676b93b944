/**
 * Converts earth-centred cartesian coordinates into latitude and longitude in degrees plus a
 * height, using the WGS-84 ellipsoid, and returns them as a Bounds. The first call fills the
 * static fields with ellipsoid constants and derived terms, and every later call only reads them.
 * Points on the polar axis and the origin are answered directly. Other points are tested against a
 * shell around the ellipsoid and take a short approximate path near the surface or a longer
 * closed-form path elsewhere.
 */
public final class GeoConvert {

    private static double semiMajorAxis;
    private static double flattening;
    private static double semiMinorAxis;
    private static double semiMajorSquared;
    private static double semiMinorSquared;
    private static double eccentricitySq;
    private static double fMinusOne;
    private static double quarterF;
    private static double fiftyFourE;
    private static double eOverA;
    private static double fSquared;
    private static double dMinusE;
    private static double fTimesL;
    private static double twoKSquared;
    private static double lOverE;
    private static double aPlus50005Pow;
    private static double ratioA;
    private static double aMinus10005Pow;
    private static double ratioB;
    private static double constT;
    private static double constU;
    private static double constV;
    private static double constW;
    private static double constX;
    private static boolean initialized = false;

    // Converts earth-centred cartesian coordinates to latitude/longitude in degrees and height.
    public static Bounds ecefToGeodetic(double ecefX, double ecefY, double ecefZ) {
        if (!initialized) {
            // WGS-84 ellipsoid
            semiMajorAxis = 6378137.0d;
            flattening = 298.257223563d;
            initialized = true;
            semiMajorSquared = semiMajorAxis * semiMajorAxis;
            // The field first holds the inverse flattening and becomes the flattening here, about
            // 0.0033528, before the lines after it use it.
            flattening = 1.0d / flattening;
            semiMinorAxis = semiMajorAxis * (1.0d - flattening);
            semiMinorSquared = semiMinorAxis * semiMinorAxis;
            // f(2−f) is the squared eccentricity, about 0.0066944. The next line stores that value
            // minus one, which is negative.
            fMinusOne = flattening * (2.0d - flattening);
            eccentricitySq = fMinusOne - 1.0d;
            quarterF = 0.25d * fMinusOne;
            fiftyFourE = 54.0d * semiMinorSquared;
            eOverA = semiMinorSquared / semiMajorAxis;
            dMinusE = semiMajorSquared - semiMinorSquared;
            lOverE = dMinusE / semiMinorSquared;
            fSquared = fMinusOne * fMinusOne;
            twoKSquared = 2.0d * fSquared;
            fTimesL = fMinusOne * dMinusE;
            // These four terms describe two ellipses, one with both axes shrunk by 10005 m and one
            // with both grown by 50005 m. They are used to choose a path.
            aPlus50005Pow = NumberFormatter.pow(semiMajorAxis + 50005.0d, 2.0);
            ratioA = aPlus50005Pow / NumberFormatter.pow(semiMinorAxis + 50005.0d, 2.0);
            aMinus10005Pow = NumberFormatter.pow(semiMajorAxis - 10005.0d, 2.0);
            ratioB = aMinus10005Pow / NumberFormatter.pow(semiMinorAxis - 10005.0d, 2.0);
            constT = 1.00225438677758d;
            constU = -3.9324690363393e-05d;
            constV = 2.41216653453483E11d;
            constW = 1.33733602228679E13d;
            constX = 0.984537701867943d;
        }
        // With x at zero and a non-zero y the general code still works, so only the polar axis and
        // the origin return early. Example: (0, 0, 6356752.314) gives latitude 90, longitude 0 and
        // a height near 0, since b is about 6356752.314 m.
        if (ecefX == 0.0d) {
            if (ecefY > 0.0d) {
                ecefX = 0.0d;
            } else if (ecefY < 0.0d) {
                ecefX = 0.0d;
            } else if (ecefZ > 0.0d) {
                return new Bounds(90.0d, 0.0d, (float) (ecefZ - semiMinorAxis));
            } else {
                if (ecefZ < 0.0d) {
                    return new Bounds(-90.0d, 0.0d, (float) (-ecefZ - semiMinorAxis));
                }
                // The origin has no direction and is reported as latitude 0, longitude 0 and
                // height 0.
                return new Bounds(0.0d, 0.0d, 0.0f);
            }
        }
        double pSquared = (ecefX * ecefX) + (ecefY * ecefY);
        double p = Math.sqrt(pSquared);
        double h;
        double latitude;
        double longitude;
        // True when p²/(a−10005)² + z²/(b−10005)² exceeds 1 and p²/(a+50005)² + z²/(b+50005)² is
        // below 1. That is a band from roughly 10 km below the surface to 50 km above it.
        if (pSquared + (ratioB * (ecefZ * ecefZ)) > aMinus10005Pow && pSquared + (ratioA * (ecefZ * ecefZ)) < aPlus50005Pow) {
            double u;
            double t;
            double sqrtTerm1;
            double p1;
            u = ecefZ * (constT + (constU * pSquared + constV) / (constW + pSquared * constX + (ecefZ * ecefZ)));
            t = (u * u) + pSquared;
            sqrtTerm1 = Math.sqrt(t);
            // p1 is the squared sine of the angle set by u and p, so it stays between 0 and 1.
            p1 = (u * u) / t;
            double F = semiMajorAxis / ((0.25d - (quarterF * p1)) + 0.249998608869975d + ((0.25d - (quarterF * p1)) / ((0.25d - (quarterF * p1)) + 0.249998608869975d)));
            double G = u / sqrtTerm1;
            // Below 0.5, which means latitudes under 45 degrees, G is small. The height then comes
            // from the radial distance rather than dividing z by G.
            if (p1 < 0.5d) {
                h = sqrtTerm1 - F;
            } else {
                h = (ecefZ / G) + (eccentricitySq * F);
            }
            latitude = NumberFormatter.arctan(u / p);
            longitude = NumberFormatter.atan2(ecefY, ecefX);
        } else {
            double w;
            double m;
            double s;
            double n;
            double D;
            double G2;
            double Fp;
            double rho;
            double dw;
            double k;
            double zp;
            w = (ecefX * ecefX) + (ecefY * ecefY);
            m = ecefZ * ecefZ;
            s = Math.sqrt(w);
            n = fiftyFourE * m;
            D = w - (eccentricitySq * m) - fTimesL;
            double ratio = n / (D * D);
            G2 = fSquared * w * ratio / D;
            double Q;
            Q = NumberFormatter.pow(G2 + 1.0d + Math.sqrt(G2 * (G2 + 2.0d)), 0.3333333333333333d);
            double P = ratio / (3.0d * NumberFormatter.pow(Q + (1.0d / Q) + 1.0d, 2.0d));
            k = Math.sqrt(1.0d + (twoKSquared * P));
            dw = -P * ((2.0d * (1.0d - fMinusOne) * m / (k * (k + 1.0d))) + w);
            Fp = 1.0d + (1.0d / k);
            // A non-positive term under the square root is replaced by zero instead of producing
            // NaN.
            rho = (Fp + (dw / semiMajorSquared) > 0.0d ? semiMajorAxis * Math.sqrt(0.5d * (Fp + (dw / semiMajorSquared))) : 0.0d) - (P * fMinusOne * s / (k + 1.0d));
            double distSquared = NumberFormatter.pow(s - (fMinusOne * rho), 2.0) + m;
            zp = Math.sqrt(distSquared - (fMinusOne * m));
            double u2 = eOverA * ecefZ / zp;
            h = Math.sqrt(distSquared) * (1.0d - (eOverA / zp));
            latitude = NumberFormatter.arctan((ecefZ + (lOverE * u2)) / s);
            longitude = NumberFormatter.atan2(ecefY, ecefX);
        }
        float altitude = (float) h;
        // Heights within 0.0001 m of zero are reported as NaN rather than as a number.
        if (Math.abs(altitude) < 1.0E-4d) {
            altitude = Float.NaN;
        }
        // 57.29577951308232 is 180/π, so radians become degrees.
        return new Bounds(latitude * 57.29577951308232d, longitude * 57.29577951308232d, altitude);
    }
}
