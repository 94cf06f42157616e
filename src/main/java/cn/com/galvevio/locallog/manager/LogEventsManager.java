/*
 * Static entry points that record a named event through the shared LogManager. They return false
 * instead of throwing when the event ID is empty, when no manager has been created yet, when the
 * store reports a negative row ID, or when any exception occurs.
 */
package cn.com.galvevio.locallog.manager;

import android.text.TextUtils;

public class LogEventsManager {
	/**
	 * 添加带附加字符串的事件
	 * 
	 * @param logType
	 *            日志类别
	 * @param funId
	 *            事件ID，为空时不记录
	 * @param strings
	 *            附加字符串
	 */
	public static Boolean addEvents(String logType, String funId,
                                    String... strings) {
		// A null or empty funId is rejected before the manager is touched, so nothing is stored.
		if (TextUtils.isEmpty(funId)) {
			return false;
		}
		try {
			LogManager manager = LogManager.getInstance();
			if (manager == null) {
				return false;
			}
			// A null log type is stored as the empty string.
			long eventId = manager.addEvents((logType == null ? "" : logType),
					funId, strings);
			return (eventId >= 0);
		} catch (Exception e) {
		}
		return false;
	}

	/**
	 * 用户自定义事件
	 * 
	 * @param funId
	 *            事件ID，为空时不记录
	 */
	public static Boolean addEvents(String funId) {
		if (TextUtils.isEmpty(funId)) {
			return false;
		}
		try {
			LogManager manager = LogManager.getInstance();
			if (manager == null) {
				return false;
			}
			long eventId = manager.addEvents(funId);
			return (eventId >= 0);
		} catch (Exception e) {
		}
		return false;
	}

}
