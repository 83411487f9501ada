/*
 * Encrypts and decrypts with Triple DES in CBC mode with PKCS5 padding, keyed by the key string's
 * bytes. Both directions use a fixed IV of eight zero bytes, so they invert each other. The byte
 * methods return null when anything fails, such as a key length the provider rejects. The string
 * methods wrap them with Base64Codec and also return null on failure.
 */
package unnamed;

import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class TripleDesCrypto {

    public static String transformation = "DESede/CBC/PKCS5Padding";


    public static byte[] encrypt(String keyStr, byte[] plainBytes) {
        byte[] encryptedData = null;
        try {
            SecretKey key = new SecretKeySpec(keyStr.getBytes(), "DESede");
            // Eight bytes, the DESede block size; decrypt must use the same IV.
            AlgorithmParameterSpec algParamSpec = new IvParameterSpec(new byte[8]);
            Cipher cipher = Cipher.getInstance(transformation);
            cipher.init(Cipher.ENCRYPT_MODE, key, algParamSpec);
            encryptedData = cipher.doFinal(plainBytes);
        } catch (Exception e) {

        }
        return encryptedData;
    }

    public static byte[] decrypt(String keyStr, byte[] encryptedData) {
        byte[] decryptedData = null;
        try {
            SecretKey key = new SecretKeySpec(keyStr.getBytes(), "DESede");
            AlgorithmParameterSpec algParamSpec = new IvParameterSpec(new byte[8]);
            Cipher cipher = Cipher.getInstance(transformation);
            cipher.init(Cipher.DECRYPT_MODE, key, algParamSpec);
            decryptedData = cipher.doFinal(encryptedData);
        } catch (Exception e) {

        }
        return decryptedData;
    }

    public static String encryptString(String keyStr, String plainText) {
        String encryptedData = null;
        try {
            byte[] encryptedBytes = TripleDesCrypto.encrypt(keyStr, plainText.getBytes());
            encryptedData = Base64Codec.encode(encryptedBytes);
        } catch (Exception e) {

        }
        return encryptedData;
    }

    public static String decryptString(String keyStr, String encryptedData) {
        String decryptedData = null;
        try {
            byte[] encryptedBytes = Base64Codec.decode(encryptedData);
            byte[] decryptedBytes = TripleDesCrypto.decrypt(keyStr, encryptedBytes);
            // If decrypt returned null, this throws a NullPointerException, which is caught, so
            // the result is null.
            decryptedData = new String(decryptedBytes);
        } catch (Exception e) {

        }
        return decryptedData;
    }
}
