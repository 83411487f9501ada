/*
 * Encrypts a value with the key from CipherUtils and writes it as a single entry into the named
 * preference store through PrefsUtils. Calls with an empty name or key or a null context do
 * nothing, and any throwable is swallowed.
 */
package unnamed;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public final class EncryptedStore {
	public static synchronized void store(Context context, String name, String key, String value) {
		if (StringUtils.isEmpty(name)
				|| StringUtils.isEmpty(key) || context == null)
			return;
		try {
			String encrypted = CipherUtils.encrypt(CipherUtils.getKey(), value);
			Map<String, String> kv = new HashMap<String, String>();
			kv.put(key, encrypted);
			PrefsUtils.putAll(context, name, kv);
		} catch (Throwable throwable) {
			return;
		}
	}

}
