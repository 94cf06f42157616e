/*
 * Stores crash reports through the LogManager singleton and later uploads them in one batch.
 * writeCrashInfo2DB hands one CrashItem's date, time and report to LogManager, while
 * uploadCrashInfo2Server starts a thread that waits for a notify on LogManager's Lock. After that
 * notify it reads every row of the crash table into a JSON document with a body and a header. It
 * sends the document through LogManager.uploadGZIpData to crashServerUrl and clears the table when
 * that call reports success.
 */
package cn.com.galvevio.locallog.crash;

import android.util.Log;

import cn.com.galvevio.locallog.db.CrashTable;
import cn.com.galvevio.locallog.manager.LogManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CrashManager {
    private final String sdk_version = "1.0.0";
    private String crashServerUrl = "https://beacon.example/minfo";

    public CrashManager() {
        super();
    }

    /**
     * True only when a LogManager instance exists and its addCrashReport call returns a value
     * above zero.
     */
    public Boolean writeCrashInfo2DB(CrashItem ci) {

        LogManager lm = LogManager.getInstance();
        if (null != lm) {
           return (lm.addCrashReport(ci.getDate(), ci.getTime(), ci.getReport())>0);
        }
        return false;
    }

    public void setCrashServerUrl(String url) {
        crashServerUrl = url;
    }

    public void uploadCrashInfo2Server() {
        new Thread() {
            @Override
            public void run() {
                LogManager lm = LogManager.getInstance();
                if (null != lm) {
                    synchronized (lm.Lock) {
                        try {
                            // Blocks until other code calls notify on the same Lock; without that
                            // notify this thread never reaches the upload.
                            lm.Lock.wait();
                        } catch (InterruptedException ex) {
                        }
                    }
                    String json = getJsonReportFromDB();
                    Log.e("CrashManager", "" + json);
                    if (lm.uploadGZIpData(json, crashServerUrl)) {
                        try {
                            // Deletes every crash row, so reports are kept only when the upload
                            // call returns false.
                            CrashTable.delete();
                        } catch (Exception e) {

                        }
                    }

                }
            }
        }.start();
    }


    private String getJsonReportFromDB() {
        JSONObject jsonObject = new JSONObject();
        try {
            Object body = getBody();
            // An empty crash table yields null instead of a JSON object with an empty body.
            if (body == null) {
                return null;
            } else {
                jsonObject.put("body", body);
            }
            jsonObject.put("header", getHeader());
        } catch (JSONException e) {
        }
        return jsonObject.toString();
    }

    private Object getBody() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        JSONArray crash = CrashTable.getCrash();
        if (null == crash || crash.length() < 1) {
            jsonObject = null;
        } else {
            jsonObject.put("crash", crash);
        }
        return jsonObject;
    }

    /**
     * Null when LogManager has no instance; otherwise LogManager's header object with sdk_version
     * put into it.
     */
    private Object getHeader() {
        LogManager lm = LogManager.getInstance();
        JSONObject jsonObject = null;
        if (lm != null) {
            jsonObject = lm.getHeader();
            try {
                jsonObject.put("sdk_version", sdk_version);
            } catch (JSONException e) {
            }
        }
        return jsonObject;
    }

    interface Callback {
        /**
         * 完成数据上报的回调，状态为true表示上报成功
         *
         * @param success
         */
        void onReturned(boolean success);
    }
}
