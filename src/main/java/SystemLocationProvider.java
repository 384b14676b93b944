/*
 * Wraps the location API's LocationProvider as a GpsProvider. The constructor asks for a provider
 * matching the display settings, loosens the criteria twice before giving up, and then registers a
 * GpsLocationListener that delivers fixes. Any failure ends construction with a GpsException, so a
 * built instance always holds a non-null provider, which getState and reset use without checks.
 */
import javax.microedition.location.Criteria;
import javax.microedition.location.LocationException;
import javax.microedition.location.LocationProvider;

public final class SystemLocationProvider extends GpsProvider {

	private LocationProvider provider;
	boolean courseReported;
	boolean speedReported;
	
	public SystemLocationProvider(DisplayConfig displayConfig) throws GpsException {
			// The first attempt allows no cost and uses the speed, accuracy, altitude and power
			// needs taken from DisplayConfig.
			Criteria criteria = new Criteria();
			criteria.setCostAllowed(false);
			criteria.setSpeedAndCourseRequired(displayConfig.isSpeedAndCourseRequired());
			criteria.setHorizontalAccuracy(displayConfig.getHorizontalAccuracy());
			criteria.setAltitudeRequired(displayConfig.isAltitudeRequired());
			criteria.setPreferredPowerConsumption(displayConfig.getPreferredPowerConsumption());
			try {
				DebugLog.log("Initializing system location provider");
				provider = LocationProvider.getInstance(criteria);
				
				if (provider == null) {
					//If non-cost location is not available then degrade quality of service.
					criteria.setSpeedAndCourseRequired(false);
					criteria.setAltitudeRequired(false);
					criteria.setAddressInfoRequired(false);
					DebugLog.log("Initializing system location provider, Low details");
					provider = LocationProvider.getInstance(criteria);
				}
				
				if (provider == null) {
					//If non-cost location is not available then use cost attribute as well.
					criteria.setPreferredPowerConsumption(Criteria.NO_REQUIREMENT);
					criteria.setCostAllowed(true);
					DebugLog.log("Initializing system location provider, Cost allowed");
					provider = LocationProvider.getInstance(criteria);
				}
			} catch (LocationException e) {
				// Location API errors are rethrown as GpsException, carrying only the message.
				throw new GpsException(e.getMessage());
			}
			if(provider == null){
				throw new GpsException("Failed to create location provider");
			}
			// Interval, timeout and max age come from DisplayConfig and are passed straight to the
			// platform listener registration.
			setPositionListener(displayConfig.getInterval(), displayConfig.getTimeout(), displayConfig.getMaxAge());
	}
	
	public final int getState() {
		return provider.getState();
	}

	public final void reset() {
		provider.reset();
	}

	/**
	 * Status text has no effect for this provider.
	 */
	public final void setStatus(String status) {
	}

	public final boolean isSupported() {
		return true;
	}
	
	private void setPositionListener(int interval, int timeout, int maxAge)
	{
		DebugLog.log("SysImp:setPositionListener(" + interval +", "+ timeout + ", " +maxAge+")");
		listener = new GpsLocationListener(this, this);
		provider.setLocationListener((GpsLocationListener)listener, interval, timeout, maxAge);
	}
}
