package unnamed;

/**
 * Receives the chosen action and its accompanying data as two strings.
 */
public interface ConfirmListener {
    void onResult(String action, String data);
}
