/*
 * Converts between bytes and standard Base64 text with '=' padding, using two lookup tables that
 * the static block fills once. decode strips spaces, tabs and line breaks, then decodes every
 * quantum but the last in a loop, then decodes the last quantum apart so it may carry padding. A
 * bad character, a length that is not a multiple of four or non-zero leftover bits makes decode
 * return null. encode walks whole three-byte groups, then pads the one or two leftover bytes.
 */
package unnamed;

public final class Base64Codec {
    /**
     * Maps an ASCII code to its 6-bit value, or to -1 for characters outside the alphabet, '='
     * included, so padding never counts as a data character.
     */
    public static final byte[] decodeTable = new byte[128];
    /**
     * The inverse table, from a 6-bit value 0..63 to its character.
     */
    public static final char[] encodeTable = new char[64];

    static {
        for (int i = 0; i < 128; i++)
            decodeTable[i] = -1;
        for (int i = 'Z'; i >= 'A'; i--)
            decodeTable[i] = (byte) (i - 'A');
        for (int i = 'z'; i >= 'a'; i--)
            decodeTable[i] = (byte) (i - 'a' + 26);
        for (int i = '9'; i >= '0'; i--)
            decodeTable[i] = (byte) (i - '0' + 52);
        decodeTable['+'] = 62;
        decodeTable['/'] = 63;

        for (int i = 0; i <= 25; i++)
            encodeTable[i] = (char) ('A' + i);
        for (int i = 26, j = 0; i <= 51; i++, j++)
            encodeTable[i] = (char) ('a' + j);
        for (int i = 52, j = 0; i <= 61; i++, j++)
            encodeTable[i] = (char) ('0' + j);
        encodeTable[62] = '+';
        encodeTable[63] = '/';
    }

    public static boolean isPadding(char octect) {
        return octect == '=';
    }

    public static boolean isBase64Char(char c) {
        // The c < 128 test runs first, so characters above ASCII return false before they can
        // index past the 128-entry table.
        return c < 128 && decodeTable[c] != -1;
    }

    // Removes whitespace in place and returns the remaining length
    private static int clean(char[] chars) {
        if (chars == null)
            return 0;
        // Kept characters shift left over removed ones, so "QQ\n==" leaves "QQ==" in the first
        // four slots; anything after the returned length is stale and must not be read.
        int length = 0;
        for (char c : chars)
            if (c != ' ' && c != '\r' && c != '\n' && c != '\t')
                chars[length++] = c;
        return length;
    }

    public static byte[] decode(String s) {
        if (s == null) {
            return null;
        } else {
            char[] chars = s.toCharArray();
            int length = clean(chars);
            // The whitespace-free length must split into 4-character quanta, so "TWFu\n" passes
            // with length 4 while "TWF" returns null.
            if (length % 4 != 0)
                return null;
            int quanta = length / 4;
            // Empty or whitespace-only input yields an empty array, not null.
            if (quanta == 0) {
                return new byte[0];
            } else {
                // Sized as if there were no padding; a padded last quantum makes a shorter copy
                // instead.
                byte[] decoded = new byte[quanta * 3];
                int outPos = 0;
                int inPos = 0;
                int quantum = 0;
                do {
                    // Stops one quantum early, because only the last quantum may end in '=' and is
                    // handled after the loop.
                    if (quantum >= quanta - 1)
                        break;
                    char c1 = chars[inPos++];
                    if (!isBase64Char(c1))
                        return null;
                    char c2 = chars[inPos++];
                    if (!isBase64Char(c2))
                        return null;
                    char c3 = chars[inPos++];
                    if (!isBase64Char(c3))
                        return null;
                    char c4 = chars[inPos++];
                    if (!isBase64Char(c4)) {
                        return null;
                    } else {
                        byte b1 = decodeTable[c1];
                        byte b2 = decodeTable[c2];
                        byte b3 = decodeTable[c3];
                        byte b4 = decodeTable[c4];
                        // Worked example "TWFu": values 19, 22, 5, 46 give 76|1 = 77, then 96|1 =
                        // 97, then (320|46) cast to byte = 110, which is "Man".
                        decoded[outPos++] = (byte) (b1 << 2 | b2 >> 4);
                        decoded[outPos++] = (byte) ((b2 & 0xf) << 4 | (b3 >> 2) & 0xf);
                        decoded[outPos++] = (byte) (b3 << 6 | b4);
                        quantum++;
                        continue;
                    }
                } while (true);

                // In the last quantum the first two characters must still be real data, since
                // padding can only fill the third and fourth slots.
                char c1 = chars[inPos++];
                if (!isBase64Char(c1))
                    return null;
                char c2 = chars[inPos++];
                if (!isBase64Char(c2))
                    return null;
                byte b1 = decodeTable[c1];
                byte b2 = decodeTable[c2];
                char c3 = chars[inPos++];
                char c4 = chars[inPos++];
                if (isBase64Char(c3) && isBase64Char(c4)) {
                    byte b3 = decodeTable[c3];
                    byte b4 = decodeTable[c4];
                    decoded[outPos++] = (byte) (b1 << 2 | b2 >> 4);
                    decoded[outPos++] = (byte) ((b2 & 0xf) << 4 | (b3 >> 2) & 0xf);
                    decoded[outPos++] = (byte) (b4 | b3 << 6);
                } else if (isPadding(c3) && isPadding(c4)) {
                    if ((b2 & 0xf) != 0)
                        return null;
                    byte result[] = new byte[outPos + 1];
                    System.arraycopy(decoded, 0, result, 0, outPos);
                    result[outPos] = (byte) (b1 << 2 | b2 >> 4);
                    return result;
                } else {
                    // "x=" carries two bytes, so the low 2 bits of the third value must be zero or
                    // the input is rejected.
                    if (isBase64Char(c3) && isPadding(c4)) {
                        byte b3 = decodeTable[c3];
                        if ((b3 & 3) != 0)
                            return null;
                        byte result[] = new byte[outPos + 2];
                        System.arraycopy(decoded, 0, result, 0, outPos);
                        result[outPos] = (byte) (b1 << 2 | b2 >> 4);
                        result[outPos + 1] = (byte) ((b3 >> 2 & 0xf) | (b2 & 0xf) << 4);
                        return result;
                    }
                    // Any other mix, such as "=x" or a bad character in the third or fourth slot,
                    // returns null.
                    return null;
                }
                return decoded;
            }
        }
    }

    public static String encode(byte data[]) {
        if (data == null)
            return null;
        // Size is counted in bits, so a remainder of 8 or 16 after dividing by 24 means one or two
        // leftover bytes.
        int size = data.length * 8;
        if (size == 0)
            return "";
        int mod = size % 24;
        int group = size / 24;
        // For 5 bytes: 40 bits gives group 1 and mod 16, so count is 2 and the output has 8
        // characters.
        int count = mod != 0 ? group + 1 : group;
        char encoded[] = new char[count * 4];
        int p = 0, i = 0, q = 0;
        while (i < group) {
            byte b1 = data[p++];
            byte b2 = data[p++];
            byte b3 = data[p++];
            byte low4 = (byte) (b2 & 0xf);
            byte low2 = (byte) (b1 & 3);
            // For negative bytes, >> copies the sign bit, and the XOR clears those copied bits.
            // For -1, the shift leaves all ones, and ^0xc0 cast to byte leaves 63.
            byte val1 = ((b1 & -128) == 0 ? (byte) (b1 >> 2)
                    : (byte) (b1 >> 2 ^ 0xc0));
            byte val2 = ((b2 & -128) == 0 ? (byte) (b2 >> 4)
                    : (byte) (b2 >> 4 ^ 0xf0));
            byte val3 = ((b3 & -128) == 0 ? (byte) (b3 >> 6)
                    : (byte) (b3 >> 6 ^ 0xfc));
            // Worked example "Man" (77, 97, 110): 19 gives 'T', 6|1<<4 = 22 gives 'W', 1|1<<2 = 5
            // gives 'F' and 110&63 = 46 gives 'u'.
            encoded[q++] = encodeTable[val1];
            encoded[q++] = encodeTable[val2 | low2 << 4];
            encoded[q++] = encodeTable[val3 | low4 << 2];
            encoded[q++] = encodeTable[b3 & 0x3f];
            i++;
        }
        // One leftover byte: its top six bits, then its low two bits shifted into a second
        // character, then two padding characters.
        if (mod == 8) {
            byte b1 = data[p];
            byte low2 = (byte) (b1 & 3);
            byte val1 = ((b1 & -128) == 0 ? (byte) (b1 >> 2)
                    : (byte) (b1 >> 2 ^ 0xc0));
            encoded[q++] = encodeTable[val1];
            encoded[q++] = encodeTable[low2 << 4];
            encoded[q++] = '=';
            encoded[q++] = '=';
        } else if (mod == 16) {
            byte b1 = data[p++];
            byte b2 = data[p];
            byte low4 = (byte) (b2 & 0xf);
            byte low2 = (byte) (b1 & 3);
            byte val1 = ((b1 & -128) == 0 ? (byte) (b1 >> 2)
                    : (byte) (b1 >> 2 ^ 0xc0));
            byte val2 = ((b2 & -128) == 0 ? (byte) (b2 >> 4)
                    : (byte) (b2 >> 4 ^ 0xf0));
            encoded[q++] = encodeTable[val1];
            encoded[q++] = encodeTable[val2 | low2 << 4];
            encoded[q++] = encodeTable[low4 << 2];
            encoded[q++] = '=';
        }
        return new String(encoded);
    }
}
