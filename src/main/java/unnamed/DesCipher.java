/*
 * Encrypts or decrypts a string with DES, with the cipher mode choosing the direction. Encryption
 * takes the UTF-8 bytes and returns Base64 text, decryption takes Base64 text and returns a
 * string, and any exception returns null.
 */
package unnamed;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class DesCipher {
    
    public static String crypt(int cipherMode, String data, String skey) {
        try {
            SecretKeySpec key = new SecretKeySpec(skey.getBytes(), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(cipherMode, key);
            byte[] crypted = cipher.doFinal( cipherMode == Cipher.DECRYPT_MODE ? Base64Codec.decode(data) : data.getBytes("UTF-8"));
            return cipherMode == Cipher.DECRYPT_MODE ? new String(crypted) : Base64Codec.encode(crypted);
        } catch (Exception e) {
            return null;
        }
    }

}
