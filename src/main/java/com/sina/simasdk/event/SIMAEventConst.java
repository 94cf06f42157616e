package com.sina.simasdk.event;

/**
 * Event names and method values sent with events. The mixed casing is part of each value, so
 * changing it changes what is reported.
 */
public interface SIMAEventConst {
	
	// 启动
	String LAUNCH_EVENT = "_LaunCh";
	// 崩溃
	String CRASH_EVENT = "_CRash";
	// 登录
	String LOGIN_EVENT = "_LoGin";
	// 注册
	String REGISTER_EVENT = "_ReGister";
	// 视频开始
	String VIDEO_START_EVENT = "_VedioStart";
	// 视频结束
	String VIDEO_END_EVENT = "_VedioEnd";
	// 编辑开始
	String EDIT_START_EVENT = "_EditStart";
	// 编辑结束
	String EDIT_END_EVENT = "_EditEnd";
	// 阅读开始
	String READ_START_EVENT = "_ReadStart";
	// 阅读结束
	String READ_END_EVENT = "_ReadEnd";
	// 分享
	String SHARE_EVENT = "_SHare";
	// 搜索
	String SEARCH_EVENT = "_SeaRCh";
	// 信息流点击事件
	String FEED_CLICK_EVENT = "_FeedClick";
	// 信息流曝光事件
	String EXPOSURE_EVENT = "_ExPosure";
	// 调用系统功能事件
	String APP_INVOKE_EVENT = "_RouSe";
	// 用户会话开始事件
	String SESSION_START_EVENT = "_SessionStart";
	// 用户会话结束事件
	String SESSION_END_EVENT = "_SessionEnd";
	// 安装的应用列表(敏感)
	String APP_LIST_EVENT = "CL_M_9";
	/**
	 * Attribute keys under which SNAppListEvent stores the package list, app list and running
	 * process name.
	 */
	String APP_LIST_PL = "pl";
	String APP_LIST_AL = "al";
	String APP_LIST_RL = "rl";

	// sima所定义的扩展事件
	String SINA_METHOD_OPEN = "OPEN";
	/**
	 * SINA_METHOD_SYS and SINA_SYS_EVENT share the value "sys".
	 */
	String SINA_METHOD_SYS = "sys";
	String SINA_METHOD_SLIDE = "slide";
	String SINA_METHOD_SHAKE = "shake";
	String SINA_METHOD_VOICE = "voice";
	String SINA_METHOD_CLICK = "click";
	String SINA_CUSTOM_EVENT = "custom";
	String SINA_USER_EVENT = "user";
	String SINA_SYS_EVENT = "sys";
}
