/*
 * Stand-in for the phone's Location API (JSR-179): receiver of the replayed locations.
 */
package javax.microedition.location;

public interface LocationListener {
	void locationUpdated(LocationProvider provider, Location location);

	void providerStateChanged(LocationProvider provider, int newState);
}
