/*
 * Keeps one HTTP callback listener in a static field shared across the program.
 */
package unnamed;

import com.galdario.dysdk.utils.DysdkHttpCallbackListener;

public class HttpCallbackHolder
{
    public static DysdkHttpCallbackListener callbackListener;
}
