package cn.com.galvevio.locallog.crash;

import cn.com.galvevio.locallog.manager.LogUtils;

/**
 * One crash, stamped with the date and time at which it was caught.
 */
public class CrashItem {
    private final String date;
    private final String time;
    private final String report;

    public CrashItem(String report) {
        this.date = LogUtils.getDateNowString();
        this.time = LogUtils.getTimeNowString();
        this.report = report;
    }

    public String getDate() {
        return date;
    }

    public String getTime() {
        return time;
    }

    public String getReport() {
        return report;
    }
}
