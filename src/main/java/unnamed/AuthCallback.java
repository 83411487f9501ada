package unnamed;

/**
 * Receives the result of the step as a single JsBridgeMessage.
 */
public interface AuthCallback {
    void onResult(JsBridgeMessage message);
}
