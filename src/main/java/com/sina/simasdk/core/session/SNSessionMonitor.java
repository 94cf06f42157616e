package com.sina.simasdk.core.session;

import android.app.Activity;
import android.os.Handler;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.UUID;

/**
 * Process-wide singleton. It tracks resumed activities and turns the set emptying or refilling
 * into session end and start callbacks.
 */
public class SNSessionMonitor {
	private boolean mIsOnBackground = false;
	private String mstrSessionId = null;
	private HashSet<Activity> mActivitySet = null;

	private static SNSessionMonitor sessionInstance = new SNSessionMonitor();

	public interface SNSessionListener {
		/**
		 * APP进入前台
		 */
		public void onSessionStart();

		/**
		 * APP进入后台
		 */
		public void onSessionEnd();
	}

	/**
	 * Held weakly so the monitor does not keep the listener alive; once it is collected,
	 * notifications are silently dropped.
	 */
	private WeakReference<SNSessionListener> mListener = null;

	private SNSessionMonitor() {
		mstrSessionId = null;
		mActivitySet = null;
		mListener = null;
	}

	public static SNSessionMonitor getInstance() {
		return sessionInstance;
	}

	/**
	 * 获取sessionid
	 * 
	 * @return sessionid字符串
	 */
	public String getSessionId() {
		if (mstrSessionId == null) {
			generateSessionId();
		}

		return mstrSessionId;
	}

	/**
	 * 重新生成sessionid
	 */
	public void generateSessionId() {
		UUID uuid = UUID.randomUUID();
		mstrSessionId = uuid.toString();
	}

	/**
	 * 启动SessionMonitor,必须需要手动启动，否则SessionMonitor不会工作
	 * 
	 * @param listener
	 */
	public void start(SNSessionListener listener) {
		// mActivitySet doubles as the started flag. Until start runs, onResume and onPause do
		// nothing, and a second start is ignored, keeping the first listener.
		if (mActivitySet == null) {
			mActivitySet = new HashSet<Activity>();
			if (listener != null) {
				mListener = new WeakReference<SNSessionMonitor.SNSessionListener>(listener);
			}
			notifySessionStart();
		}
	}

	/**
	 * 停止SessionMonitor
	 */
	public void stop() {
		notifySessionEnd();
		mListener = null;
		mActivitySet = null; // start may run again
	}

	private SNSessionListener getListener() {
		return mListener == null ? null : mListener.get();
	}

	/**
	 * 通知APP进入前台
	 */
	private void notifySessionStart() {
		SNSessionListener _listener = getListener();
		// Clearing the id makes the next getSessionId call create a new UUID for the new session.
		mstrSessionId = null;
		if (_listener != null) {
			_listener.onSessionStart();
		}
	}

	/**
	 * 通知APP进入后台
	 */
	private void notifySessionEnd() {
		SNSessionListener _listener = getListener();
		if (_listener != null) {
			_listener.onSessionEnd();
		}
	}

	/**
	 * APP进入前台
	 */
	public void appEnterForeground() {
		if (mIsOnBackground) {
			checkIsOnForeground();
		}
	}

	/**
	 * APP进入后台，进入后台时需要手动调用
	 */
	public void appEnterBackground() {
		if (!mIsOnBackground) {
			if (mActivitySet != null) {
				// Dropping tracked activities keeps entries from before backgrounding from holding
				// the app in the foreground.
				mActivitySet.clear();
			}
			checkIsOnBackground();
		}
	}

	/**
	 * 每一个Activity的onResume()都需要调用
	 * 
	 * @param activity
	 */
	public void onResume(Activity activity) {
		if (mActivitySet != null) {
			mActivitySet.add(activity);

			if (mIsOnBackground) {
				checkIsOnForeground();
			}
		}
	}

	/**
	 * 每一个Activity的onPause()都需要调用
	 * 
	 * @param activity
	 */
	public void onPause(Activity activity) {
		if (mActivitySet != null) {
			mActivitySet.remove(activity);
			if (mActivitySet.isEmpty()) {
				// The delay bridges the gap between one activity pausing and the next resuming.
				// Emptiness is checked again when the timer fires, so a switch within 500 ms does
				// not end the session. new Handler() binds to the calling thread's Looper, so this
				// must be called on a Looper thread such as the main thread.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						if (mActivitySet != null && mActivitySet.isEmpty()) {
							checkIsOnBackground();
						}
					}
				}, 500);
			}
		}
	}

	/**
	 * 检测是否切换到前台
	 * 
	 * @return true-是，false-不是
	 */
	private boolean checkIsOnForeground() {
		// The flag guard makes start and end notifications alternate; repeated calls in the same
		// state notify nothing.
		if (mIsOnBackground) {
			mIsOnBackground = false;
			notifySessionStart();
		}
		return !mIsOnBackground;
	}

	/**
	 * 检测是否切到后台
	 * 
	 * @return true-是，false-不是
	 */
	private boolean checkIsOnBackground() {
		if (!mIsOnBackground) {
			mIsOnBackground = true;
			notifySessionEnd();
		}
		return mIsOnBackground;
	}

}
