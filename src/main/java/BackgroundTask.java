/**
 * Helper class for running the background task.
 *
 */
final class BackgroundTask implements Runnable {
    private final BluetoothService service;

    BackgroundTask(BluetoothService service) {
        this.service = service;
    }

    public void run() {
        // Runs the service's static task on whichever thread executes this runnable.
        BluetoothService.runTask(service);
    }
}
