/*
 * Returns a copy of the caller's parameters with device identifiers, the network generation's name
 * and the locale added from DeviceInfo.
 */
package unnamed;

import android.content.Context;

import java.util.HashMap;

public final class ParamsBuilder {
    /** The given parameters plus the device's ids, network and locale. */
    public static HashMap<String, String> build(Context context, HashMap<String, String> params) {
        // Copying leaves the caller's map untouched; any caller key named imei, imsi, mac, network
        // or locale is overwritten below.
        HashMap<String, String> result = new HashMap<>(params);
        DeviceInfo device = DeviceInfo.getInstance(context);
        result.put("imei", device.getImei());
        result.put("imsi", device.getSubscriberId());
        result.put("mac", device.macAddress);
        result.put("network", DeviceInfo.getNetworkType(context).name());
        result.put("locale", DeviceInfo.getLocale(context));
        return result;
    }
}
