/*
 * Gathers device identifiers once per process and normalises them. The constructor reads the
 * device ID, the subscriber ID and the Wi-Fi MAC address. getImei and getSubscriberId replace
 * empty values with fifteen zeros. getInstance lazily creates and caches one instance, and
 * getDeviceKey builds a short key from it. getNetworkType and getLocale are stateless helpers that
 * use the given context directly.
 */
package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

public final class DeviceInfo
{
    /**
     * Created on first use; the context passed that first time is the one the identifiers are read
     * from.
     */
    public static DeviceInfo instance = null;
    public String imei;
    public String subscriberId;
    public String macAddress;

    public DeviceInfo(Context context)
    {
        try
        {

            TelephonyManager tm = (TelephonyManager)context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);

            setImei(tm.getDeviceId());

            String subscriberIdTmp = tm.getSubscriberId();
            if(subscriberIdTmp != null){
                // Padded with zeros or cut to 15 characters, e.g. "12345" gains ten zeros.
                this.subscriberId = (subscriberIdTmp + "000000000000000").substring(0, 15);
            }else{
                this.subscriberId = null;
            }

            WifiManager wifi = (WifiManager)context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            macAddress = wifi.getConnectionInfo().getMacAddress();
        }
        catch (Exception e)
        {
            // Any exception leaves the fields filled so far; the rest stay null.
            e.printStackTrace();
        }
        finally
        {
            // Running in finally ensures macAddress is non-empty after construction, even when the
            // lookup threw.
            if (TextUtils.isEmpty(macAddress))
                macAddress = "00:00:00:00:00:00";
        }
    }

    public static DeviceInfo getInstance(Context context)
    {
        if (instance == null)
            instance = new DeviceInfo(context);
        return instance;
    }

    //获取设备特征码
    public static String getDeviceKey(Context context)
    {
        DeviceInfo info = getInstance(context);

        // An IMEI set through setImei has exactly 15 characters, so the 8-character key is the
        // first eight IMEI characters.
        String key = info.getImei() + "|";

        String imsi = info.getSubscriberId();

        if (TextUtils.isEmpty(imsi))
            imsi = "000000000000000";

        key += imsi;

        return key.substring(0,8);
    }

    public static String getLocale(Context c)
    {
        if (c == null) {
            return "";
        }
        String s = "";
        try {
            s = c.getResources().getConfiguration().locale.toString();
        } catch (Throwable throwable) {}
        return s;
    }

    public final String getImei()
    {
        if (TextUtils.isEmpty(this.imei))
            imei = "000000000000000";
        return imei;
    }

    public static NetworkType getNetworkType(Context context)
    {
        ConnectivityManager connectivityManager = (ConnectivityManager)context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        try
        {
            NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
            // A mobile connection is mapped by its subtype, Wi-Fi maps to WIFI, and everything
            // else, including no active network, maps to NONE.
            if ((activeNetInfo != null) && (activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE))
                return NetworkType.fromSubtype(activeNetInfo.getSubtype());
            if ((activeNetInfo != null) && (activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI))
                return NetworkType.WIFI;
            return NetworkType.NONE;
        }
        catch (Exception unused)
        {
        }
        return NetworkType.NONE;
    }

    public final String getSubscriberId()
    {
        if (TextUtils.isEmpty(this.subscriberId))
            subscriberId = "000000000000000";
        return subscriberId;
    }

    public final void setImei(String imeiString)
    {
        if ( imeiString != null)
        {
            // Each byte outside '0'..'9' becomes '0', and the result is padded or cut to 15
            // characters, e.g. "35-12a" becomes "350120" followed by nine zeros.
            byte[] imeiByte = imeiString.getBytes();
            for(int i=0;i<imeiByte.length;i++){
                if(imeiByte[i] < 48 || imeiByte[i] > 57) {
                    imeiByte[i] = 48;
                }
            }
            imeiString = new String(imeiByte);
            imeiString = (imeiString + "000000000000000").substring(0, 15);
        }

        // A null input stays null; getImei later substitutes fifteen zeros.
        imei = imeiString;
    }
}
