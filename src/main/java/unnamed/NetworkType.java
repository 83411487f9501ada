/*
 * Sorts network subtype numbers into generations, each constant listing its own numbers.
 */
package unnamed;

public enum NetworkType {
    NONE, WIFI, UNKNOWN, G2(1, 2, 4, 7, 11, 16), G3(3, 5, 6, 8, 9, 10, 12, 14, 15, 17), G4(13, 18), G5(20);

    public final int[] subtypes;

    NetworkType(int... subtypes) {
        this.subtypes = subtypes;
    }

    /** Maps a TelephonyManager network subtype to its generation. */
    public static NetworkType fromSubtype(int subtype) {
        // Scans in declaration order; NONE, WIFI and UNKNOWN list nothing, so 13 gives G4 and an
        // unlisted 19 falls through to UNKNOWN.
        for (NetworkType type : values()) {
            for (int s : type.subtypes) {
                if (s == subtype) {
                    return type;
                }
            }
        }
        return UNKNOWN;
    }
}
