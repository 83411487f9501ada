/*
 * Encrypts a UTF-8 string with an RSA public key given as Base64 X.509 bytes, using PKCS#1 v1.5
 * padding. It returns the concatenated ciphertext, or null when any step fails.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public final class RsaEncryptor {

    // Encrypts the text block by block with the given public key; null on failure
    public static byte[] rsaEncrypt(String rawText, String base64PublicKey) {
        ByteArrayOutputStream os = null;
        byte[] encryptedData = null;
        try {
            byte[] publicDecoded = Base64Codec.decode(base64PublicKey);
            X509EncodedKeySpec x509EncodedKeySpec = new X509EncodedKeySpec(publicDecoded);
            PublicKey publicKey = KeyFactory.getInstance("RSA").generatePublic(x509EncodedKeySpec);
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            byte[] rawBytes = rawText.getBytes("UTF-8");
            int blockSize = cipher.getBlockSize();
            os = new ByteArrayOutputStream();
            // Input is split into chunks of at most blockSize bytes, and each chunk is encrypted
            // by its own doFinal. With blockSize 100, 250 bytes become chunks of 100, 100 and 50,
            // and their outputs are joined in order.
            for (int i = 0; i < rawBytes.length; i += blockSize) {
                int extentLen = rawBytes.length - i;
                byte[] buf = cipher.doFinal(rawBytes, i, extentLen < blockSize ? extentLen : blockSize);
                os.write(buf);
            }
            encryptedData = os.toByteArray();
        } catch (Exception e) {
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException ignored) {
                }
            }
        }
        // Stays null when any step above threw, because the catch records nothing.
        return encryptedData;
    }
}
