/**
 * Runnable that clears the owning display's worker and then reports its result.
 */
final class StartupTask implements Runnable {

    private final SerialJob owner;

    StartupTask(SerialJob job) {
        this.owner = job;
    }

    public final void run() {
        ConnectionTestDisplay.clearWorker(SerialJob.getOwner(owner), null);
        ConnectionTestDisplay.notifyResult(SerialJob.getOwner(owner));
    }
}
