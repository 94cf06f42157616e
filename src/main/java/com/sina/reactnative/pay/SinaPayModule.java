/*
 * Exposes a React Native module named RCTSinaPay whose one JS method, payWithOrder, copies a JS
 * order object into a string map, hands it with the current activity to SinaPay.pay, and reports
 * the result to a JS callback. The callback follows the node style: failures fill the first
 * argument, successes fill the second.
 */
package com.sina.reactnative.pay;

import android.support.annotation.Nullable;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;
import com.facebook.react.bridge.WritableMap;
import com.sina.alipay.SinaOtaPayInterface;
import com.sina.alipay.SinaPay;

import java.util.HashMap;
import java.util.Map;

public class SinaPayModule extends ReactContextBaseJavaModule {


    public SinaPayModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "RCTSinaPay";
    }

    @Nullable
    @Override
    public Map<String, Object> getConstants() {
        //常量映射，供 js 端使用
        return super.getConstants();
    }

    @ReactMethod
    public void payWithOrder(ReadableMap order, final Callback cb){
        //处理数据，生成参数
        ReadableMapKeySetIterator iterator = order.keySetIterator();
        // Every value is read with getString, so the order object is expected to hold only string
        // values.
        HashMap<String,String> orderMap = new HashMap<>();
        String key;
        while (iterator.hasNextKey()){
            key = iterator.nextKey();
            orderMap.put(key,order.getString(key));
        }

        SinaPay sinaPay = new SinaPay();
        sinaPay.pay(getCurrentActivity(), orderMap, new SinaOtaPayInterface() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(int resCode, String errMsg) {
                // The callback is optional, so with no callback the result is simply dropped.
                if(cb!=null) {
                    WritableMap res = Arguments.createMap();
                    // The message is stored under resMsg on both paths, even though the listener
                    // calls it errMsg.
                    res.putInt("resCode",resCode);
                    res.putString("resMsg",errMsg);
                    // A null first argument tells JS there was no error; the result map goes in
                    // the second slot.
                    cb.invoke(null,res);
                }
            }

            @Override
            public void onFailure(int resCode, String errMsg) {
                if(cb!=null) {
                    WritableMap res = Arguments.createMap();
                    res.putInt("resCode",resCode);
                    res.putString("resMsg",errMsg);
                    // The same map shape as on success, but placed in the error slot.
                    cb.invoke(res,null);
                }
            }
        });
    }
}
