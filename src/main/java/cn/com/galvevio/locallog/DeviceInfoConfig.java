/*
 * Keeps a device identifier in a private SharedPreferences file named at construction; the static
 * save and read methods share the static preferences handle, so a DeviceInfoConfig must be
 * constructed before either is called.
 */
package cn.com.galvevio.locallog;

import android.content.Context;
import android.content.SharedPreferences;

public class DeviceInfoConfig {


    private static String DEVICEID_KEY = "device_id";
    /**
     * The shared preferences used for saving the device id.
     */
    private static SharedPreferences settings;

    private Context mContext;

    public DeviceInfoConfig(Context context,String sharePreFileName) {
        mContext = context;
        settings = mContext.getSharedPreferences(sharePreFileName, Context.MODE_PRIVATE);
    }

    public static void saveDeviceId(String deviceId) {
        settings.edit().putString(DEVICEID_KEY, deviceId).apply();
    }

    public static String getDeviceId() {
        // Returned only when nothing has been saved under the key yet.
        String deviceId = "0cf2bb316cbed230e3c9cb0626180377c335bd10";
        return settings.getString(DEVICEID_KEY, deviceId);
    }
}
