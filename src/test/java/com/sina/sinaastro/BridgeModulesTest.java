package com.sina.sinaastro;

import android.app.Activity;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.sina.alipay.SinaPay;
import com.sina.nativeconf.NativeConfModule;
import com.sina.reactnative.pay.SinaPayModule;
import com.sina.reactumeng.ShareModule;
import com.sina.rn.sima.SimaModule;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The four bridge modules as the app's package creates them, called as JavaScript would. */
@RunWith(RobolectricTestRunner.class)
public class BridgeModulesTest {
    private ReactApplicationContext context;
    private List<NativeModule> modules;
    private final List<String> results = new ArrayList<>();

    @Before
    public void setUp() {
        context = new ReactApplicationContext(RuntimeEnvironment.getApplication());
        context.onHostResume(Robolectric.buildActivity(Activity.class).setup().get());
        modules = new AstroReactPackage().createNativeModules(context);
    }

    @SuppressWarnings("unchecked")
    private <T> T module(String name) {
        for (NativeModule module : modules) {
            if (module.getName().equals(name)) {
                return (T) module;
            }
        }
        throw new AssertionError("no module " + name);
    }

    private Promise promise() {
        return new Promise() {
            public void resolve(Object value) { results.add("resolve " + value); }
            public void reject(String code, String message) { results.add("reject " + code); }
            public void reject(String message) { results.add("reject '" + message + "'"); }
        };
    }

    @Test
    public void nativeConfResolvesManifestValueElseRejects01002() {
        NativeConfModule conf = module("NativeConf");
        conf.getNativeConf("UMENG_APPKEY", promise());
        conf.getNativeConf("NO_SUCH_KEY", promise());
        assertEquals(Arrays.asList("resolve YOUR_UMENG_APPKEY", "reject 01002"), results);
    }

    @Test
    public void payWithOrderAnswersUnpaidErrorFirst() {
        final Object[][] got = new Object[1][];
        SinaPayModule pay = module("RCTSinaPay");
        pay.payWithOrder(JavaOnlyMap.of("orderId", "1", "amount", "6.00"), new Callback() {
            public void invoke(Object... args) { got[0] = args; }
        });
        assertEquals(2, got[0].length);
        ReadableMap result = (ReadableMap) got[0][0];
        assertEquals(SinaPay.UNPAID_CODE, (int) result.getDouble("resCode"));
        assertEquals(SinaPay.UNPAID_MSG, result.getString("resMsg"));
        assertNull(got[0][1]);
    }

    @Test
    public void payWithOrderPaidComesSecond() {
        final Object[][] got = new Object[1][];
        SinaPay.answerPaidInTest(true);
        try {
            ((SinaPayModule) module("RCTSinaPay")).payWithOrder(JavaOnlyMap.of("orderId", "1"), new Callback() {
                public void invoke(Object... args) { got[0] = args; }
            });
        } finally {
            SinaPay.answerPaidInTest(false);
        }
        assertNull(got[0][0]);
        assertEquals(0, (int) ((ReadableMap) got[0][1]).getDouble("resCode"));
    }

    @Test
    public void shareToKnownPlatformEmitsShareFailAndUnknownNothing() {
        ShareModule share = module("UmengShare");
        share.shareWithContentToPlatform("c", "t", "u", "i.png", "SharePlatWeibo");
        share.shareWithContentToPlatform("c", "t", "u", "i.png", "SharePlatNone");
        List<DeviceEventManagerModule.RCTDeviceEventEmitter.Event> events =
                context.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).getEmitted();
        assertEquals(1, events.size());
        assertEquals("ShareFail", events.get(0).name);
    }

    @Test
    public void simaConvertsAttributesAndRejectsMissingChannel() {
        HashMap<String, Object> map = SimaModule.toHashMap(JavaOnlyMap.of("n", 3, "none", null,
                "in", JavaOnlyMap.of("ok", true), "list", JavaOnlyArray.of("a", 1, JavaOnlyArray.of())));
        assertEquals(3.0, map.get("n"));
        assertTrue(map.containsKey("none") && map.get("none") == null);
        assertEquals(Collections.singletonMap("ok", true), map.get("in"));
        assertEquals(Arrays.asList("a", 1.0, new ArrayList<>()), map.get("list"));
        ((SimaModule) module("SimaManager")).getCHWM(promise());
        assertEquals(Arrays.asList("reject ''"), results);
    }
}
