package unnamed;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class SecureCache
{
    public static String get(Context c, String configName, String key)
    {
        synchronized (SecureCache.class)
        {
            if (c == null || StringUtils.isEmpty(configName) || StringUtils.isEmpty(key)) {
                return null;
            }
            try {
                String value = PrefsUtils.getString(c, configName, key, "");
                if (StringUtils.isEmpty(value))
                    return null;
                return CipherUtils.decrypt(CipherUtils.getKey(), value);

            } catch (Throwable e) {

            }
            return null;
        }
    }

    public static void put(Context paramContext, String configName, String key, String value)
    {
        synchronized (SecureCache.class)
        {
            if (StringUtils.isEmpty(configName) || StringUtils.isEmpty(key) || paramContext == null)
                return;
            try {
                String str = CipherUtils.encrypt(CipherUtils.getKey(), value);
                Map<String,String> map = new HashMap<>();
                map.put(key,str);
                PrefsUtils.putAll(paramContext,configName,map);
            } catch (Throwable e) {

            }
        }
    }
}
