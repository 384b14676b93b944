/**
 * Utility class to execute jobs and keep any thrown errors and exceptions.
 * 
 */
public final class JobRunner implements Executable {
	private Callback job;
	private Throwable error;
	
	/**
	 * Sets the job to run and clears the last error.
	 * 
	 * @param jobCall the job to run
	 */
	public final void setJob(Callback jobCall) {
		error = null;
		this.job = jobCall;
	}

	public final String getErrorMessage() {
		return error != null ? error.getMessage() : null;
	}
	
	public final boolean hasError() {
		return error != null;
	}

	public final void run() {
		// Cleared on every run, so hasError reports only the latest run.
		error = null;
		if (job == null) return;
		
		try {
			job.perform();
		} catch (Throwable t) {
			error = t;
		}
	}

}
