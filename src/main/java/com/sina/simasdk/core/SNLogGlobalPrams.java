/*
 * Gathers device, app, network and configuration values into one process-wide object whose public
 * fields the rest of the logging code reads when it builds and sends events. setup probes the
 * device once (while imei is still null), copies the config values and derives deviceid. The
 * update methods change single fields afterwards. updateConfig merges extra JSON into bip_ext
 * across calls. did comes either from the telephony device id or from a random hex value kept in a
 * fake_did file under bipFolder, which setup sets, so setup has to run before generateDid.
 */
package com.sina.simasdk.core;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.sina.simasdk.SIMAConfig;
import com.sina.simasdk.utils.MD5Utils;
import com.sina.simasdk.utils.SNLogUtils;
import com.sina.simasdk.utils.SNPackageUtils;

import java.io.File;
import java.util.Iterator;
import java.util.Locale;
import java.util.Random;

import org.json.JSONObject;

public class SNLogGlobalPrams {
    /**
     * Created eagerly when the class loads; the private constructor keeps this the only instance.
     */
    private static SNLogGlobalPrams sharedInstance = new SNLogGlobalPrams();

    private SNLogGlobalPrams() {

    }

    public static SNLogGlobalPrams getInstance() {
        return sharedInstance;
    }

    public String sessionId; // 会话ID
    public String did;
    public String uid;
    public String rp;
    public String carrier;
    public String useragent;
    public String appver;
    public String appid;
    public String deviceid;
    public String imei;
    public String mac;
    public String unid;
    public String chwm;
    /**
     * Stays "unknown" until updateNetworkInfo runs, and is reset to it when there is no active
     * network or the network type is not mobile or wifi.
     */
    public String neType = "unknown";
    public String lbs;
    public String pn;
    public JSONObject bip_ext;
    public String from;
    public String userIp;
    public long serverTime;
    public String bip_pk;
    public String bip_uk;
    public String bip_appKey;
    public boolean isDebug;
    public boolean isHttps;//日志服务器发送是否https
    public boolean isHttpsSetting;//是否已设置日志服务器的https
    public boolean realtimeevent;
    public boolean isAsync;
    /**
     * 200 * 1024 = 204800 bytes; setup replaces it with any non-zero config value, negative ones
     * included.
     */
    public long maxdata = 200 * 1024;
    /**
     * Unlike maxdata, setup only replaces this with a positive config value.
     */
    public long maxCount = 1000;
    public long baseTimestamp;
    public long baseElapsedRealtime;

    public static final long BLOCK_SIZE = 50 * 1024;
    public static final float RATIO = 0.8f;
    public static final String PLATFORM = "aphone";

    public static String bipFolder;

    public String devLogServer; // 完整格式为 host:port

    /**
     * Maps null to "" so that string fields copied from the config never hold null.
     */
    private static String getValue(String input) {
        if (input == null)
            return "";
        else
            return input;
    }

    public void setup(Context ctx, SIMAConfig config) {
        // getDeviceInfo and generateDid read and write the fake_did file under this folder.
        bipFolder = ctx.getFilesDir().getAbsolutePath() + File.separator + "crossplt" + File.separator + "filecache" + File.separator + "bip";

        // getDeviceInfo sets imei to "" first, but tm.getDeviceId() may return null, and a null
        // context returns early; in both cases a later setup probes the device again.
        if (null == imei) {
            // Set before getDeviceInfo, which reads version and package name through
            // SNPackageUtils.getPackageInfo().
            SNPackageUtils.getInstance().setContext(ctx);
            getDeviceInfo(ctx);
        }

        isDebug = config.isDebug;
        chwm = getValue(config.chwm);
        bip_pk = getValue(config.pk);
        bip_uk = getValue(config.uk);
        from = getValue(config.from);
        bip_appKey = getValue(config.appKey);
        unid = getValue(config.unid);
        updateConfig(config);

        // Runs after getDeviceInfo so that imei and mac are already filled when the hash fallback
        // needs them.
        updateDeviceId(config.deviceid);

        realtimeevent = config.realtimeevent;

        // For example, a config maxdata of 0 keeps the 204800 default, while 102400 replaces it.
        if (config.maxdata != 0)
            maxdata = config.maxdata;

        if (config.maxCount > 0) {
            maxCount = config.maxCount;
        }

        isHttps = config.isHttps;
        isHttpsSetting = config.isHttpsSetting;
        isAsync = config.isAsync;
    }

    public void updateConfig(SIMAConfig config) {
        uid = getValue(config.uid);
        lbs = getValue(config.lbs);

        // A null config.ext becomes "", which does not parse, so the catch falls back to an empty
        // object.
        JSONObject ext = null;
        try {
            ext = new JSONObject(getValue(config.ext));
        } catch (Exception e) {
            ext = new JSONObject();
        }

        // The first call adopts the parsed object; later calls overwrite matching keys and keep
        // all others, so keys are never removed.
        if (bip_ext == null) {
            bip_ext = ext;
        } else {
            Iterator<String> iter = ext.keys();
            try {
                while (iter.hasNext()) {
                    String key = iter.next();
                    bip_ext.put(key, ext.get(key));
                }
            } catch (Exception e) {
            }
        }

        try {
            // Put after the merge, so an "sdkver" key in config.ext is always overwritten.
            bip_ext.put("sdkver", "1.0.32");
        } catch (Exception e) {

        }
    }

    public void updateUserIP(String userIp) {
        this.userIp = getValue(userIp);
    }

    public void updateSeverTime(long serverTime) {
        this.serverTime = serverTime;
    }

    public void updateRealtimeevent(boolean realtimeevent) {
        this.realtimeevent = realtimeevent;
    }

    public void updateMaxdata(long maxdata) {
        this.maxdata = maxdata;
    }

    public void updateLogServerIsHttps(boolean isHttps) {
        this.isHttps = isHttps;
        // Records that isHttps was set explicitly, not just left at its default.
        this.isHttpsSetting = true;
    }

    public void updateDevLogServer(String host, int port) {
        // An empty or null host leaves the previous value; host "logs" with port 8080 gives
        // "logs:8080".
        if (!TextUtils.isEmpty(host)) {
            devLogServer = String.format("%s:%d", host, port);
        }
    }

    public void updateAsync(boolean isAsync) {
        this.isAsync = isAsync;
    }

    /**
     * A config id that is only whitespace counts as missing. The fallback hashes
     * imei_mac_manufacturer_model; a null imei or mac shows up as the text "null" in that string.
     */
    private void updateDeviceId(String inDeviceId) {
        boolean hasDeviceId = false;
        if (inDeviceId != null && !inDeviceId.isEmpty()) {
            String token = inDeviceId.trim();
            if (!token.isEmpty()) {
                hasDeviceId = true;
                deviceid = token;
            }
        }

        if (!hasDeviceId) {
            String token = imei + "_" + mac + "_" + android.os.Build.MANUFACTURER + "_" + android.os.Build.MODEL;
            deviceid = MD5Utils.getMD5(token);
        }
    }

    /**
     * Does nothing once did is non-empty. It prefers the telephony device id; a failed lookup, for
     * example a missing permission, is caught and leads to the fake_did file.
     */
    public void generateDid(Context context) {
        if (context != null && TextUtils.isEmpty(did)) {
            try {
                String deviceId = "";
                try {
                    TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                    deviceId = tm.getDeviceId();
                } catch (Exception e) {
                    e.printStackTrace();
                    deviceId = "";
                }
                did = deviceId;
                if (TextUtils.isEmpty(did)) {
                    did = "";
                    String fd_random = bipFolder + File.separator + "fake_did";
                    try {
                        // Reads the stored id so the same fake id is reused across runs; an empty
                        // file triggers generation.
                        File file = SNLogUtils.openFile(fd_random);
                        did = SNLogUtils.readStringFromFile(file, "\n");
                        if (did.isEmpty()) {
                            generateFakeDid(file);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        did = "";
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Each byte is built from two random 4-bit values, high and low; for example h = 0xA and l =
     * 0x3 give 0xA3. The hex string is written back to the file for later reads.
     */
    private void generateFakeDid(File file){
        byte [] fakeDid = new byte[8];
        Random rd = new Random();

        for(int i=0; i<8; i++){
            int h = (rd.nextInt() & 0xF);
            int l = rd.nextInt() & 0xF;
            fakeDid[i] = (byte)((h << 4) + l);
        }

        did = MD5Utils.bytesToHexString(fakeDid, null);
        SNLogUtils.writeStringToFile(file, did);
    }

    /**
     * Same fallback as generateDid, but it reuses the imei already read by getDeviceInfo.
     */
    private void getDid(Context ctx) {
        if (!TextUtils.isEmpty(imei)) {
            did = imei;
        } else {
            did = "";
            String fd_random = bipFolder + File.separator + "fake_did";
            try {
                File file = SNLogUtils.openFile(fd_random);
                did = SNLogUtils.readStringFromFile(file, "\n");
                if (did.isEmpty()) {
                    generateFakeDid(file);
                }
            } catch (Exception e) {
                e.printStackTrace();
                did = "";
            }
        }
    }

    /**
     * Each probe has its own try so that one failing lookup leaves its field empty without
     * stopping the rest; the outer catch covers the display metrics step.
     */
    private void getDeviceInfo(Context ctx) {
        if (ctx == null)
            return;

        try {
            imei = "";
            try{
                TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
                imei = tm.getDeviceId();
            } catch (Exception e) {
                e.printStackTrace();
                imei = "";
            }

            getDid(ctx);
            pn = "";

            //获取mac地址
            try {
                WifiManager wifi = (WifiManager)ctx.getSystemService(Context.WIFI_SERVICE);
                WifiInfo info = wifi.getConnectionInfo();
                mac = info.getMacAddress();
            } catch (Exception e)
            {
                e.printStackTrace();
                mac = "";
            }

            carrier = "";
            try
            {
                TelephonyManager telManager = (TelephonyManager)ctx.getSystemService(Context.TELEPHONY_SERVICE);
                String imsi =
                        telManager.getSubscriberId();
                // Keeps the first five characters of the subscriber id. A null id or one shorter
                // than 5 leaves carrier empty.
                if((imsi != null) && (imsi.length() >= 5))
                    carrier = imsi.substring(0, 5); //手机运营商代码
            } catch (Exception e)
            {
                e.printStackTrace();
                carrier = "";
            }

            updateNetworkInfo(ctx);

            appver = "";
            appid = "";
            try {
                PackageInfo packageInfo = SNPackageUtils.getPackageInfo();
                appver = packageInfo.versionName;
                appid = packageInfo.packageName;
            } catch (Exception e)
            {
                e.printStackTrace();
                appver = "";
                appid = "";
            }

            // Gives, for example, "com.example.app/2.1 (Android 11; en_US; Maker Model/product)";
            // empty package info yields a leading "/".
            useragent = appid + "/" + appver + " (Android " + android.os.Build.VERSION.RELEASE + "; " + Locale.getDefault().toString() + "; " + android.os.Build.MANUFACTURER + " " + android.os.Build.MODEL + "/" + android.os.Build.PRODUCT + ")";

            DisplayMetrics dm = new DisplayMetrics();
            ((WindowManager)ctx.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
            // Width by height in pixels, for example "1080x1920".
            rp = String.format("%dx%d",dm.widthPixels,dm.heightPixels); //屏幕分辨率
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Public so callers can refresh neType at any time. There is no try here, so a null context or
     * missing service throws to the caller.
     */
    public void updateNetworkInfo(Context context) {
        String info = "unknown";
        ConnectivityManager connectivity = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivity.getActiveNetworkInfo();
        if (networkInfo != null) {
            int nType = networkInfo.getType();
            switch (nType) {
                case ConnectivityManager.TYPE_MOBILE:
                    info =  "mobile";

                    String typeName = networkInfo.getSubtypeName();
                    int type = networkInfo.getSubtype();

                    // Known mobile subtypes map to 2G, 3G or 4G; any other subtype falls to the
                    // name check in default.
                    switch (type) {
                        //2G
                        case TelephonyManager.NETWORK_TYPE_GPRS:
                        case TelephonyManager.NETWORK_TYPE_EDGE:
                        case TelephonyManager.NETWORK_TYPE_CDMA:
                        case TelephonyManager.NETWORK_TYPE_1xRTT:
                        case TelephonyManager.NETWORK_TYPE_IDEN:
                            info = "2G";
                            break;
                        //3G
                        case TelephonyManager.NETWORK_TYPE_UMTS:
                        case TelephonyManager.NETWORK_TYPE_EVDO_0:
                        case TelephonyManager.NETWORK_TYPE_EVDO_A:
                        case TelephonyManager.NETWORK_TYPE_HSDPA:
                        case TelephonyManager.NETWORK_TYPE_HSUPA:
                        case TelephonyManager.NETWORK_TYPE_HSPA:
                        case TelephonyManager.NETWORK_TYPE_EVDO_B:
                        case TelephonyManager.NETWORK_TYPE_EHRPD:
                        case TelephonyManager.NETWORK_TYPE_HSPAP:
                            info = "3G";
                            break;
                        case TelephonyManager.NETWORK_TYPE_LTE:
                            info = "4G";
                            break;
                        default:
                            // 其他子类型按名称识别3G，否则保持"mobile"
                            if("TD-SCDMA".equalsIgnoreCase(typeName) || "WCDMA".equalsIgnoreCase(typeName) || "CDMA2000".equalsIgnoreCase(typeName)){
                                info = "3G";
                            }
                            break;
                    }
                    break;
                case ConnectivityManager.TYPE_WIFI:
                    info =  "wifi";
                    break;
                default:
                    info = "unknown";
                    break;
            }
        }
        // Always overwrites neType, so losing the network changes it back to "unknown".
        this.neType = info;
    }
}
