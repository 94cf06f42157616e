// Plain stand-in for React Native's ReactContext, not the library itself: only what this project
// and the README's example call.
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import com.facebook.react.modules.core.DeviceEventManagerModule;

/**
 * The app's context as the bridge hands it to modules, with the activity in the foreground (if
 * any) and the JavaScript modules that Java may call.
 */
public class ReactContext extends ContextWrapper {
    private Activity currentActivity;
    private final DeviceEventManagerModule.RCTDeviceEventEmitter deviceEventEmitter =
            new DeviceEventManagerModule.RCTDeviceEventEmitter();

    public ReactContext(Context base) {
        super(base);
    }

    /** The host tells the context which activity came to the foreground. */
    public void onHostResume(Activity activity) {
        currentActivity = activity;
    }

    /** The activity in the foreground, or null when there is none. */
    public Activity getCurrentActivity() {
        return currentActivity;
    }

    /** The JavaScript module of the given interface; here only the device event emitter. */
    public <T> T getJSModule(Class<T> jsInterface) {
        if (jsInterface == DeviceEventManagerModule.RCTDeviceEventEmitter.class) {
            return jsInterface.cast(deviceEventEmitter);
        }
        throw new IllegalArgumentException("No JavaScript module " + jsInterface.getName());
    }
}
