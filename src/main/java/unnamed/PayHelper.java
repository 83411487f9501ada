/*
 * Declares only a listener interface with a single cancelPay callback.
 */
package unnamed;

public final class PayHelper {
    public interface Listener {
        void cancelPay();
    }
}
