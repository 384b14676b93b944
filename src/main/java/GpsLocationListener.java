/*
 * Turns location updates from the platform location API into GPS fixes and posts them to the
 * update handler base class, using the provider's current state as the event. Course and speed
 * stay NaN until the provider has once reported a non-zero value. Those flags live on the
 * provider, so they persist across updates. Provider state changes are forwarded as bare events.
 */
import javax.microedition.location.Location;
import javax.microedition.location.LocationListener;
import javax.microedition.location.LocationProvider;
import javax.microedition.location.QualifiedCoordinates;

/**
 * Receives locations from the location API and posts them as GPS fixes.
 *
 */
final class GpsLocationListener extends UpdateHandler implements LocationListener {

    private SystemLocationProvider provider;
    public GpsLocationListener(SystemLocationProvider lock, SystemLocationProvider source) {
        super(lock, source);
        this.provider = source;
    }

    public void locationUpdated(LocationProvider locationProvider, Location location) {
        // The event is the provider's own state at the time of the update, not a fixed code.
        int event = this.provider.getState();

        // Course and speed are reported as NaN until a non-zero value has been seen once
        GpsFix fix = new GpsFix();
        boolean valid = location.isValid();
        long timestamp = location.getTimestamp();
        // A zero or negative timestamp leaves the fix's default time untouched.
        if (timestamp > 0) {
            fix.setTimestamp(timestamp);
        }
        if (valid) {
            float course = location.getCourse();
            // The flag is set before the check below, so the first non-zero course is itself
            // reported.
            if (!provider.courseReported && !Float.isNaN(course) && (course != 0)){
                provider.courseReported = true;
            }
            if (provider.courseReported == false) {
                course= Float.NaN;
            }
            fix.setCourse(course);
            
            float speed = location.getSpeed();
            if (!provider.speedReported && !Float.isNaN(speed) && (speed != 0)){
                provider.speedReported= true;                 
            }
            if (provider.speedReported == false){
                speed= Float.NaN;
            }
            fix.setSpeed(speed);
        }
        QualifiedCoordinates coordinates = location.getQualifiedCoordinates();
        if (coordinates != null) {
            fix.setLatitude(coordinates.getLatitude());
            fix.setLongitude(coordinates.getLongitude());
            fix.setAltitude(coordinates.getAltitude());
            // An accuracy of zero or less, or NaN, is not copied and leaves the fix default in
            // place.
            if (coordinates.getHorizontalAccuracy() > 0) {
                fix.setHorizontalAccuracy(coordinates.getHorizontalAccuracy());
            }
            if (coordinates.getVerticalAccuracy() > 0) {
                fix.setVerticalAccuracy(coordinates.getVerticalAccuracy());
            }
            if (valid) {
                // A fix at exactly latitude 0, longitude 0 is treated as invalid even when the API
                // reports it as valid.
                valid = (coordinates.getLatitude() != 0) ||
                        (coordinates.getLongitude() != 0);
            }
        }
        fix.setValid(valid);
        // The plain-text extra information from the location, if any, is recorded as the fix
        // source.
        fix.setSource(location.getExtraInfo("text/plain"));
        super.postEventAndSample(event, fix);
    }

    public void providerStateChanged(LocationProvider locationProvider, int newState) {
        super.postEvent(newState);
    }


}
