/*
 * Singleton that gathers device details once and tracks an app session: launch time, session ID,
 * screen-off gaps and the current activity's open time. It writes launches, terminations, events,
 * activity closures and crash reports into local tables. createInstance(LogParams) must run before
 * getInstance returns anything, and it copies the app identifiers and the auto-upload switch onto
 * the instance. Event and activity counters drive judgeIfUpload, which starts a background
 * UploadLogTask once more than LogNumLimit entries build up. That task builds a JSON header and
 * body, gzips it and POSTs it, and on success its callback deletes the rows named in the shared
 * session-ID list and lowers the counters.
 */
package cn.com.galvevio.locallog.manager;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import cn.com.galvevio.locallog.db.ActivitiesTable;
import cn.com.galvevio.locallog.db.CrashTable;
import cn.com.galvevio.locallog.db.DatabaseHelper;
import cn.com.galvevio.locallog.db.EventsTable;
import cn.com.galvevio.locallog.db.LaunchTable;
import cn.com.galvevio.locallog.db.TerminateTable;

import com.sina.crossplt.CpltUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.SecureRandom;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class LogManager {
	private static final String TAG = "LogManager";
	private final String nullString = "";
	private boolean debug = false;
	/**
	 * Resolved once per instance from debug when the field initializers run.
	 */
	private final String LOGURL = debug ? "http://10.210.67.35/mstat"
			: "https://stats.example/mstat"; // 上报地址

	/**
	 * Single shared instance, set only by the private createInstance.
	 */
	private static LogManager logManager = null;
	private Context context = null;
	private static DatabaseHelper mDBHelper = null;

	private String chwm = nullString;
	private String from = nullString;
	private String appkey = nullString;
	private String wm = nullString;

	private String resolution = null;
	private String carrier = null;
	private String access = null;
	private final String os = "Android OS";
	private String os_version = null;
	private final String stat_version = "3.0.1";
	private String mac = null;
	private String device_id = null;
	private String imei = null;
	private String uid = null;
	private String new_uid = null;
	private String model = null;
	private String session_id = null;
	/**
	 * Rows added since the last successful upload; the upload callback subtracts the rows it
	 * deletes.
	 */
	private int events_num = 0;
	private int activities_num = 0;
	private final int LogNumLimit = 10; // 日志条目数超过该值时自动上传

	private long launch_datetime = 0;
	private long open_activity_datetime = 0; // 最后一个activity的开始时间
	private long screen_off_datetime = 0;
	private boolean uploadLogDataAuto = true;
	private volatile boolean autoUploading = false; // while an automatic upload is out, no other starts

	/**
	 * Starts true so the first bringToForeground opens a session; terminate sets it again.
	 */
	private boolean needReinit = true;
	private SecureRandom random;
	/**
	 * Notified once after each upload task finishes, so outside code can wait on it.
	 */
	public Object Lock = new Object();

	public long getLaunchDatetime() {
		return launch_datetime;
	}

	public void setLaunchDatetime(long datetimeMS) {
		launch_datetime = datetimeMS;
	}

	/**
	 * 私有构造函数，防止在外部被初始化
	 */
	private LogManager(Context context, String dbName) {
		// Also binds the shared static DatabaseHelper for dbName and captures the device details
		// once through init.
		super();
		this.context = context;
		mDBHelper = DatabaseHelper.getInstance(context, dbName);
		init();
	}

	/**
	 * 主动创建LogManager类的唯一实例logManager (单例模式)
	 */
	private static LogManager createInstance(Context context, String dbName) {
		// Only the first call builds the instance; later calls ignore context and dbName and
		// return the existing one.
		if (logManager == null) {
			synchronized (LogManager.class) {
				if (logManager == null) {
					logManager = new LogManager(context, dbName);
				}
			}
		}
		return logManager;
	}

	public static LogManager createInstance(LogParams logParams) {
		// The parameters are copied on every call, so a second call overwrites appkey, from, wm,
		// chwm and the auto-upload flag while the first database name stays.
		LogManager.createInstance(logParams.getContext(),
				logParams.getDbName());
		if (logManager != null) {
			logManager.appkey = logParams.getAppkey();
			logManager.from = logParams.getFrom();
			logManager.wm = logParams.getWm();
			logManager.chwm = logParams.getChwm();
			logManager.uploadLogDataAuto = logParams.getUploadLogDataAuto();
		}

		return LogManager.getInstance();
	}

	/**
	 * 获取LogManager类的唯一实例logManager
	 */
	public static LogManager getInstance() {
		return logManager;
	}

	/**
	 * 供应用主Activity退出时调用
	 */
	public static void onExitApp() {
		// Does nothing when no instance exists; any exception is logged and swallowed.
		try {
			if (LogManager.logManager != null) {
				LogManager.getInstance().terminate();
			}
		} catch (Exception e) {
			Log.e("error", "onExitApp err\n" + e.getMessage());
		}
	}

	/**
	 * 供应用主Activity打开时调用
	 */
	public static void onLaunchApp() {
		try {
			if (LogManager.logManager != null) {
				LogManager.getInstance().launch();
			}
		} catch (Exception e) {
			Log.e(TAG, "onLaunchApp err\n" + e.getMessage());
		}
	}

	public static DatabaseHelper getDatabaseHelper() {
		return mDBHelper;
	}

	private void init() {
		LogUtils logUtils = LogUtils.getInstance(context);
		resolution = logUtils.getScreenResolution();
		carrier = logUtils.getMobileCarrierName();
		access = logUtils.getNetAccessPointName();
		os_version = Build.VERSION.RELEASE;
		mac = logUtils.getMacAddress();
		model = Build.MODEL;

		// uid and new_uid are later copied from this value, so it identifies the device in every
		// session ID and in the upload header.
		device_id = CpltUtil.invoke("/var/get", "deviceid");

		try {
			// If reading the IMEI throws, an empty string is used and init carries on.
			imei = logUtils.getIMEI();
		} catch (Exception e) {
			e.printStackTrace();
			imei = "";
		}
		uid = device_id;
		new_uid = device_id;
		random = new SecureRandom();
	}

	/**
	 * 调用这个函数, 会判断APP在桌面后台是否重新激活 | 调用这个函数 可以取代launch
	 * 
	 * @param uploadLogData
	 *            启动时是否上传数据
	 * @return
	 */
	public long bringToForeground(Boolean uploadLogData) {
		// Returns 0 and does nothing while needReinit is false, that is until terminate runs.
		// Example: the first call after creation launches, a second call returns 0, and a call
		// after terminate launches again with fresh carrier and access values.
		long result = 0;
		if (needReinit) {

			// 重新初始化网络信息
			LogUtils logUtils = LogUtils.getInstance(context);
			carrier = logUtils.getMobileCarrierName();
			access = logUtils.getNetAccessPointName();
			needReinit = false;
			result = launch(uploadLogData);

		}
		return result;
	}

	/**
	 * app启动或被唤醒
	 */
	private long launch(Boolean uploadLogData) {
		// The session ID is one random digit from 0 to 9, then uid, then the current date-time
		// string. The launch row is inserted before any upload starts, so it is already stored
		// when the upload reads the tables.
		launch_datetime = System.currentTimeMillis();
		int rdOneBit = random.nextInt(10);
		session_id = String.format("%01d%s%s", rdOneBit, uid,
				LogUtils.getDateTimeNowString());
		long rowID = LaunchTable.insert(session_id);
		if (uploadLogData)
			uploadLogData();
		return rowID;
	}

	/**
	 * app启动
	 */
	public long launch() {
		return launch(uploadLogDataAuto);
	}

	/**
	 * app结束
	 */
	public long terminate() {
		// The update must use session_id and launch_datetime before reset clears them, so the call
		// order here matters.
		needReinit = true;
		long rowsAffected = TerminateTable.update(session_id, launch_datetime);
		reset();
		return rowsAffected;
	}

	/**
	 * 复位各字段 参数
	 */
	private void reset() {
		launch_datetime = 0;
		open_activity_datetime = 0;
		screen_off_datetime = 0;
		session_id = null;
		events_num = 0;
		activities_num = 0;
	}

	/**
	 * 手机屏幕灭掉
	 */
	public void screenOff() {
		// Only the first screen-off time is kept until screenOn clears it.
		if (screen_off_datetime <= 0) {
			screen_off_datetime = System.currentTimeMillis();
		}
	}

	/**
	 * 手机屏幕被点亮
	 */
	public void screenOn() {
		// Shifts the launch and activity start times forward by the time the screen was off,
		// capped at now; zero timestamps are left alone. Example: launch at 1000, screen off at
		// 5000 and on at 8000 gives a duration of 3000, so launch becomes 4000.
		if (screen_off_datetime > 0) {
			long curMS = System.currentTimeMillis();
			long duration = curMS - screen_off_datetime;
			screen_off_datetime = 0;
			if (duration > 0) {
				if (launch_datetime > 0) {
					launch_datetime += duration;
					if (launch_datetime > curMS) {
						launch_datetime = curMS;
					}
				}
				if (open_activity_datetime > 0) {
					open_activity_datetime += duration;
					if (open_activity_datetime > curMS) {
						open_activity_datetime = curMS;
					}
				}
			}
		}
	}

	/**
	 * 需要其他附加字符串时可使用这个方法
	 * 
	 */
	public long addEvents(String logType, String funId, String... extrStrings) {
		// Each event gets its own newly built ID in the same format as the launch session ID, held
		// in a local that hides the field. Each added event counts toward the auto-upload
		// threshold.
		events_num++;
		int rdOneBit = random.nextInt(10);
		String session_id = String.format("%01d%s%s", rdOneBit, uid,
				LogUtils.getDateTimeNowString());
		long ret = EventsTable.insert(session_id, logType, funId, extrStrings);
		judgeIfUpload();
		return ret;
	}

	
	/**
	 * 只有funID的以useraction上传
	 * 
	 * @param funId
	 * @return
	 */
	public long addEvents(String funId) {
		// Stored with the log type "useraction".
		events_num++;
		int rdOneBit = random.nextInt(10);
		String session_id = String.format("%01d%s%s", rdOneBit, uid,
				LogUtils.getDateTimeNowString());
		long ret = EventsTable.insert(session_id, "useraction", funId);
		judgeIfUpload();
		return ret;
	}

	/**
	 * 记录Activity的打开时间
	 * 
	 * @param name
	 * @param writeTerminate
	 *            是否同时结束当前会话
	 * @return
	 */
	public long openActivity(String name, Boolean writeTerminate) {
		// Returns the number of rows terminate updated, or 0 when no termination is requested.
		open_activity_datetime = System.currentTimeMillis();
		return writeTerminate ? terminate() : 0;
	}

	/**
	 * 记录Activity的关闭
	 * 
	 * @param name
	 * @return
	 */
	public long closeActivity(String name) {
		// The row pairs the current session with the open time set by openActivity, and it counts
		// toward the upload threshold.
		activities_num++;
		long ret = ActivitiesTable.insert(session_id, name,
				open_activity_datetime);
		judgeIfUpload();
		return ret;
	}

	/**
	 * 直接上传log数据到服务器
	 */
	public void uploadLogData() {
		// Starts a new thread on every call without checking autoUploading; only judgeIfUpload
		// guards against overlapping automatic uploads.
		Callback callback = new Callback() {
			@Override
			public void onReturned(boolean isSuccess,
					ArrayList<String> arrayListSid) {
				// Rows are deleted only after a successful upload, so after a failure they stay
				// for the next attempt.
				if (isSuccess) {
					try {
						events_num -= EventsTable.delete(arrayListSid);
						activities_num -= ActivitiesTable
								.delete(arrayListSid);
						LaunchTable.delete(arrayListSid);
						TerminateTable.delete(arrayListSid);
					} catch (Exception e) {
					}
				}
				// Cleared after either outcome, so the next crossing of the threshold can start
				// another upload.
				autoUploading = false;
			}
		};
		UploadLogTask task = new UploadLogTask(callback);
		task.start(); // 开启一个线程
	}

	/**
	 * 获取Json数据
	 * 
	 */

	private String getJsonLogFromDB(ArrayList<String> arrayListSid) {
		// The body is built before the header and fills arrayListSid through the table getters. A
		// JSON error leaves a partial object.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("body", getBody(arrayListSid));
			jsonObject.put("header", getHeader());
		} catch (JSONException e) {
		}
		return jsonObject.toString();
	}

	public JSONObject getHeader() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("resolution", resolution);
			jsonObject.put("carrier", carrier);
			jsonObject.put("access", access);
			jsonObject.put("chwm", chwm);
			jsonObject.put("os", os);
			jsonObject.put("os_version", os_version);
			jsonObject.put("from", from);

			jsonObject.put("stat_version", stat_version);
			jsonObject.put("appkey", appkey);
			jsonObject.put("mac", mac);
			jsonObject.put("device_id", device_id);
			jsonObject.put("wm", wm);
			jsonObject.put("imei", imei);
			jsonObject.put("uid", uid);
			jsonObject.put("new_uid", new_uid);
			jsonObject.put("model", model);
		} catch (JSONException e) {
		}
		return jsonObject;
	}

	private JSONObject getBody(ArrayList<String> arrayListSid) {
		// The launch section also receives the current session_id. Any exception stops the
		// remaining keys from being added.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("terminate",
					TerminateTable.getTerminate(arrayListSid));
			jsonObject.put("event", EventsTable.getEvents(arrayListSid));
			jsonObject.put("launch",
					LaunchTable.getLaunch(arrayListSid, session_id));
		} catch (Exception e) {
		}
		return jsonObject;
	}

	/**
	 * 调用这个方法会执行上传日志
	 * 
	 * @param json
	 * @return
	 */
	public Boolean uploadGZIpData(String json, String URI) {
		// Returns false for empty input, for any exception, or for a response code other than 200.
		// The JSON is encoded as UTF-8 and gzipped through LogUtils.compress before it is written.
		// The call blocks, and it runs on the UploadLogTask thread.
		boolean success = false;
		if (TextUtils.isEmpty(json) || TextUtils.isEmpty(URI)) {
			return success;
		}
		HttpURLConnection httpsURLCon = null;
		InputStream is = null;
		BufferedReader in = null;
		try {
			URL url = new URL(URI);
			httpsURLCon = (HttpURLConnection) url.openConnection();

			httpsURLCon.setRequestMethod("POST"); // 请求方式
			httpsURLCon.setDoOutput(true);
			httpsURLCon.setDoInput(true);
			httpsURLCon.setUseCaches(false);
			httpsURLCon.setInstanceFollowRedirects(true);
			httpsURLCon.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded");
			httpsURLCon.setRequestProperty("Connection", "Keep-Alive");
			httpsURLCon.setRequestProperty("Charset", "UTF-8");

			byte[] data = json.getBytes("utf-8");

			httpsURLCon.setRequestProperty("Content-Encoding", "gzip");
			httpsURLCon.setRequestProperty("Accept-Encoding", "gzip");
			byte[] gzipData = LogUtils.compress(data);
			OutputStream os = httpsURLCon.getOutputStream();
			os.write(gzipData);
			os.flush();

			if (httpsURLCon.getResponseCode() == 200) {
				success = true;
			}
		} catch (Exception e) {
			success = false;
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}

			}
			if (httpsURLCon != null) {
				httpsURLCon.disconnect();
			}
		}
		return success;
	}

	/**
	 * 判断启动状态
	 */
	public Boolean isAppOnForeground() {
		LogUtils logUtils = LogUtils.getInstance(context);
		// Both checks must pass for the app to count as in the foreground.
		return logUtils.isAppOnForeground() && logUtils.isTopActivity();
	}

	public String getChwm() {
		return chwm;
	}

	public String getFrom() {
		return from;
	}

	public String getWm() {
		return wm;
	}

	public boolean isUploadLogDataAuto() {
		return uploadLogDataAuto;
	}

	public long addCrashReport(String date, String time, String crash_report) {
		long rowID;
		// Prefers new_uid and falls back to device_id when it is empty. Crash rows do not count
		// toward the auto-upload threshold.
		if (!TextUtils.isEmpty(new_uid)) {
			rowID = CrashTable.insert(new_uid, date, time, crash_report);
		} else {
			rowID = CrashTable.insert(device_id, date, time, crash_report);
		}
		return rowID;
	}

	/**
	 * 日志条目是否大于最小上报值，符合条件调用自动上传
	 */
	private void judgeIfUpload() {
		// Example: with a limit of 10, 8 events plus 3 activities gives 11 and triggers an upload,
		// while exactly 10 does not. The flag is set before the thread starts, so calls during an
		// upload skip it.
		if ((events_num + activities_num) > LogNumLimit && uploadLogDataAuto && !autoUploading) {
			autoUploading = true;
			uploadLogData();
		}
	}

	class UploadLogTask extends Thread {
		private Callback callback = null;
		/**
		 * The same list is filled while the body is built and then handed to the callback, so
		 * deletion covers exactly what was read.
		 */
		private ArrayList<String> arrayListSid = new ArrayList<>(2);

		public UploadLogTask(Callback callback) {
			super();
			this.callback = callback;
		}

		@Override
		public void run() {
			String jsonString = getJsonLogFromDB(arrayListSid);
			if (debug)
				Log.i(TAG, "本地行为日志内容 : " + jsonString);
			onPostExecute(uploadGZIpData(jsonString, LOGURL));
		}

		protected void onPostExecute(Boolean isSuccess) {
			// The callback runs first; then one thread waiting on Lock is woken.
			if (callback != null) {
				callback.onReturned(isSuccess, arrayListSid);
			}
			synchronized (Lock) {
				Lock.notify();
			}
		}
	}

	/**
	 * Receives the upload outcome and the session IDs that were read for it.
	 */
	interface Callback {
		public void onReturned(boolean isSuccess,
                               ArrayList<String> arrayListSid);
	}
}
