package com.sina.sinaastro.start;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.sina.simasdk.SNLogManager;
import com.sina.sinaastro.AstroReactPackage;

import org.robolectric.Robolectric;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's example of React Native's part: with the app started (inside a Robolectric run),
 * it does what React Native does for the app's JavaScript and no more. It gives the bridge context
 * an activity in the foreground, asks the app's package for its modules, and calls their
 * {@link ReactMethod}s by module and method name as JavaScript would, printing each promise,
 * callback and device event.
 */
public class ReactNativeExample {
    private static final String SIMA_EVENT_KEY = "rn_example_event";

    public static void run(Application app, StubCollectionServer server) throws InterruptedException {
        ReactApplicationContext reactContext = new ReactApplicationContext(app);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        reactContext.onHostResume(activity);
        List<NativeModule> modules = new AstroReactPackage().createNativeModules(reactContext);
        for (NativeModule module : modules) {
            print("module " + module.getName() + " (" + module.getClass().getName() + ")");
        }

        // NativeConf: a key of the manifest's meta-data, and one that is not there
        call(modules, "NativeConf", "getNativeConf", "UMENG_APPKEY", promise("getNativeConf(UMENG_APPKEY)"));
        call(modules, "NativeConf", "getNativeConf", "NO_SUCH_KEY", promise("getNativeConf(NO_SUCH_KEY)"));

        // RCTSinaPay: an order of two string fields; the callback is error-first
        call(modules, "RCTSinaPay", "payWithOrder",
                JavaOnlyMap.of("orderId", "rn-example-1", "amount", "6.00"), callback("payWithOrder"));

        // UmengShare: a known platform (a ShareFail event, no client installed) and an unknown one
        DeviceEventManagerModule.RCTDeviceEventEmitter events =
                reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class);
        call(modules, "UmengShare", "shareWithContentToPlatform",
                "content", "title", "https://example.invalid/astro", "share.png", "SharePlatWeixin");
        int before = events.getEmitted().size();
        call(modules, "UmengShare", "shareWithContentToPlatform",
                "content", "title", "https://example.invalid/astro", "share.png", "SharePlatUnknown");
        print("events after the unknown platform: "
                + events.getEmitted().subList(before, events.getEmitted().size()));

        // SimaManager: the log goes to the stub server on loopback
        SNLogManager.updateDevLogServer("127.0.0.1", server.getPort());
        call(modules, "SimaManager", "initSima",
                "633_0", "sinaastro", "app_astro", "1512315010", "example_app_key", "example_uid", "example_did");
        call(modules, "SimaManager", "sendEvent", "custom", "click", SIMA_EVENT_KEY, "home", "rn", "633_0",
                JavaOnlyMap.of("page", "home", "count", 3, "vip", true, "none", null,
                        "detail", JavaOnlyMap.of("id", "42", "score", 4.5),
                        "tags", JavaOnlyArray.of("astro", 7, false)));
        call(modules, "SimaManager", "appEnterBackGround");
        call(modules, "SimaManager", "appEnterForeground");
        // Without realtimeevent (initSima leaves it off) the SDK sends its cached events on its
        // own timer, every 30 seconds.
        print("waiting up to 45 s for the SIMA SDK's timed send");
        StubCollectionServer.Request sima = null;
        for (int i = 0; i < 225 && sima == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            sima = server.await(r -> r.body.contains(SIMA_EVENT_KEY), 200);
        }
        print(sima != null ? "SIMA event reached the stub server: " + sima.body
                : "SIMA event did not reach the stub server");
        call(modules, "SimaManager", "getCHWM", promise("getCHWM"));
    }

    /** Calls a module's @ReactMethod by the names JavaScript uses. */
    private static void call(List<NativeModule> modules, String moduleName, String methodName, Object... args) {
        print("JS -> " + moduleName + "." + methodName + Arrays.toString(args));
        for (NativeModule module : modules) {
            if (!module.getName().equals(moduleName)) {
                continue;
            }
            for (Method method : module.getClass().getMethods()) {
                if (method.getName().equals(methodName) && method.isAnnotationPresent(ReactMethod.class)
                        && method.getParameterCount() == args.length) {
                    try {
                        method.invoke(module, args);
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    } catch (InvocationTargetException e) {
                        throw new IllegalStateException(moduleName + "." + methodName + " threw", e.getCause());
                    }
                    return;
                }
            }
        }
        throw new IllegalArgumentException("no @ReactMethod " + moduleName + "." + methodName);
    }

    private static Promise promise(final String call) {
        return new Promise() {
            @Override
            public void resolve(Object value) {
                print(call + " promise resolved: " + value);
            }

            @Override
            public void reject(String code, String message) {
                print(call + " promise rejected: " + code + " " + message);
            }

            @Override
            public void reject(String message) {
                print(call + " promise rejected: \"" + message + "\"");
            }

            @Override
            public String toString() {
                return "promise";
            }
        };
    }

    private static Callback callback(final String call) {
        return new Callback() {
            @Override
            public void invoke(Object... args) {
                String list = Arrays.toString(args);
                print(call + " callback(" + list.substring(1, list.length() - 1) + ")");
            }

            @Override
            public String toString() {
                return "callback";
            }
        };
    }

    private static void print(String line) {
        System.out.println("[RN example] " + line);
    }
}
