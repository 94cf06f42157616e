/*
 * A React Native module named SimaManager that forwards logging calls from JS to SNLogManager.
 * initSima builds a SIMAConfig and initializes the manager with it. sendEvent builds a
 * SIMACommonEvent, and toHashMap and toArrayList turn its nested JS attributes into Java maps and
 * lists recursively. The two app lifecycle methods forward pause and resume with the current
 * activity. getCHWM reads a channel name from an entry inside the installed APK and caches it in a
 * static field shared by all instances.
 */
package com.sina.rn.sima;

import android.content.pm.ApplicationInfo;
import android.util.Log;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;
import com.sina.simasdk.SIMAConfig;
import com.sina.simasdk.SNLogManager;
import com.sina.simasdk.event.SIMACommonEvent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class SimaModule extends ReactContextBaseJavaModule{
    private static String TAG = SimaModule.class.getSimpleName();
    /**
     * Once a channel is found, it stays cached for the life of the process, and later getCHWM
     * calls resolve without reopening the APK.
     */
    private static String channel = null;

    public SimaModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "SimaManager";
    }

    @ReactMethod
    public void initSima(String chwm,
                         String pk,
                         String uk,
                         String from,
                         String appKey,
                         String uid,
                         String deviceId){
        // Debug mode is always switched on, whatever JS passes in.
        SIMAConfig config = new SIMAConfig();
        config.setPk(pk)
                .setUk(uk)
                .setChwm(chwm)
                .setAppKey(appKey)
                .setFrom(from)
                .setDebug(true)
                .setDeviceid(deviceId)
                .setUid(uid);
        // A failed init is only logged; the method returns nothing to JS, so JS cannot detect the
        // failure.
        boolean initSuc = SNLogManager.initWithParams(getReactApplicationContext(), config);
        if(!initSuc){
            Log.e(TAG, "logmanager init failed");
        }
    }

    @ReactMethod
    public void sendEvent(String type,String method,String eventKey,String eventRef,String eventSource,String eventChannel,ReadableMap attribute){
        // The cast is needed because setEventSrc returns a type that has no setEventChannel.
        SIMACommonEvent event = new SIMACommonEvent(eventKey, type);
        ((SIMACommonEvent) event.setEventMethod(method).setEventSrc(eventSource)).setEventChannel(eventChannel);
        // With no attribute map, null is passed through; otherwise the map is converted deeply
        // into plain Java objects.
        event.setCustomAttributes(attribute == null ? null : toHashMap(attribute));
        event.sendtoAll();
    }

    @ReactMethod
    public void appEnterBackGround(){
        SNLogManager.onActivityPaused(getCurrentActivity());
    }

    @ReactMethod
    public void appEnterForeground(){
        SNLogManager.onActivityResumed(getCurrentActivity());
    }

    @ReactMethod
    public void setUid(String uid){
        SNLogManager.setUid(uid);
    }

    @ReactMethod
    public void getCHWM(Promise promise){
        if( channel != null) {
            promise.resolve(channel);
        } else {
            ApplicationInfo appinfo = getReactApplicationContext().getApplicationInfo();
            // sourceDir is the file path of the installed APK, which is then opened as an ordinary
            // zip file.
            String sourceDir = appinfo.sourceDir;
            ZipFile zipfile = null;
            // The channel is encoded as an empty "META-INF/channel_<name>" entry in the APK
            try {
                zipfile = new ZipFile(sourceDir);
                Enumeration<?> entries = zipfile.entries();
                while (entries.hasMoreElements()) {
                    ZipEntry entry = ((ZipEntry) entries.nextElement());
                    String entryName = entry.getName();
                    // The first entry whose name contains the prefix wins; for example,
                    // "META-INF/channel_abc" yields the channel "abc".
                    if (entryName.contains("META-INF/channel_")) {
                        channel = entryName.replace("META-INF/channel_", "");
                        break;
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
                // The promise is rejected and the method returns, but the finally block still
                // closes the zip file first.
                promise.reject("");
                return;
            } finally {
                // The zip handle is closed on every path, and a failure to close is only printed.
                if(zipfile != null) {
                    try {
                        zipfile.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            // The promise is rejected when no entry matched, or when the entry name had nothing
            // after the prefix.
            if(channel != null && channel.length() > 0){
                promise.resolve(channel);
            } else {
                promise.reject("");
            }
        }
    }

    /**
     * Converts each JS value type into a Java value, and recurses into nested maps and arrays. A
     * key of a type not listed here throws IllegalArgumentException naming that key.
     */
    public static HashMap<String, Object> toHashMap(ReadableMap readableMap) {
        ReadableMapKeySetIterator iterator = readableMap.keySetIterator();
        HashMap<String, Object> hashMap = new HashMap<>();
        while (iterator.hasNextKey()) {
            String key = iterator.nextKey();
            switch (readableMap.getType(key)) {
                case Null:
                    hashMap.put(key, null);
                    break;
                case Boolean:
                    hashMap.put(key, readableMap.getBoolean(key));
                    break;
                case Number:
                    // JS numbers have only one type, so every number becomes a Double; for
                    // example, a count of 3 arrives as 3.0.
                    hashMap.put(key, readableMap.getDouble(key));
                    break;
                case String:
                    hashMap.put(key, readableMap.getString(key));
                    break;
                case Map:
                    hashMap.put(key, toHashMap(readableMap.getMap(key)));
                    break;
                case Array:
                    hashMap.put(key, toArrayList(readableMap.getArray(key)));
                    break;
                default:
                    throw new IllegalArgumentException("Could not convert object with key: " + key + ".");
            }

        }
        return hashMap;
    }

    /**
     * Mirrors toHashMap index by index, with the same type mapping and the same recursion.
     */
    public static ArrayList<Object> toArrayList(ReadableArray readableArray) {
        ArrayList<Object> arrayList = new ArrayList<>();
        for (int i = 0; i < readableArray.size(); i++) {
            switch (readableArray.getType(i)) {
                case Null:
                    arrayList.add(null);
                    break;
                case Boolean:
                    arrayList.add(readableArray.getBoolean(i));
                    break;
                case Number:
                    arrayList.add(readableArray.getDouble(i));
                    break;
                case String:
                    arrayList.add(readableArray.getString(i));
                    break;
                case Map:
                    arrayList.add(toHashMap(readableArray.getMap(i)));
                    break;
                case Array:
                    arrayList.add(toArrayList(readableArray.getArray(i)));
                    break;
                default:
                    // The exception message names the index of the value that could not be
                    // converted.
                    throw new IllegalArgumentException("Could not convert object at index: " + i + ".");
            }
        }
        return arrayList;
    }
}
