// Plain stand-in for React Native's ReactPackage, not the library itself: only what this project
// calls.
package com.facebook.react;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.List;

/**
 * What React Native asks an app for: the native modules that JavaScript may call.
 */
public interface ReactPackage {
    List<NativeModule> createNativeModules(ReactApplicationContext reactContext);
}
