final class ConnectionListener extends UpdateHandler {
	public ConnectionListener(BluetoothGpsConnection connection, BluetoothGpsConnection socketConnection) {
		super(connection, socketConnection);
	}	
}
