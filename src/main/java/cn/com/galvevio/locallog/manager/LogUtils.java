/*
 * Supplies device and network facts through one application-wide instance, and static helpers for
 * the current date and time strings and for compression. getInstance builds the instance once, and
 * later calls ignore their context argument. The network-type and foreground checks go through
 * SNLogUtils, which needs SNPackageUtils' context, so the constructor sets that context when it is
 * empty.
 */
package cn.com.galvevio.locallog.manager;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import cn.com.galvevio.locallog.DeviceInfoConfig;

import com.sina.crossplt.CpltUtil;
import com.sina.simasdk.utils.SNLogUtils;
import com.sina.simasdk.utils.SNPackageUtils;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 设备、网络和时间信息
 */
public class LogUtils {
	private static final String DEVICE_INFO_FILE = "locallog_device";
	private static LogUtils logUtils = null;
	private Context context;

	private LogUtils(Context context) {
		// Only the application context is kept, so the long-lived singleton does not hold on to an
		// Activity.
		this.context = context.getApplicationContext();
		// The foreground checks and the access type are read through SNLogUtils, which looks
		// them up through SNPackageUtils' context.
		if (SNPackageUtils.getContext() == null) {
			SNPackageUtils.getInstance().setContext(this.context);
		}
	}

	/**
	 * Synchronized, so two threads cannot both build an instance; the first caller's context is
	 * the one used.
	 */
	public static synchronized LogUtils getInstance(Context context) {
		if (logUtils == null) {
			logUtils = new LogUtils(context);
		}
		return logUtils;
	}

	/**
	 * 屏幕分辨率，宽在前，例如"1080x1920"
	 */
	public String getScreenResolution() {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// Locale.US keeps the digits ASCII whatever the device locale is.
		return String.format(Locale.US, "%dx%d", dm.widthPixels, dm.heightPixels);
	}

	public String getMobileCarrierName() {
		try {
			// Any failure, such as a missing telephony service, is caught and yields an empty
			// string.
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			return tm.getNetworkOperatorName();
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * 接入方式：wifi、mobile或unknown
	 */
	public String getNetAccessPointName() {
		try {
			return SNLogUtils.getNetType();
		} catch (Exception e) {
			return "unknown";
		}
	}

	public String getMacAddress() {
		try {
			WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			return wifi.getConnectionInfo().getMacAddress();
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * Throws where the phone state may not be read; the caller catches it.
	 */
	public String getIMEI() {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getDeviceId();
	}

	/**
	 * This device's id: asked for once, then kept through DeviceInfoConfig across starts.
	 */
	public String getDeviceId() {
		new DeviceInfoConfig(context, DEVICE_INFO_FILE);
		// Only when the preferences file lacks a "device_id" key is the id fetched through
		// CpltUtil and saved; every later call reads the stored value.
		if (!context.getSharedPreferences(DEVICE_INFO_FILE, Context.MODE_PRIVATE).contains("device_id")) {
			DeviceInfoConfig.saveDeviceId(CpltUtil.invoke("/var/get", "deviceid"));
		}
		return DeviceInfoConfig.getDeviceId();
	}

	public boolean isAppOnForeground() {
		return SNLogUtils.isAppOnForeground();
	}

	public boolean isTopActivity() {
		return SNLogUtils.isTopActivity();
	}

	/**
	 * 例如"2016-05-20"
	 */
	public static String getDateNowString() {
		return format("yyyy-MM-dd");
	}

	/**
	 * 例如"13:05:09"
	 */
	public static String getTimeNowString() {
		return format("HH:mm:ss");
	}

	/**
	 * 例如"20160520130509"，用于生成session_id
	 */
	public static String getDateTimeNowString() {
		return format("yyyyMMddHHmmss");
	}

	private static String format(String pattern) {
		// A new SimpleDateFormat is made on each call because instances are not thread-safe;
		// Locale.US keeps the output in ASCII digits.
		return new SimpleDateFormat(pattern, Locale.US).format(new Date());
	}

	public static byte[] compress(byte[] data) throws IOException {
		return SNLogUtils.compress(data);
	}
}
