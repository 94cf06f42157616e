/*
 * Reads a file of JSON event lines on a background thread, groups the lines into batches and POSTs
 * each batch with a header built from the SNLogGlobalPrams singleton. doInBackground drives the
 * work: getHeader runs once per task and post runs once per batch. The post results are ANDed into
 * one Boolean, which decides whether the file is deleted and goes to the optional listener on the
 * main thread through onPostExecute.
 */
package com.sina.simasdk.sima;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.sina.simasdk.core.SNLogGlobalPrams;
import com.sina.simasdk.utils.SNLogUtils;
import com.sina.simasdk.utils.SNPackageUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Uploads a file that EventRecorder wrote. Started with ("jit" or "", file path). The events go,
 * with the global params as header, as gzipped JSON {"header":{...},"events":[...]} in POSTs of at
 * most maxdata bytes of events each, to devLogServer when set, else to the default server.
 */
public class SIMAUploadTask extends AsyncTask<String, Void, Boolean> {

    private static final String TAG = "SIMAUploadTask";
    private static final String DEFAULT_LOG_SERVER = "sima.example";
    private static final String LOG_PATH = "/log";
    /**
     * Fifteen seconds in milliseconds, applied separately to connecting and to reading each
     * response.
     */
    private static final int TIMEOUT = 15 * 1000;

    public interface OnSIMAUploadListener {
        void onSIMAUpload(boolean success);
    }

    private OnSIMAUploadListener mListener = null;

    public void setOnSIMAUploadListener(OnSIMAUploadListener listener) {
        mListener = listener;
    }

    /**
     * A missing or short params array throws inside the try and ends as false, with no file
     * deleted.
     */
    @Override
    protected Boolean doInBackground(String... params) {
        boolean success = false;
        File file = null;
        try {
            boolean isJit = "jit".equals(params[0]);
            file = new File(params[1]);
            if (!file.exists()) return false;
            String[] lines = SNLogUtils.readStringFromFile(file, "\n").split("\n");
            JSONObject header = getHeader(isJit);
            long maxdata = SNLogGlobalPrams.getInstance().maxdata;
            // Starting at true means a file with only blank lines posts nothing and counts as
            // success, so it is deleted.
            success = true;
            JSONArray events = new JSONArray();
            long size = 0;
            for (String line : lines) {
                if (line.length() == 0) continue;
                // maxdata bounds the summed line lengths in characters before compression. With
                // maxdata 100 and lines of 60, 50 and 30, adding the 50 would make 110, so [60] is
                // posted and [50, 30] (80) goes at the end. A single line over maxdata still goes
                // alone, because the check needs a non-empty batch.
                if (events.length() > 0 && size + line.length() > maxdata) {
                    // A false post does not stop the loop, so later batches still go and the task
                    // reports false; an exception from post ends the loop through the catch.
                    success &= post(header, events);
                    events = new JSONArray();
                    size = 0;
                }
                // A line that is not a JSON object throws here and fails the whole task, though
                // batches already posted stay sent.
                events.put(new JSONObject(line));
                size += line.length();
            }
            if (events.length() > 0) {
                success &= post(header, events);
            }
        } catch (Exception e) {
            e.printStackTrace();
            success = false;
        }
        // With a listener the events are still in their table and go again in a new file.
        if (file != null && (success || mListener != null)) {
            // Without a listener, a failed file stays on disk.
            file.delete();
        }
        return success;
    }

    @Override
    protected void onPostExecute(Boolean success) {
        // Runs on the main thread after doInBackground; success is never null because it boxes a
        // primitive.
        if (mListener != null) {
            mListener.onSIMAUpload(success);
        }
    }

    /**
     * Network info is refreshed first when a context exists, so carrier and netype reflect the
     * current state. The one header is reused for every batch of the task, so all batches carry
     * the same values, servertime and jit included.
     */
    private static JSONObject getHeader(boolean isJit) throws Exception {
        SNLogGlobalPrams prams = SNLogGlobalPrams.getInstance();
        if (SNPackageUtils.getContext() != null) {
            prams.updateNetworkInfo(SNPackageUtils.getContext());
        }
        JSONObject header = new JSONObject();
        header.put("chwm", prams.chwm);
        header.put("pk", prams.bip_pk);
        header.put("uk", prams.bip_uk);
        header.put("from", prams.from);
        header.put("appkey", prams.bip_appKey);
        header.put("unid", prams.unid);
        header.put("uid", prams.uid);
        header.put("deviceid", prams.deviceid);
        header.put("did", prams.did);
        header.put("appid", prams.appid);
        header.put("appver", prams.appver);
        header.put("platform", SNLogGlobalPrams.PLATFORM);
        header.put("useragent", prams.useragent);
        header.put("rp", prams.rp);
        header.put("carrier", prams.carrier);
        header.put("netype", prams.neType);
        header.put("lbs", prams.lbs);
        header.put("pn", prams.pn);
        header.put("ip", prams.userIp);
        header.put("servertime", prams.serverTime);
        header.put("ext", prams.bip_ext);
        header.put("jit", isJit);
        return header;
    }

    /**
     * Throws on URL, encoding or I/O errors instead of returning false, and the caller's catch
     * turns that into failure.
     */
    private static boolean post(JSONObject header, JSONArray events) throws Exception {
        SNLogGlobalPrams prams = SNLogGlobalPrams.getInstance();
        String server = TextUtils.isEmpty(prams.devLogServer) ? DEFAULT_LOG_SERVER : prams.devLogServer;
        URL url = new URL((prams.isHttps ? "https://" : "http://") + server + LOG_PATH);
        JSONObject body = new JSONObject();
        body.put("header", header);
        body.put("events", events);
        // The whole body is compressed in memory, so its length is known for the fixed-length
        // streaming mode below.
        byte[] data = SNLogUtils.compress(body.toString().getBytes("UTF-8"));

        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        try {
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            conn.setRequestProperty("Content-Encoding", "gzip");
            conn.setFixedLengthStreamingMode(data.length);
            OutputStream out = conn.getOutputStream();
            out.write(data);
            out.close();
            int code = conn.getResponseCode();
            // The response body is read to its end and discarded; getErrorStream may return null
            // when the server sends no body, hence the check.
            InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
            if (in != null) {
                byte[] buffer = new byte[1024];
                while (in.read(buffer) > -1) {
                }
                in.close();
            }
            if (prams.isDebug) {
                Log.d(TAG, url + " " + events.length() + " events: " + code);
            }
            // Only a 2xx status counts as delivered.
            return code >= 200 && code < 300;
        } finally {
            conn.disconnect();
        }
    }
}
