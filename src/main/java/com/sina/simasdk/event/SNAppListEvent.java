package com.sina.simasdk.event;

import com.sina.simasdk.utils.SNProcessUtils;

public class SNAppListEvent extends SIMACommonEvent {

	/**
	 * @throws NullPointerException
	 */
	public SNAppListEvent() throws NullPointerException {
		super(APP_LIST_EVENT, SINA_CUSTOM_EVENT);

		setEventMethod(SINA_METHOD_OPEN);

		// Assumes at least two elements: index 0 goes to pl and index 1 goes to al.
		String[] strAppArrays = SNProcessUtils.getInstalledAppPackageInfos();
		setCustomAttribute(APP_LIST_PL, strAppArrays[0]);
		setCustomAttribute(APP_LIST_AL, strAppArrays[1]);
		setCustomAttribute(APP_LIST_RL,
				SNProcessUtils.getRunningProcessName());
	}

}
