/*
 * Runnable that closes the TaskRunner's dialog if it exists and is showing, first removing pending
 * what-1 messages from the runner's handler; any exception is swallowed.
 */
package unnamed;

public final class DismissTask implements Runnable {
	public final TaskRunner runner;

	public DismissTask(TaskRunner runner) {
		super();
		this.runner = runner;
	}

	@Override
	public final void run() {
		if ((TaskRunner.getDialog(this.runner) != null) && (TaskRunner.getDialog(this.runner).isShowing())) {
			try {
				TaskRunner.getHandler(this.runner).removeMessages(1);
				TaskRunner.getDialog(this.runner).dismiss();
			} catch (Exception e) {
			}
		}
	}
}
