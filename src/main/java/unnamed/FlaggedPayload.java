/*
 * Holds a success flag together with a byte array as one mutable value.
 */
package unnamed;

public final class FlaggedPayload {

    public boolean success;
    public byte[] data;

    public FlaggedPayload(boolean success, byte[] data) {
        this.success = success;
        this.data = data;
    }
}
