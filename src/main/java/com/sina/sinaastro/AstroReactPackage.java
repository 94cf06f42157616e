/*
 * Hands React Native its native modules: each call to createNativeModules builds a new list
 * holding a fresh instance of each of the four modules, all bound to the given application
 * context.
 */
package com.sina.sinaastro;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.sina.nativeconf.NativeConfModule;
import com.sina.reactnative.pay.SinaPayModule;
import com.sina.reactumeng.ShareModule;
import com.sina.rn.sima.SimaModule;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's package for React Native: the native modules that JavaScript reaches by name
 * (NativeConf, RCTSinaPay, UmengShare, SimaManager).
 */
public class AstroReactPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        List<NativeModule> modules = new ArrayList<>();
        modules.add(new NativeConfModule(reactContext));
        modules.add(new SinaPayModule(reactContext));
        modules.add(new ShareModule(reactContext));
        modules.add(new SimaModule(reactContext));
        return modules;
    }
}
