package com.sina.simasdk.sima;

import android.os.AsyncTask;
import android.os.Build;

import com.sina.simasdk.ISNLogger;
import com.sina.simasdk.core.SNLogGlobalPrams;
import com.sina.simasdk.event.SIMABaseEvent;
import com.sina.simasdk.event.SNBaseEvent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/*
 * SIMA 日志记录器
 */
public class SIMALogger implements ISNLogger {

	// 日志加载控制
	private boolean mIsSessionEnd = false;
	// 日志记录器
	private EventRecorder mJitEvents = null;
	/**
	 * The two recorders write to separate files under SNLogGlobalPrams.bipFolder and are chosen by
	 * the isJit flag.
	 */
	private EventRecorder mNormalEvents = null;

	// 当前唯一实例
	private static SIMALogger simaInstance = new SIMALogger();

	private SIMALogger() {
		mIsSessionEnd = false;
	}

	public static SIMALogger getInstance() {
		return simaInstance;
	}

	/**
	 * Session管理
	 * 
	 * @param inSession
	 */
	@Override
	public void onSessionChange(boolean inSession) {
		try {
			// mIsSessionEnd makes load and save run once per transition; repeated calls with the
			// same state do nothing. Before init both recorders are null, and the resulting
			// exception is only printed.
			if (inSession && mIsSessionEnd) {
				mIsSessionEnd = false;
				mJitEvents.load();
				mNormalEvents.load();
			} else if (!inSession && !mIsSessionEnd) {
				mIsSessionEnd = true;
				mJitEvents.save();
				mNormalEvents.save();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 初始化
	 */
	public void init() {
		// Must run before any send or session change.
		String strSimaPath = SNLogGlobalPrams.bipFolder;
		mJitEvents = new EventRecorder(strSimaPath + File.separator
				+ "jit_interaction.log", 1);
		mNormalEvents = new EventRecorder(strSimaPath + File.separator
				+ "interaction.log", 5);
	}
	
	/**
	 * 日志记录器名
	 * @return
	 */
	public String getName() {
		return "SIMALogger";
	}
	
	/**
	 * 发送
	 * @param baseEvent
	 */
	@Override
	public void send(SNBaseEvent baseEvent) {
		processEvent(baseEvent, true);
	}

	/**
	 * 批量发送
	 * @param eventList
	 */
	@Override
	public void send(List<SNBaseEvent> eventList) {
		processEvents(eventList, true);
	}

	/**
	 * 批量发送(带有回调的)
	 * @param eventList
	 * @param _listener
	 */
	@Override
	public void send(List<SNBaseEvent> eventList,
			SIMAUploadTask.OnSIMAUploadListener _listener) {
		processEvents(eventList, _listener, true);
	}
	
	/**
	 * 处理事件(SIMA的事件处理)
	 * 
	 * @param _baseEvent
	 * @param isJit
	 * @return true-处理成功。false-处理失败。
	 */
	private boolean processEvent(SNBaseEvent _baseEvent,
			boolean isJit) {
		boolean _isProcessEvent = false;
		if (_baseEvent instanceof SIMABaseEvent) {
			EventRecorder _recorder = isJit ? mJitEvents : mNormalEvents;
			// A non-null return is a file to upload. Null starts no upload, yet the event still
			// counts as processed.
			String _strTmpFile = _recorder.addEvent((SIMABaseEvent) _baseEvent);
			if (_strTmpFile != null) {
				SIMAUploadTask _uploadTask = new SIMAUploadTask();
				try {
					// From Honeycomb on, AsyncTask.execute runs tasks one at a time, so the thread
					// pool lets uploads run concurrently.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
						_uploadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 
								isJit ? "jit" : "", _strTmpFile);
					} else {
						_uploadTask.execute(isJit ? "jit" : "", _strTmpFile);
					}
				} catch (Exception e) {
					// An AsyncTask can be executed only once, so the fallback runs a new task.
					new SIMAUploadTask().execute(isJit ? "jit" : "", _strTmpFile);
				}
			}
			_isProcessEvent = true;
		}
		return _isProcessEvent;
	}

	/**
	 * 事件处理(无回调)
	 * 
	 * @param _baseEvents
	 * @param isJit
	 * @return true-处理成功。false-处理失败。
	 */
	private boolean processEvents(List<SNBaseEvent> _baseEvents, boolean isJit) {
		return processEvents(_baseEvents, null, true);
	}

	/**
	 * 事件处理
	 * 
	 * @param _baseEvents
	 * @param _listener
	 * @param isJit
	 * @return true-处理成功。false-处理失败。
	 */
	private boolean processEvents(List<SNBaseEvent> _baseEvents,
			SIMAUploadTask.OnSIMAUploadListener _listener, boolean isJit) {
		boolean _isProcessEvents = false;
		if (_baseEvents != null && _baseEvents.size() > 0) {
			// Events that are not SIMABaseEvent are dropped. The remaining list may be empty and
			// is still passed to the recorder.
			List<SIMABaseEvent> _listSimaEvent = new ArrayList<SIMABaseEvent>();
			SNBaseEvent _baseEvent = null;
			for (int i = 0, ii = _baseEvents.size(); i < ii; i++) {
				_baseEvent = _baseEvents.get(i);
				if (_baseEvent instanceof SIMABaseEvent) {
					_listSimaEvent.add((SIMABaseEvent) _baseEvent);
				}
			}
			EventRecorder _recorder = isJit ? mJitEvents : mNormalEvents;
			String _strTmpFile = _recorder.addEvents(_listSimaEvent);
			if (_strTmpFile != null) {
				SIMAUploadTask _uploadTask = new SIMAUploadTask();
				if (_listener != null) {
					_uploadTask.setOnSIMAUploadListener(_listener);
				}
				try {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
						_uploadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
								isJit ? "jit" : "", _strTmpFile);
					} else {
						_uploadTask.execute(isJit ? "jit" : "", _strTmpFile);
					}
				} catch (Exception e) {
					// An AsyncTask can be executed only once, so the fallback builds a new task
					// and attaches the listener again.
					_uploadTask = new SIMAUploadTask();
					if (_listener != null) {
						_uploadTask.setOnSIMAUploadListener(_listener);
					}
					try {
						_uploadTask.execute(isJit ? "jit" : "", _strTmpFile);
					} catch (Exception ex) {
						if(_listener!=null){
							_listener.onSIMAUpload(false);
						}
						ex.printStackTrace();
					}
				}
			} else {
				// The listener hears failure when the recorder returns no file, just as when no
				// task could be started.
				if (_listener != null) {
					_listener.onSIMAUpload(false);
				}
			}
			// true only means the batch was non-empty, not that the upload succeeded.
			_isProcessEvents = true;
		}
		return _isProcessEvents;
	}


}
