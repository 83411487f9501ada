/*
 * Runs the wrapped LogRotator's trimOldLogs and passes any Exception to ErrorLogger.report rather
 * than letting it escape run.
 */
package unnamed;

public final class ExceptionSafeRunnable implements Runnable {
	public final LogRotator delegate;

	public final void run() {
		try {
			this.delegate.trimOldLogs();
		} catch (Exception e) {
			ErrorLogger.report(e);
		}

	}

	public ExceptionSafeRunnable(LogRotator delegate) {
		this.delegate = delegate;
	}
}
