/**
 * Runs a JobRunner on its own thread. Whether or not the job throws, it then queues a StartupTask
 * on the owner's display event thread. The constructor rejects a null task.
 */
final class SerialJob implements Runnable {
	private JobRunner task;
	private final ConnectionTestDisplay owner;

	public SerialJob(ConnectionTestDisplay owner, JobRunner task) {
		this.owner = owner;
		if (task == null) {
			throw new IllegalArgumentException("Task parameter cannot be null");
		}
		this.task = task;
	}
	
	public final void run() {
		try {
			task.run();
		} finally {
			// Report completion on the display's event thread
			owner.getDisplay().callSerially(new StartupTask(this));
		}
	}

	static ConnectionTestDisplay getOwner(SerialJob job) {
		return job.owner;
	}
}
