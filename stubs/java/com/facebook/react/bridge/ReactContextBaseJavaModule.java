// Plain stand-in for React Native's ReactContextBaseJavaModule, not the library itself: only what
// this project calls.
package com.facebook.react.bridge;

import android.app.Activity;

import java.util.Map;

/**
 * Base of a native module that keeps the context it was created with.
 */
public abstract class ReactContextBaseJavaModule implements NativeModule {
    private final ReactApplicationContext reactApplicationContext;

    public ReactContextBaseJavaModule(ReactApplicationContext reactContext) {
        reactApplicationContext = reactContext;
    }

    /** Constants that JavaScript reads on the module; none unless a module says otherwise. */
    public Map<String, Object> getConstants() {
        return null;
    }

    protected final ReactApplicationContext getReactApplicationContext() {
        return reactApplicationContext;
    }

    /** The activity in the foreground, or null when there is none. */
    protected final Activity getCurrentActivity() {
        return reactApplicationContext.getCurrentActivity();
    }
}
