/*
 * Stores key-value settings either in SharedPreferences or, when Dy.useFileStore is on, in a
 * JSONObject cache mirrored to an AES-encrypted file. The first time in file mode, the constructor
 * moves old preferences and an older device-keyed file into the encrypted file. In file mode put
 * only queues changes, flush applies them on one background thread and rewrites the file, and the
 * synchronized getters read the cache. The flag is read on every call, so it must keep the value
 * it had at construction.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Base64;

import com.galdario.dysdk.Dy;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Key-value store in one of two modes picked by Dy.useFileStore: plain SharedPreferences, or an
 * in-memory JSONObject saved encrypted to "pzz" in Dy.gameDir. aesKey and aesIv are set only when
 * that flag is on at construction.
 */
public class PreferenceStore {
    /**
     * Named gdsdk_SDKINFO and private to the app; in file mode it is emptied once its contents
     * have moved into the file.
     */
    public final SharedPreferences prefs;
    /**
     * Holds every value as text in file mode. Flush writes to it and the getters read it, both
     * while holding this object's lock.
     */
    public JSONObject cache;
    /**
     * One thread runs flush jobs one after another, so file writes from successive flushes never
     * overlap and happen in call order.
     */
    public final ExecutorService executor;
    /**
     * Filled by put and drained by flush; it is a concurrent queue, so put needs no lock.
     */
    public final ConcurrentLinkedQueue<String> pending;
    /**
     * Sixteen characters cut from Dy.md5 output; encrypt and decrypt use its getBytes result as
     * the key.
     */
    public String aesKey;
    public String aesIv;

    public PreferenceStore(Context context) {
        this.prefs = context.getSharedPreferences("gdsdk_SDKINFO", Context.MODE_PRIVATE);
        this.cache = new JSONObject();
        this.executor = Executors.newSingleThreadExecutor();
        this.pending = new ConcurrentLinkedQueue<>();
        if (Dy.useFileStore) {
            // The key depends only on Dy.info.getSdkGar(), and the IV only on the key, so each run
            // derives the same pair and can read a file written earlier.
            String keySource = Dy.md5(Dy.info.getSdkGar() + "key");
            this.aesKey = keySource.substring(8, 24);
            this.aesIv = Dy.md5(this.aesKey + "iv").substring(8, 24);
            File cacheFile = new File(Dy.gameDir, "pzz");
            JSONObject data = new JSONObject();
            // Runs only when pzz does not exist yet, which is the first start in file mode.
            if (!cacheFile.exists()) {
                Map<String, ?> all = this.prefs.getAll();
                if (!all.isEmpty()) {
                    // From here on the values live in the file, not in the preferences.
                    this.prefs.edit().clear().apply();
                    data = new JSONObject(all);
                    writeCacheFile(data.toString());
                }
                // Runs even when the preferences were empty. It rewrites only the file, which is
                // then read below like one left by an earlier run.
                migrateOldFile();
            }
            if (cacheFile.exists()) {
                String dec = readCacheFile();
                // readCacheFile gives "" for a missing or empty file and null when decryption
                // fails. Both, like unparsable JSON, leave data as it was.
                if (dec != null && !"".equals(dec)) {
                    try {
                        data = new JSONObject(dec);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            if (data.length() > 0) {
                this.cache = data;
            }
        }
    }

    /**
     * In memory mode every value is stored as its string form and is seen by getters only after
     * flush(). Until then reads return the old value. A null value is stored as the text "null"
     * in both modes.
     */
    public void put(String key, Object value) {
        if (Dy.useFileStore) {
            // queued as "key######value", applied to the cache by flush()
            pending.offer(key + "######" + value);
        } else {
            // The stored type follows the runtime type of value. Anything else, such as a Float or
            // Double, is saved as its string form and must be read back with getString.
            SharedPreferences.Editor editor = prefs.edit();
            if (value instanceof Integer) {
                editor.putInt(key, (Integer) value);
            } else if (value instanceof Long) {
                editor.putLong(key, (Long) value);
            } else if (value instanceof Boolean) {
                editor.putBoolean(key, (Boolean) value);
            } else if (value instanceof String) {
                editor.putString(key, (String) value);
            } else {
                editor.putString(key, String.valueOf(value));
            }
            editor.apply();
        }
    }

    /**
     * Returns at once; the executor thread applies the queued changes and rewrites the file later.
     * Changes are applied in queue order, so when two puts target one key, the later one wins.
     */
    public void flush() {
        if (!Dy.useFileStore) {
            return;
        }
        executor.execute(() -> {
            while (!pending.isEmpty()) {
                String item = pending.poll();
                if (item == null) {
                    break;
                }

                String[] parts = item.split("######");
                String key = parts[0];
                // split drops trailing empty strings, so the entry "k######" from an empty value
                // gives one part and is stored as "".
                String value = parts.length > 1 ? parts[1] : "";
                try {
                    // getters read the cache from other threads
                    synchronized (PreferenceStore.this) {
                        cache.put(key, value);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // The whole cache is encrypted and written each time, replacing the previous file.
            writeCacheFile(cache.toString());
        });
    }


    /**
     * In file mode values are text, and optInt parses them: a value stored as "42" reads back as
     * 42, while text that is not a number returns defaultValue.
     */
    public synchronized int getInt(String key, int defaultValue) {
        return Dy.useFileStore ? cache.optInt(key, defaultValue) : prefs.getInt(key, defaultValue);
    }

    public synchronized long getLong(String key, long defaultValue) {
        return Dy.useFileStore ? cache.optLong(key, defaultValue) : prefs.getLong(key, defaultValue);
    }

    public synchronized String getString(String key, String defaultValue) {
        return Dy.useFileStore ? cache.optString(key, defaultValue) : prefs.getString(key, defaultValue);
    }

    /**
     * Derives key and IV in the same way as the constructor, but from the Android ID joined with
     * Build.SERIAL instead of getSdkGar. Any failure, such as bad Base64 or a wrong key, returns
     * null.
     */
    public final String decryptWithDeviceKey(String base64Ciphertext) {
        String sn = Dy.info.getAndroidId() + Build.SERIAL;
        String keyFull = Dy.md5(sn + "key");
        String secretKey = keyFull.substring(8, 24);
        String ivKeyFull = Dy.md5(secretKey + "iv");
        String iv = ivKeyFull.substring(8, 24);
        try {
            byte[] rawKey = secretKey.getBytes();
            SecretKeySpec secretKeySpec = new SecretKeySpec(rawKey, "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            IvParameterSpec ivSpec = new IvParameterSpec(iv.getBytes());
            cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, ivSpec);
            byte[] encrypted = Base64.decode(base64Ciphertext, Base64.DEFAULT);
            byte[] decrypted = cipher.doFinal(encrypted);
            return new String(decrypted);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Moves the older encrypted file at Dy.gameDir followed by init into pzz, re-encrypted with
     * the store key. It overwrites pzz, so when the preferences also held data, this file's
     * content replaces what the constructor had just written.
     */
    public final void migrateOldFile() {
        String path = Dy.gameDir + "init";
        File oldFile = new File(path);
        if (!oldFile.exists()) {
            return;
        }

        StringBuilder content = new StringBuilder();
        try {
            InputStream instream = new FileInputStream(oldFile);
            byte[] bfr = new byte[1024];
            int read;
            read = instream.read(bfr);
            // Chunks are turned into text one at a time, which works because the file holds
            // Base64, which is plain ASCII.
            while (read > 0) {
                content.append(new String(bfr, 0, read));
                read = instream.read(bfr);
            }
            instream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (content.length() > 0) {
            String decrypted = this.decryptWithDeviceKey(content.toString());
            // A failed decryption leaves pzz as it was.
            if (decrypted != null) {
                writeCacheFile(decrypted);
            }
        }
    }

    public final String readCacheFile() {
        File cacheFile = new File(Dy.gameDir, "pzz");
        if (cacheFile.exists()) {
            StringBuilder content = new StringBuilder();
            try {
                InputStream instream = new FileInputStream(cacheFile);
                byte[] bfr = new byte[1024];
                int read = instream.read(bfr);
                while (read > 0) {
                    content.append(new String(bfr, 0, read));
                    read = instream.read(bfr);
                }
                instream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (content.length() > 0) {
                return this.decrypt(content.toString());
            } else {
                return "";
            }
        } else {
            return "";
        }
    }

    /**
     * Does nothing when encryption fails. Otherwise FileOutputStream truncates pzz, so the new
     * text fully replaces the old.
     */
    public final void writeCacheFile(String value) {
        File cacheFile = new File(Dy.gameDir, "pzz");
        FileOutputStream outStream = null;
        String encrypted = this.encrypt(value.getBytes());
        if (encrypted == null) {
            return;
        }

        try {
            outStream = new FileOutputStream(cacheFile);
            outStream.write(encrypted.getBytes());
            outStream.flush();
            outStream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * AES in CBC mode with PKCS5 padding, keyed by the bytes of aesKey and aesIv. Base64.DEFAULT
     * breaks the output into lines, which Base64.decode in decrypt accepts. Returns null on any
     * exception, including when aesKey is null.
     */
    public final String encrypt(byte[] plaintext) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            SecretKeySpec keySpec = new SecretKeySpec(aesKey.getBytes(), "AES");
            IvParameterSpec ivSpec = new IvParameterSpec(aesIv.getBytes());
            cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);
            byte[] encrypted = cipher.doFinal(plaintext);
            return Base64.encodeToString(encrypted, Base64.DEFAULT);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Reverses encrypt with the same key and IV; a wrong key or damaged text usually fails the
     * padding check and returns null.
     */
    public final String decrypt(String ciphertextBase64) {
        try {
            byte[] rawKey = aesKey.getBytes();
            SecretKeySpec secretKeySpec = new SecretKeySpec(rawKey, "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            IvParameterSpec ivSpec = new IvParameterSpec(aesIv.getBytes());
            cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, ivSpec);
            byte[] encrypted = Base64.decode(ciphertextBase64, Base64.DEFAULT);
            byte[] decrypted = cipher.doFinal(encrypted);
            return new String(decrypted);
        } catch (Exception e) {
            return null;
        }
    }
}
