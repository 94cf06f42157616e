/*
 * End-to-end tests of the SIMA path: events sent through the SDK pass through the instant table
 * and the upload task to a stub server on the local host. The tests read the events back out of
 * the recorded request bodies by their key field. Before each test, initWithParams runs again
 * against the stub's port; after each test, the code waits with status 200 for the instant table
 * to drain. idleUntil also runs the main looper on each poll, so AsyncTask results and main-thread
 * callbacks happen while a test waits.
 */
package com.sina.simasdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.sina.sinaastro.start.StubCollectionServer;
import com.sina.simasdk.cache.db.DBHelper;
import com.sina.simasdk.cache.db.table.InstantTable;
import com.sina.simasdk.cache.manager.InstantCacheManager;
import com.sina.simasdk.core.SNLogGlobalPrams;
import com.sina.simasdk.core.SNLogManagerCore;
import com.sina.simasdk.event.SIMABaseEvent;
import com.sina.simasdk.event.SIMACommonEvent;
import com.sina.simasdk.event.SNBaseEvent;
import com.sina.simasdk.sima.SIMAUploadTask;
import com.sina.simasdk.utils.SNEventUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

/**
 * The SDK is set up once a JVM (its singletons stay), so every test shares one stub server and
 * the SDK's session; each test ends with the instant table empty.
 */
@RunWith(RobolectricTestRunner.class)
public class SIMALogTest {

    private static StubCollectionServer server;
    /**
     * True when no DBHelper existed before this class, that is, when this class's init is the
     * first setup in the JVM; tests whose expectations depend on the first session or the first
     * config branch on it.
     */
    private static boolean firstInit;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new StubCollectionServer();
        firstInit = DBHelper.getInstance() == null;
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void init() {
        server.setStatus(200);
        // Pointed at the stub before init, so every upload in the test goes to this class's
        // server.
        SNLogManager.updateDevLogServer("127.0.0.1", server.getPort());
        // initWithParams must return true even when an earlier test has already set the SDK up.
        assertTrue(SNLogManager.initWithParams(RuntimeEnvironment.getApplication(), new SIMAConfig()
                .setChwm("chwm_test").setPk("pk_test").setUid("uid_test").setRealtimeevent(true)));
        // in case an earlier test class set the SDK up
        SNLogManager.updateRealtimeevent(true);
        SNLogManager.setUid("uid_test");
    }

    @After
    public void drain() throws Exception {
        server.setStatus(200);
        // Rows a test left behind after failed uploads are sent again, or dropped, before the next
        // test starts.
        idleUntil(() -> InstantTable.getInstance().getCount() == 0);
    }

    @Test
    public void initSendsSessionStart() throws Exception {
        if (!firstInit) {
            // set up before this class, so its first session start went elsewhere: start another
            SNLogManager.onApplicationEnterBackground();
            SNLogManager.onApplicationEnterForeground();
        }
        idleUntil(() -> !received("_SessionStart").isEmpty());
        JSONObject event = received("_SessionStart").get(0);
        assertEquals("sys", event.getString("type"));
        assertEquals("sys", event.getString("method"));
        // the random device id of setup is kept under the app's files, not in "null/"
        assertTrue(new File(SNLogGlobalPrams.bipFolder, "fake_did").exists());
    }

    @Test
    public void customEventsReachServerWithConfigParams() throws Exception {
        new SIMACommonEvent("ev_one", "custom").setCustomAttribute("color", "red").sendtoAll();
        SIMACommonEvent two = new SIMACommonEvent("ev_two", "custom");
        ((SIMACommonEvent) two.setEventMethod("click").setEventSrc("home")).setEventChannel("feed");
        HashMap<String, Object> attributes = new HashMap<>();
        // 2.0 rather than an integer, so the value comes back as a double and compares with a
        // delta of 0.
        attributes.put("n", 2.0);
        two.setCustomAttributes(attributes);
        two.sendtoAll();

        idleUntil(() -> !received("ev_one").isEmpty() && !received("ev_two").isEmpty());
        assertEquals("red", received("ev_one").get(0).getJSONObject("attribute").getString("color"));
        JSONObject eventTwo = received("ev_two").get(0);
        assertEquals("click", eventTwo.getString("method"));
        assertEquals("feed", eventTwo.getString("channel"));
        assertEquals(2.0, eventTwo.getJSONObject("attribute").getDouble("n"), 0);
        assertEquals("uid_test", eventTwo.getString("uid"));
        JSONObject header = new JSONObject(bodyWith("ev_two")).getJSONObject("header");
        // If the SDK was set up before this class, the header carries that setup's chwm and pk, so
        // the expected values come from the global params.
        assertEquals(firstInit ? "chwm_test" : SNLogGlobalPrams.getInstance().chwm, header.getString("chwm"));
        assertEquals(firstInit ? "pk_test" : SNLogGlobalPrams.getInstance().bip_pk, header.getString("pk"));
        assertEquals("uid_test", header.getString("uid"));
    }

    @Test
    public void failedRowsStayAndAreDroppedAfterThreeTries() throws Exception {
        server.setStatus(500);
        new SIMACommonEvent("ev_fail", "custom").sendtoAll();
        // Each failed try leaves the row in place with its ext set to the number of tries so far.
        // After try 1, ext is "1" and send retries; after try 2, ext is "2"; after the third
        // failed try, the row is removed.
        for (int tries = 1; tries <= 3; tries++) {
            final int sent = tries;
            idleUntil(() -> received("ev_fail").size() == sent);
            if (tries < 3) {
                final String ext = String.valueOf(tries);
                idleUntil(() -> row("ev_fail") != null && ext.equals(row("ev_fail").getExt()));
                InstantCacheManager.send();
            }
        }
        idleUntil(() -> row("ev_fail") == null);
    }

    @Test
    public void pausingLastActivityEndsSessionAndResumeStartsNewOne() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SNLogManager.onActivityResumed(activity);
        final String first = SNLogGlobalPrams.getInstance().sessionId;
        SNLogManager.onActivityPaused(activity);
        // Moves the main looper's clock 600 ms ahead, so work posted on it with a delay of up to
        // that much runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        idleUntil(() -> sessionIds("_SessionEnd").contains(first));

        SNLogManager.onActivityResumed(activity);
        final String second = SNLogGlobalPrams.getInstance().sessionId;
        // Resuming after the session ended must give a new session id.
        assertNotEquals(first, second);
        idleUntil(() -> sessionIds("_SessionStart").contains(second));
    }

    /**
     * After the core's stop, initWithParams sets the SDK up again and starts a new session; an
     * event saved while no logger was there goes up then.
     */
    @Test
    public void initAfterStopStartsANewSession() throws Exception {
        final String before = SNLogGlobalPrams.getInstance().sessionId;
        // Stops the core directly, so no logger is there while the event below is sent.
        SNLogManagerCore.getInstance().stop();
        new SIMACommonEvent("ev_while_stopped", "custom").sendtoAll();
        Thread.sleep(300); // its batch is tried with no logger
        // Calls this class's @Before method directly to set the SDK up again.
        init();
        final String after = SNLogGlobalPrams.getInstance().sessionId;
        assertNotEquals(before, after);
        idleUntil(() -> sessionIds("_SessionStart").contains(after) && !received("ev_while_stopped").isEmpty());
    }

    /** A file upload that the thread pool turns down goes up in a new task. */
    @Test
    public void uploadRejectedByThePoolGoesUpInANewTask() throws Exception {
        final AtomicBoolean rejected = new AtomicBoolean();
        // The first execute on the AsyncTask executor throws RejectedExecutionException, and every
        // later one runs on a new thread; the finally restores the default executor for the other
        // tests.
        ShadowPausedAsyncTask.overrideExecutor(command -> {
            if (rejected.compareAndSet(false, true)) throw new RejectedExecutionException();
            new Thread(command).start();
        });
        try {
            // Sent to one logger by its name instead of through sendtoAll.
            SNLogManagerCore.getInstance().sendto("SIMALogger", new SIMACommonEvent("ev_rejected", "custom"));
            idleUntil(() -> !received("ev_rejected").isEmpty());
        } finally {
            ShadowPausedAsyncTask.overrideExecutor(null);
        }
    }

    @Test
    public void appListEventSendsClM9() throws Exception {
        SNLogManager.sendAppListEvent();
        idleUntil(() -> !received("CL_M_9").isEmpty());
        JSONObject attribute = received("CL_M_9").get(0).getJSONObject("attribute");
        // Only the presence of the three attributes is checked, not their contents.
        assertTrue(attribute.has("pl") && attribute.has("al") && attribute.has("rl"));
    }

    @Test
    public void addedLoggerReceivesSameEvents() throws Exception {
        // Synchronized because send runs on the SDK's sender thread while the test reads the list.
        final List<String> seen = Collections.synchronizedList(new ArrayList<String>());
        // the sender thread loops over the loggers while a batch goes out: add this one when all
        // that was sent before has arrived and left the table
        new SIMACommonEvent("ev_before_logger", "custom").sendtoAll();
        idleUntil(() -> !received("ev_before_logger").isEmpty() && InstantTable.getInstance().getCount() == 0);
        // The three send overloads all end in the single-event send, which records the event's
        // JSON; the listener is never called.
        SNLogManager.addLogger(new ISNLogger() {
            public void init() {
            }

            public String getName() {
                return "test";
            }

            public void send(SNBaseEvent event) {
                seen.add(SNEventUtils.toJson(event));
            }

            public void send(List<SNBaseEvent> eventList) {
                for (SNBaseEvent event : eventList) send(event);
            }

            public void send(List<SNBaseEvent> eventList, SIMAUploadTask.OnSIMAUploadListener listener) {
                send(eventList);
            }

            public void onSessionChange(boolean inSession) {
            }
        });
        new SIMACommonEvent("ev_logger", "custom").sendtoAll();
        idleUntil(() -> !received("ev_logger").isEmpty());
        // The added logger saw the event under the same key the server got.
        assertTrue(seen.toString().contains("\"key\":\"ev_logger\""));
    }

    /**
     * Fails after 10 s; each round runs everything due on the main looper before sleeping 20 ms.
     */
    private static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** The events with this key in every request the server got, in order. */
    private static List<JSONObject> received(String key) {
        List<JSONObject> events = new ArrayList<>();
        for (StubCollectionServer.Request request : server.getRequests()) {
            try {
                // A body that does not parse, or has no events array, is not an event upload and
                // is skipped by the catch.
                JSONArray array = new JSONObject(request.body).getJSONArray("events");
                for (int i = 0; i < array.length(); i++) {
                    if (key.equals(array.getJSONObject(i).optString("key"))) {
                        events.add(array.getJSONObject(i));
                    }
                }
            } catch (Exception e) {
                // not an event upload
            }
        }
        return events;
    }

    private static String bodyWith(String key) {
        for (StubCollectionServer.Request request : server.getRequests()) {
            // Matches the exact JSON text, so it relies on there being no spaces around the colon;
            // returns the first such request body, or null.
            if (request.body.contains("\"key\":\"" + key + "\"")) return request.body;
        }
        return null;
    }

    private static List<String> sessionIds(String key) {
        List<String> ids = new ArrayList<>();
        for (JSONObject event : received(key)) {
            // optString gives an empty string for an event without a session_id.
            ids.add(event.optString("session_id"));
        }
        return ids;
    }

    private static SIMABaseEvent row(String key) {
        for (SNBaseEvent event : InstantTable.getInstance().get()) {
            // Returns the first instant table row whose JSON holds the key, cast to SIMABaseEvent
            // so getExt can be read.
            if (SNEventUtils.toJson(event).contains("\"key\":\"" + key + "\"")) return (SIMABaseEvent) event;
        }
        return null;
    }
}
