/*
 * Holds the SDK's settings in public fields that chainable setters fill in, each returning this. A
 * caller builds one instance, passes it to SNLogManager.initWithParams, and can later push changes
 * through update(), which hands the same object to SNLogManager.updateConfig.
 */
package com.sina.simasdk;

public class SIMAConfig {

    public boolean isDebug;
    public boolean isAsync;// 异步发送
    public boolean isHttps; // 是否使用https
    /**
     * Only setHttps sets this flag, so it tells an explicit false apart from the untouched default
     * false.
     */
    public boolean isHttpsSetting;// 是否设置了isHttps
    public boolean realtimeevent;// 是否实时发送
    public long maxdata;// 发送数据的size
    public long maxCount;// 日志条数
    public String lbs;
    public String ext;
    public String deviceid;
    public String chwm;// 渠道
    public String pk;// product
    public String uk;
    public String from;
    public String appKey;
    public String unid;
    public String uid;//用户的uid

    /**
     * Every setter returns this, so calls chain as in the initWithParams example in SNLogManager.
     */
    public SIMAConfig setDebug(boolean debug) {
        isDebug = debug;
        return this;
    }

    public SIMAConfig setChwm(String chwm) {
        this.chwm = chwm;
        return this;
    }

    public SIMAConfig setPk(String pk) {
        this.pk = pk;
        return this;
    }

    public SIMAConfig setUk(String uk) {
        this.uk = uk;
        return this;
    }

    public SIMAConfig setFrom(String from) {
        this.from = from;
        return this;
    }

    public SIMAConfig setAppKey(String appKey) {
        this.appKey = appKey;
        return this;
    }

    public String getUnid() {
        return unid;
    }

    public SIMAConfig setUnid(String unid) {
        this.unid = unid;
        return this;
    }

    public SIMAConfig setUid(String uid) {
        this.uid = uid;
        return this;
    }

    public String getLbs() {
        return lbs;
    }

    public SIMAConfig setLbs(String lbs) {
        this.lbs = lbs;
        return this;
    }

    public String getExt() {
        return ext;
    }

    public SIMAConfig setExt(String ext) {
        this.ext = ext;
        return this;
    }

    public String getDeviceid() {
        return deviceid;
    }

    public SIMAConfig setDeviceid(String deviceid) {
        this.deviceid = deviceid;
        return this;
    }

    public boolean isRealtimeevent() {
        return realtimeevent;
    }

    public SIMAConfig setRealtimeevent(boolean realtimeevent) {
        this.realtimeevent = realtimeevent;
        return this;
    }

    public long getMaxdata() {
        return maxdata;
    }

    public SIMAConfig setMaxdata(long maxdata) {
        this.maxdata = maxdata;
        return this;
    }

    public long getMaxCount() {
        return maxCount;
    }

    public SIMAConfig setMaxCount(long maxCount) {
        this.maxCount = maxCount;
        return this;
    }

    public boolean isHttps() {
        return isHttps;
    }

    /**
     * Also raises isHttpsSetting; assigning the public isHttps field directly leaves that flag
     * unchanged.
     */
    public SIMAConfig setHttps(boolean isHttps) {
        this.isHttps = isHttps;
        this.isHttpsSetting = true;
        return this;
    }

    public boolean isAsync() {
        return isAsync;
    }

    public SIMAConfig setAsync(boolean async) {
        isAsync = async;
        return this;
    }

    /**
     * Setters alone only change this object; this call passes the whole object through
     * SNLogManager.updateConfig to the core singleton, so call it after the setters it should
     * reflect.
     */
    public void update() {
        SNLogManager.updateConfig(this);
    }
}
