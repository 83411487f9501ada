/*
 * Keeps one process-wide callback listener in a static field for other code to set and read.
 */
package unnamed;

import com.galdario.dysdk.utils.DysdkCallbackListener;

public class CallbackHolder {
    public static DysdkCallbackListener callbackListener;
}
