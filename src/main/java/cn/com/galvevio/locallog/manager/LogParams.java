/*
 * Holds the settings for local logging, built around a Context and filled through setters before
 * LogManager.createInstance reads them.
 */
package cn.com.galvevio.locallog.manager;

import android.content.Context;

/**
 * 本地统计的初始化参数，由LogManager.createInstance读取
 */
public class LogParams {
	private Context context;
	private String dbName;
	/**
	 * appkey, from, wm and chwm start as empty strings, while dbName stays null until it is set.
	 */
	private String appkey = "";
	private String from = "";
	private String wm = "";
	private String chwm = "";
	/**
	 * Defaults to true, so uploads run unless they are turned off.
	 */
	private boolean uploadLogDataAuto = true;

	public LogParams(Context context) {
		this.context = context;
	}

	public Context getContext() {
		return context;
	}

	public String getDbName() {
		return dbName;
	}

	public void setDbName(String dbName) {
		this.dbName = dbName;
	}

	public String getAppkey() {
		return appkey;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getWm() {
		return wm;
	}

	public void setWm(String wm) {
		this.wm = wm;
	}

	public String getChwm() {
		return chwm;
	}

	public void setChwm(String chwm) {
		this.chwm = chwm;
	}

	public boolean getUploadLogDataAuto() {
		return uploadLogDataAuto;
	}

	/**
	 * 是否随着onLaunchApp每次启动上传本地日志
	 */
	public void setUploadLogDataAuto(boolean uploadLogDataAuto) {
		this.uploadLogDataAuto = uploadLogDataAuto;
	}
}
