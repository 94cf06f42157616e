/*
 * Builds the app's native modules through AstroReactPackage on a fresh ReactApplicationContext
 * with a resumed activity, then calls them as JavaScript would. Promise outcomes are written as
 * text into the shared results list, so a test compares every settlement in call order, and
 * callback arguments are caught in one-slot arrays. Tests that change static state (SinaPay's paid
 * answer, the SDK's upload period, the cached channels, the APK path) put it back in finally,
 * because later tests in the same process read it.
 */
package com.sina.sinaastro;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;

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
import com.sina.reactumeng.wxapi.WXEntryActivity;
import com.sina.rn.sima.SimaModule;
import com.sina.simasdk.SNLogManager;
import com.sina.sinaastro.config.StatisticConfig;
import com.sina.sinaastro.start.StubCollectionServer;

import org.json.JSONArray;
import org.json.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The four bridge modules as the app's package creates them, called as JavaScript would. */
@RunWith(RobolectricTestRunner.class)
public class BridgeModulesTest {
    private ReactApplicationContext context;
    private List<NativeModule> modules;
    /**
     * Each entry is "resolve <value>", "reject <code>" or "reject '<message>'", one per
     * settlement; JUnit gives each test a new instance, so the list starts empty.
     */
    private final List<String> results = new ArrayList<>();

    @Before
    public void setUp() {
        context = new ReactApplicationContext(RuntimeEnvironment.getApplication());
        // Resuming a built activity gives the context a foreground activity, so getCurrentActivity
        // is not null for the modules.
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
        // The placeholder value from the manifest resolves, and an unknown key rejects with code
        // 01002, in that order.
        assertEquals(Arrays.asList("resolve YOUR_UMENG_APPKEY", "reject 01002"), results);
    }

    @Test
    public void payWithOrderAnswersUnpaidErrorFirst() {
        // A one-slot holder lets the anonymous callback hand its arguments out of the call.
        final Object[][] got = new Object[1][];
        SinaPayModule pay = module("RCTSinaPay");
        pay.payWithOrder(JavaOnlyMap.of("orderId", "1", "amount", "6.00"), new Callback() {
            public void invoke(Object... args) { got[0] = args; }
        });
        // The callback gets the error first and the result second; unpaid fills only the first
        // slot. resCode is read as a double because bridge maps hold numbers.
        assertEquals(2, got[0].length);
        ReadableMap result = (ReadableMap) got[0][0];
        assertEquals(SinaPay.UNPAID_CODE, (int) result.getDouble("resCode"));
        assertEquals(SinaPay.UNPAID_MSG, result.getString("resMsg"));
        assertNull(got[0][1]);
    }

    @Test
    public void payWithOrderPaidComesSecond() {
        final Object[][] got = new Object[1][];
        // The paid answer is static on SinaPay, so finally resets it even if the call throws.
        SinaPay.answerPaidInTest(true);
        try {
            ((SinaPayModule) module("RCTSinaPay")).payWithOrder(JavaOnlyMap.of("orderId", "1"), new Callback() {
                public void invoke(Object... args) { got[0] = args; }
            });
        } finally {
            SinaPay.answerPaidInTest(false);
        }
        // The paid case swaps the slots: a null error and a result whose code 0 comes from the
        // stub's onSuccess.
        assertNull(got[0][0]);
        assertEquals(0, (int) ((ReadableMap) got[0][1]).getDouble("resCode"));
    }

    @Test
    public void shareToKnownPlatformEmitsShareFailAndUnknownNothing() {
        ShareModule share = module("UmengShare");
        // The Weibo platform emits exactly one ShareFail event, and the unknown platform emits
        // nothing; getEmitted returns a copy, oldest first.
        share.shareWithContentToPlatform("c", "t", "u", "i.png", "SharePlatWeibo");
        share.shareWithContentToPlatform("c", "t", "u", "i.png", "SharePlatNone");
        List<DeviceEventManagerModule.RCTDeviceEventEmitter.Event> events =
                context.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).getEmitted();
        assertEquals(1, events.size());
        assertEquals("ShareFail", events.get(0).name);
    }

    @Test
    public void simaConvertsAttributesAndRejectsMissingChannel() {
        // Numbers come back as Double (3 gives 3.0, 1 gives 1.0), a null value keeps its key, a
        // nested map becomes a Map, and an empty array becomes an empty list.
        HashMap<String, Object> map = SimaModule.toHashMap(JavaOnlyMap.of("n", 3, "none", null,
                "in", JavaOnlyMap.of("ok", true), "list", JavaOnlyArray.of("a", 1, JavaOnlyArray.of())));
        assertEquals(3.0, map.get("n"));
        assertTrue(map.containsKey("none") && map.get("none") == null);
        assertEquals(Collections.singletonMap("ok", true), map.get("in"));
        assertEquals(Arrays.asList("a", 1.0, new ArrayList<>()), map.get("list"));
        ((SimaModule) module("SimaManager")).getCHWM(promise());
        assertEquals(Arrays.asList("reject ''"), results);
    }

    /** initSima leaves realtimeevent off, so the event goes up on the SDK's timer. */
    @Test
    public void simaEventReachesTheLogServerWithConvertedAttributes() throws Exception {
        // This test uses its own server, not the proxy, and points the SDK's dev log server at its
        // port.
        StubCollectionServer server = new StubCollectionServer();
        SimaModule sima = module("SimaManager");
        try {
            SNLogManager.updateDevLogServer("127.0.0.1", server.getPort());
            sima.initSima("633_0", "sinaastro", "app_astro", "1512315010", "key", "uid", "did");
            SNLogManager.updateRealtimeevent(false); // as initSima sets it, should another test have set the SDK up first
            // The upload period is shortened so that the timer fires within the polling loop
            // below; finally restores it to 30.
            SNLogManager.updateStepTimeLong(1);
            sima.sendEvent("custom", "click", "ev_bridge", "ref", "home", "feed",
                    JavaOnlyMap.of("n", 3, "in", JavaOnlyMap.of("ok", true)));
            sima.sendEvent("custom", "click", "ev_bridge_bare", "ref", "home", "feed", null); // JS left them out
            // At most 50 rounds, each waiting up to 200 ms and then idling the main looper so that
            // posted SDK work runs. The loop stops once the later, bare event has arrived.
            for (int i = 0; i < 50 && server.await(r -> r.body.contains("\"ev_bridge_bare\""), 200) == null; i++) {
                shadowOf(Looper.getMainLooper()).idle();
            }
            // A zero timeout only checks what has already arrived; the attributed event was sent
            // first, so it is expected by now.
            StubCollectionServer.Request request = server.await(r -> r.body.contains("\"ev_bridge\""), 0);
            JSONArray events = new JSONObject(request.body).getJSONArray("events");
            JSONObject attribute = null;
            for (int i = 0; i < events.length(); i++) {
                if ("ev_bridge".equals(events.getJSONObject(i).getString("key"))) {
                    attribute = events.getJSONObject(i).getJSONObject("attribute");
                }
            }
            // n was sent as the integer 3 and arrives as 3.0 after the conversion.
            assertEquals(3.0, attribute.getDouble("n"), 0);
            assertTrue(attribute.getJSONObject("in").getBoolean("ok"));
        } finally {
            SNLogManager.updateStepTimeLong(30);
            server.stop();
        }
    }

    /** An empty META-INF/channel_<name> entry in the APK names the channel, for the app and for JS. */
    @Test
    public void channelEntryInTheApkNamesTheChannel() throws Exception {
        // Copies every entry of target/resources.ap_ into a temporary APK, then adds an empty
        // META-INF/channel_store_7 entry; only the entry's name carries the channel.
        File apk = File.createTempFile("channel", ".apk");
        try (ZipFile in = new ZipFile("target/resources.ap_");
             ZipOutputStream out = new ZipOutputStream(new FileOutputStream(apk))) {
            for (ZipEntry entry : Collections.list(in.entries())) {
                out.putNextEntry(new ZipEntry(entry.getName()));
                in.getInputStream(entry).transferTo(out);
            }
            out.putNextEntry(new ZipEntry("META-INF/channel_store_7"));
        }
        ApplicationInfo info = context.getApplicationInfo();
        String sourceDir = info.sourceDir;
        // The channel is read from the APK at sourceDir, so it is pointed at the copy and restored
        // in finally.
        info.sourceDir = apk.getPath();
        forgetChannels(); // the app's start cached the default
        try {
            // The channel is the entry name after "channel_": channel_store_7 gives store_7.
            assertEquals("store_7", StatisticConfig.getCHWM());
            ((SimaModule) module("SimaManager")).getCHWM(promise());
            assertEquals(Arrays.asList("resolve store_7"), results);
        } finally {
            info.sourceDir = sourceDir;
            forgetChannels();
            apk.delete();
        }
    }

    /**
     * Clears the private static channel field of both classes through reflection, so the next read
     * scans the APK again; a renamed field fails with NoSuchFieldException.
     */
    private static void forgetChannels() throws Exception {
        for (Class<?> type : new Class<?>[]{StatisticConfig.class, SimaModule.class}) {
            Field channel = type.getDeclaredField("channel");
            channel.setAccessible(true);
            channel.set(null, null);
        }
    }

    /** WeChat answers <package>.wxapi.WXEntryActivity; the manifest leads that name to the share module's. */
    @Test
    public void weChatCallbackNameResolvesToTheShareActivity() {
        // An explicit component under the app's package is resolved from the manifest;
        // targetActivity is set only when that name is an activity alias.
        Intent intent = new Intent().setClassName(context, context.getPackageName() + ".wxapi.WXEntryActivity");
        ResolveInfo resolved = context.getPackageManager().resolveActivity(intent, 0);
        assertEquals(WXEntryActivity.class.getName(), resolved.activityInfo.targetActivity);
    }
}
