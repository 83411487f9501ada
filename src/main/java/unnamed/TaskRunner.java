/*
 * Holds a dialog and a handler that static getters return for a given runner.
 */
package unnamed;

import android.app.Dialog;
import android.os.Handler;

public final class TaskRunner {
    public Dialog dialog;
    public Handler handler;

    public static Dialog getDialog(TaskRunner runner) {
        return runner.dialog;
    }

    public static Handler getHandler(TaskRunner runner) {
        return runner.handler;
    }
}
