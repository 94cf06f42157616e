package com.sina.simasdk.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Base64;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/*
 * 工具类
 */
public class SNLogUtils {

    /**
     * 是否在在前台
     *
     * @return true-是,false-否
     */
    public static boolean isAppOnForeground() {
        // Only the process named exactly like the package is checked. Without a context or a
        // process list the result is false.
        boolean isForeground = false;
        if (SNPackageUtils.getContext() != null) {
            ActivityManager activityManager = (ActivityManager) SNPackageUtils
                    .getContext().getSystemService(Context.ACTIVITY_SERVICE);

            List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
                    .getRunningAppProcesses();

            if (appProcesses != null) {
                String packageName = SNPackageUtils.getPackageName();
                Boolean ret = false;

                for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
                    if (appProcess.processName != null && appProcess.processName.equals(packageName)) {
                        if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                            isForeground = true;
                        }
                        ret = isForeground;
                        break;
                    }
                }
                return ret;
            }
        }
        return isForeground;
    }

    /**
     * 是否在在前台顶层
     *
     * @return true-是,false-否
     */
    public static boolean isTopActivity() {
        Context context = SNPackageUtils.getContext();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // At most the top task is returned. Its top activity counts only if its class name starts
        // with the package name.
        List<ActivityManager.RunningTaskInfo> tasksInfo = activityManager.getRunningTasks(1);
        if (tasksInfo.size() > 0 && tasksInfo.get(0).topActivity != null) {
            String topActivityClassName = tasksInfo.get(0).topActivity.getClassName();
            String packageName = context.getPackageName();
            if(packageName!=null && topActivityClassName!=null && topActivityClassName.startsWith(packageName)){
                return true;
            }
        }
        return false;
    }

    /**
     * BASE64加密
     *
     * @param strPasswd 明文字符串
     * @return BASE64加密字符串
     */
    public static String encryptBASE64(String strPasswd) {
        String _strEncryPasswd = null;
        // Null or empty input returns null, not an empty string.
        if (strPasswd != null && strPasswd.length() != 0) {
            try {
                byte[] passwd = strPasswd.getBytes("UTF-8");
                // Base64.DEFAULT wraps lines at 76 characters and adds a trailing newline, unlike
                // the NO_WRAP used by the byte overloads.
                _strEncryPasswd = new String(Base64.encode(passwd, 0, passwd.length, Base64.DEFAULT), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return _strEncryPasswd;
    }

    /**
     * BASE64加密
     *
     * @param src 二进制原文本数据
     * @return 二进制加密数据
     */
    public static byte[] encryptBASE64(byte[] src) {
        // Null or empty input is returned unchanged, as the same array.
        if (src != null && src.length != 0) {
            src = Base64.encode(src, 0, src.length, Base64.NO_WRAP);
        }
        return src;
    }

    /**
     * BASE64解密
     *
     * @param src 二进制加密数据
     * @return 二进制原文本数据
     */
    public static byte[] decryptBASE64(byte[] src) {
        if (src != null && src.length != 0) {
            src = Base64.decode(src, 0, src.length, Base64.NO_WRAP);
        }
        return src;
    }

    /**
     * 压缩二进制数据
     *
     * @param src 二进制原数据
     * @return 压缩后的数据
     * @throws IOException
     */
    public static byte[] compress(byte[] src) throws IOException {
        // Null or empty input is returned as is, not gzipped. uncompress does the same, so an
        // empty array round-trips.
        byte[] _byteDataResult = src;
        if (src != null && src.length != 0) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            GZIPOutputStream gzip = new GZIPOutputStream(out);
            gzip.write(src);
            // close must come before toByteArray because it writes the gzip trailer; without it
            // the output is truncated.
            gzip.close();
            out.flush();
            _byteDataResult = out.toByteArray();
            out.close();
        }
        return _byteDataResult;
    }

    /**
     * 解压缩二进制数据
     *
     * @param src 二进制压缩数据
     * @return 解压缩后的数据
     * @throws IOException
     */
    public static byte[] uncompress(byte[] src) throws IOException {
        byte[] _byteDataResult = src;
        if (src != null && src.length != 0) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ByteArrayInputStream in = new ByteArrayInputStream(src);
            // Throws IOException when the input is not gzip data.
            GZIPInputStream ungzip = new GZIPInputStream(in);
            byte[] buffer = new byte[1024];
            int offset = -1;
            while ((offset = ungzip.read(buffer)) > -1) {
                out.write(buffer, 0, offset);
            }
            _byteDataResult = out.toByteArray();
            ungzip.close();
            out.flush();
            out.close();
        }
        return _byteDataResult;
    }

    /**
     * 打开文件
     *
     * @param filepath 文件地址
     * @return 文件访问的句柄
     */
    public static File openFile(String filepath) {
        File file = null;
        try {
            // With no separator, or only a leading one such as "/a.log", no folder is created. The
            // result is null when the folder cannot be made, or when filepath is null and the
            // exception is caught.
            int pos = filepath.lastIndexOf(File.separator);
            if (pos > 0) {
                String folder = filepath.substring(0, pos);
                File folderFile = new File(folder);
                // mkdirs returns false for an existing folder, so isDirectory covers that case.
                if (folderFile.mkdirs() || folderFile.isDirectory()) {
                    file = new File(filepath);
                }
            } else {
                file = new File(filepath);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return file;
    }

    /**
     * 读取文件
     *
     * @param file               文件访问的句柄
     * @param strLineSeparator
     * @return 文件内容
     */
    public static String readStringFromFile(File file, String strLineSeparator) {
        // Returns "" for a missing file and on read errors, which looks the same as an empty file.
        String _strFileContent = "";
        if (file != null && file.exists()) {
            FileInputStream is = null;
            try {
                is = new FileInputStream(file);
                InputStreamReader isr = new InputStreamReader(is);
                BufferedReader br = new BufferedReader(isr);
                String _strLineBuf = "";
                StringBuilder _strbBuffer = new StringBuilder("");
                boolean isFirst = true;
                try {
                    // readLine strips line terminators, and the separator goes only between lines.
                    // For example, "a\nb\n" with "|" gives "a|b", so a trailing newline is lost.
                    while ((_strLineBuf = br.readLine()) != null) {
                        if (isFirst) {
                            isFirst = false;
                        } else {
                            _strbBuffer.append(strLineSeparator);
                        }
                        _strbBuffer.append(_strLineBuf);
                    }
                    _strFileContent = _strbBuffer.toString();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    is.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return _strFileContent;
    }

    /**
     * 写入文件
     *
     * @param file               文件句柄
     * @param strFileContent   文件内容
     * @return true-写入成功,false-写入失败
     */
    public static boolean writeStringToFile(File file, String strFileContent) {
        boolean _isWriteSuccess = false;
        if (file == null) {
            return _isWriteSuccess;
        }

        try {
            if (!file.exists()) {
                file.createNewFile();
            }

            FileOutputStream fout = new FileOutputStream(file);
            try {
                // Uses the platform default charset, as the reader above does. Existing content is
                // overwritten.
                fout.write(strFileContent.getBytes());
                _isWriteSuccess = true;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                fout.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return _isWriteSuccess;
    }

    public static boolean isNetworkAvailable(){
        // Starts true so that the early returns report a connection. Every branch that finds no
        // connected network sets false.
        boolean isNetworkAvailable = true;
        ConnectivityManager con= (ConnectivityManager) SNPackageUtils.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if(con != null){
            // From Lollipop on, each Network is queried; older versions use getAllNetworkInfo.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                NetworkInfo networkInfo = null;
                Network[] network = con.getAllNetworks();
                if(network != null && network.length > 0){
                    for (int i = 0; i < network.length; i++) {
                        if(network[i] == null){
                            continue;
                        }
                        try {
                            networkInfo = con.getNetworkInfo(network[i]);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        if(networkInfo != null && networkInfo.getState() == NetworkInfo.State.CONNECTED){
                            return isNetworkAvailable;
                        }
                    }
                    isNetworkAvailable = false;
                }else{
                    isNetworkAvailable = false;
                }
            }else{
                NetworkInfo networkInfo[] = con.getAllNetworkInfo();
                if(networkInfo != null && networkInfo.length > 0){
                    for (int i = 0; i < networkInfo.length; i++) {
                        if(networkInfo[i] != null && networkInfo[i] .getState() == NetworkInfo.State.CONNECTED){
                            return isNetworkAvailable;
                        }
                    }
                    return false;
                }else{
                    isNetworkAvailable = false;
                }
            }
        }else{
            isNetworkAvailable = false;
        }

        return isNetworkAvailable;
    }

    /**
     * 获得网络类型
     * @return (mobile-移动网,wifi-wifi,unknown-未知)
     */
    public static String getNetType() {
        String strNetInfo = "unknown";
        ConnectivityManager connectivityManager = (ConnectivityManager) SNPackageUtils
                .getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only the active network is examined. No active network, or a type other than mobile or
        // wifi, gives "unknown".
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo != null) {
            int netType = networkInfo.getType();
            switch (netType) {
                case ConnectivityManager.TYPE_MOBILE:
                    strNetInfo = "mobile";
                    break;
                case ConnectivityManager.TYPE_WIFI:
                    strNetInfo = "wifi";
                    break;
                default:
                    strNetInfo = "unknown";

            }

        }

        return strNetInfo;
    }
}
