package unnamed;

public final class DismissTask implements Runnable {
	public final TaskRunner dialog;

	public DismissTask(TaskRunner runner) {
		super();
		this.dialog = runner;
	}

	@Override
	public final void run() {
		if ((TaskRunner.getDialog(this.dialog) != null) && (TaskRunner.getDialog(this.dialog).isShowing())) {
			try {
				TaskRunner.getHandler(this.dialog).removeMessages(1);
				TaskRunner.getDialog(this.dialog).dismiss();
			} catch (Exception e) {
			}
		}
	}
}
