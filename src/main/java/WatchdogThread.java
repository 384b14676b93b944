final class WatchdogThread implements Runnable {
	private final BluetoothGpsReader tracker;

	WatchdogThread(BluetoothGpsReader tracker) {
		this.tracker = tracker;
	}
	
	public final void run() {
		DebugLog.log("watchdog starting");
		while (!BluetoothGpsReader.isStopped(tracker)) {
			int dataAge = (int)(System.currentTimeMillis() - BluetoothGpsReader.getParser(tracker).getFix().getTimestamp());
			
			if (dataAge > BluetoothGpsReader.getSourceId(tracker) + 500) {
				if (dataAge > BluetoothGpsReader.getMode(tracker)) {
					DebugLog.log("maxage:" + dataAge + " invalidate");
					BluetoothGpsReader.getParser(tracker).startNewFix();
				}
				
				DebugLog.log("watchdog: age " + dataAge + " >= to " + BluetoothGpsReader.getSourceId(tracker));
				BluetoothGpsReader.getListener(tracker).postEventAndSample(2,
						BluetoothGpsReader.getParser(tracker).getFix());
			}
			
			try {
				Thread.sleep(BluetoothGpsReader.getSourceId(tracker));
			} catch (InterruptedException e) {
			} 
		}
		DebugLog.log("watchdog ending");
	}
}
