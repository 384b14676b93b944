/**
 * Checks the GPS data age until the reader stops, sleeping one timeout per pass. When a fix is
 * more than timeout + 500 ms old, it posts event 2 with the fix, and also starts a new fix once
 * the age exceeds maxAge. For example, with a timeout of 1000 and a maxAge of 5000, an age of 1600
 * posts only, while an age of 6000 invalidates and then posts.
 */
final class WatchdogThread implements Runnable {
	private final BluetoothGpsReader reader;

	WatchdogThread(BluetoothGpsReader reader) {
		this.reader = reader;
	}
	
	public final void run() {
		DebugLog.log("watchdog starting");
		while (!BluetoothGpsReader.isStopped(reader)) {
			int dataAge = (int)(System.currentTimeMillis() - BluetoothGpsReader.getParser(reader).getFix().getTimestamp());
			
			if (dataAge > BluetoothGpsReader.getTimeout(reader) + 500) {
				if (dataAge > BluetoothGpsReader.getMaxAge(reader)) {
					DebugLog.log("maxage:" + dataAge + " invalidate");
					BluetoothGpsReader.getParser(reader).startNewFix();
				}
				
				DebugLog.log("watchdog: age " + dataAge + " >= to " + BluetoothGpsReader.getTimeout(reader));
				BluetoothGpsReader.getListener(reader).postEventAndSample(2,
						BluetoothGpsReader.getParser(reader).getFix());
			}
			
			try {
				Thread.sleep(BluetoothGpsReader.getTimeout(reader));
			} catch (InterruptedException e) {
			} 
		}
		DebugLog.log("watchdog ending");
	}
}
