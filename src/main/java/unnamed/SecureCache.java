/*
 * Keeps string values encrypted in named preference files. put encrypts the value with the
 * CipherUtils key and writes it through PrefsUtils.putAll, and get reads the value back and
 * decrypts it. Both lock on the class and do nothing when the context is null or the config name
 * or key is empty. Any Throwable makes get return null and put write nothing.
 */
package unnamed;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class SecureCache
{
    public static String get(Context context, String configName, String key)
    {
        synchronized (SecureCache.class)
        {
            if (context == null || StringUtils.isEmpty(configName) || StringUtils.isEmpty(key)) {
                return null;
            }
            try {
                String value = PrefsUtils.getString(context, configName, key, "");
                // A missing entry comes back as the "" default and yields null without any
                // decryption attempt.
                if (StringUtils.isEmpty(value))
                    return null;
                return CipherUtils.decrypt(CipherUtils.getKey(), value);

            } catch (Throwable e) {

            }
            return null;
        }
    }

    public static void put(Context context, String configName, String key, String value)
    {
        synchronized (SecureCache.class)
        {
            if (StringUtils.isEmpty(configName) || StringUtils.isEmpty(key) || context == null)
                return;
            try {
                String encrypted = CipherUtils.encrypt(CipherUtils.getKey(), value);
                Map<String,String> map = new HashMap<>();
                map.put(key,encrypted);
                PrefsUtils.putAll(context,configName,map);
            } catch (Throwable e) {

            }
        }
    }
}
