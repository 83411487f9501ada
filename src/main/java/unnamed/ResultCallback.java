/*
 * Callback taking an integer result type and two strings.
 */
package unnamed;

public interface ResultCallback {
    public void onResult(int type, String data, String ext);
}
