/*
 * Stores and reads string values encrypted with the key from CipherUtils.getKey, in two places.
 * The Context overloads keep them as entries in a preference group reached through PrefsUtils. The
 * Context-free overloads keep one JSON object per key: it is read back through SystemConfigReader
 * and written both to a JVM system property and, when external storage is available, to a file
 * under a .SystemConfig directory. Every value is addressed by a group key and an entry name, and
 * each read decrypts what its matching write encrypted. The Context-free pair locks on the class,
 * so a read-modify-write of the JSON object cannot interleave with a read.
 */
package com.alipay.apmobilesecuritysdk.f;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import unnamed.CipherUtils;
import unnamed.PrefsUtils;
import unnamed.StorageUtils;
import unnamed.StringUtils;
import unnamed.SystemConfigReader;

public class a {
    /**
     * Returns the decrypted entry name from group key. It returns null when context is null, key
     * or name is empty, the stored value is missing (the "" default counts as empty), or
     * decryption throws.
     */
    public static String a(Context context, String key, String name) {
        String result = null;
        if (context != null) {
            if (!StringUtils.isEmpty(key)) {
                if (StringUtils.isEmpty(name)) {
                    return null;
                }
                try {
                    String stored = PrefsUtils.getString(context, key, name, "");
                    if (StringUtils.isEmpty(stored)) {
                        return null;
                    }
                    result = CipherUtils.decrypt(CipherUtils.getKey(), stored);
                    return result;
                } catch (Throwable e) {
                    return result;
                }
            }
        }
        return null;
    }

    /**
     * Takes field name from the JSON object read for key and decrypts it. The result stays null
     * for an empty key or name, an empty config, a missing field (getString throws and the
     * exception is swallowed) or a failed decrypt.
     */
    public static String a(String key, String name) {
        String result = null;
        synchronized (a.class) {
            if (!StringUtils.isEmpty(key)) {
                if (StringUtils.isEmpty(name)) {
                    return null;
                }
                try {
                    String config = SystemConfigReader.readSystemConfig(key);
                    if (StringUtils.isEmpty(config)) {
                        return null;
                    }
                    config = new JSONObject(config).getString(name);
                    if (StringUtils.isEmpty(config)) {
                        return null;
                    }
                    result = CipherUtils.decrypt(CipherUtils.getKey(), config);
                } catch (Throwable e) {
                }
            }
        }
        return result;
    }

    /**
     * Encrypts data and writes it as the single entry name in group key through putAll. An empty
     * key or name, a null context or any exception makes the call do nothing, with no error
     * reported.
     */
    public static void a(Context context, String key, String name, String data) {
        if (!StringUtils.isEmpty(key)) {
            if (!StringUtils.isEmpty(name)) {
                if (context != null) {
                    try {
                        String encrypted = CipherUtils.encrypt(CipherUtils.getKey(), data);
                        Map<String, String> values = new HashMap<>();
                        values.put(name, encrypted);
                        PrefsUtils.putAll(context, key, values);
                    } catch (Throwable e) {
                    }
                }
            }
        }
    }

    /**
     * Merges one encrypted entry into the JSON object for key and keeps the other entries already
     * there. If the stored text is not valid JSON, it is replaced by a new object holding only
     * this entry.
     */
    public static void a(String key, String name, String data) {
        synchronized (a.class) {
            if (StringUtils.isEmpty(key)) {
                return;
            }
            if (StringUtils.isEmpty(name)) {
                return;
            }
            try {
                String config = SystemConfigReader.readSystemConfig(key);
                JSONObject json = new JSONObject();
                if (StringUtils.isNotEmpty(config)) {
                    try {
                        json = new JSONObject(config);
                    } catch (Exception e) {
                        json = new JSONObject();
                    }
                }
                json.put(name, CipherUtils.encrypt(CipherUtils.getKey(), data));
                config = json.toString();
                // A failure to set the property is swallowed, so the file write below still runs.
                try {
                    System.setProperty(key, config);
                } catch (Throwable e) {
                }
                if (StorageUtils.isExternalStorageAvailable()) {
                    // key is rebound to a relative path: key "abc" becomes .SystemConfig/abc under
                    // the external storage root. The property above has already used the bare key.
                    key = ".SystemConfig" + File.separator + key;
                    try {
                        if (StorageUtils.isExternalStorageAvailable()) {
                            File file = new File(Environment.getExternalStorageDirectory(), key);
                            // Creates the parent directory if needed, then overwrites the file
                            // with the whole JSON text in UTF-8.
                            file.getParentFile().mkdirs();
                            FileOutputStream out = new FileOutputStream(file);
                            out.write(config.getBytes("UTF-8"));
                            out.close();
                        }
                    } catch (Exception e) {
                    }
                }
            } catch (Throwable e) {
            }
        }
    }
}
