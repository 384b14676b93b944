/**
 * Forwards its two connection arguments unchanged to the UpdateHandler constructor and adds no
 * behaviour.
 */
final class ConnectionListener extends UpdateHandler {
	public ConnectionListener(BluetoothGpsConnection lock, BluetoothGpsConnection source) {
		super(lock, source);
	}	
}
