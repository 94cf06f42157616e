/*
 * Robolectric tests of the local log code against a stub collection server that runs for the whole
 * class. Each test starts once the launch row left by earlier work has been uploaded, and ends
 * with the server answering 200 again. Uploads are awaited by holding lm.Lock, starting the work
 * and waiting on the lock for up to 10 s, so a notify from the upload thread cannot slip in before
 * the wait begins. Checks then read the requests the server recorded, or the tables directly.
 */
package cn.com.galvevio.locallog;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import cn.com.galvevio.locallog.crash.CrashItem;
import cn.com.galvevio.locallog.crash.CrashManager;
import cn.com.galvevio.locallog.db.CrashTable;
import cn.com.galvevio.locallog.db.EventsTable;
import cn.com.galvevio.locallog.db.LaunchTable;
import cn.com.galvevio.locallog.db.TerminateTable;
import cn.com.galvevio.locallog.manager.LogEventsManager;
import cn.com.galvevio.locallog.manager.LogManager;
import cn.com.galvevio.locallog.manager.LogUtils;

import com.sina.simasdk.utils.SNPackageUtils;
import com.sina.sinaastro.AstroApplication;
import com.sina.sinaastro.start.StubCollectionServer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LocalLogTest {
    private static StubCollectionServer server;
    private LogManager lm;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new StubCollectionServer();
        server.useAsProxy();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /**
     * Polls for up to 10 s until the launch table is empty, so no test sees a launch row from app
     * start or from the previous test.
     */
    @Before
    public void waitForTheStartsUpload() throws Exception {
        lm = LogManager.getInstance();
        waitUntil(() -> launchRows() == 0);
    }

    @After
    public void serverUp() {
        // Runs after failing tests too, so a test that set 500 cannot leave the next test's
        // uploads failing.
        server.setStatus(200);
    }

    /** L2-L6, L9 (getHeader): event, closed activity, terminate and new launch go up in one upload. */
    @Test
    public void uploadCarriesTheSessionAndDeletesItsRowsAfter200() throws Exception {
        // The first argument is not the event id: the assertions below expect event_id "share",
        // with the attributes from=home and pos=2 taken from the pairs after it.
        assertTrue(LogEventsManager.addEvents("click", "share", "from", "home", "pos", "2"));
        lm.openActivity("MainActivity", false);
        assertTrue(lm.closeActivity("MainActivity") > 0);
        assertEquals(1, lm.terminate());
        // The lock is taken before launch, so the upload's notify, which needs the same monitor,
        // can only come once wait has released it.
        synchronized (lm.Lock) {
            assertTrue(lm.launch() > 0);
            lm.Lock.wait(10000);
        }
        // Picks the recorded request that carries the activity name, waiting up to 1 s.
        StubCollectionServer.Request upload = server.await(r -> r.body.contains("MainActivity"), 1000);
        JSONObject json = new JSONObject(upload.body);
        JSONObject body = json.getJSONObject("body");
        JSONObject event = body.getJSONArray("event").getJSONObject(0);
        assertEquals("share", event.getString("event_id"));
        assertEquals("home", event.getJSONObject("attributes").getString("from"));
        assertEquals("2", event.getJSONObject("attributes").getString("pos"));
        JSONObject terminate = body.getJSONArray("terminate").getJSONObject(0);
        assertEquals("MainActivity", terminate.getJSONArray("activities").getJSONObject(0).getString("name"));
        assertEquals(1, body.getJSONArray("launch").length());
        assertEquals(lm.getHeader().getString("device_id"), json.getJSONObject("header").getString("device_id"));
        assertNotNull(lm.getHeader().optString("device_id", null));

        ArrayList<String> sids = new ArrayList<>();
        // With an empty session id list, all three queries returning nothing means the rows of
        // every table were deleted after the 200.
        assertEquals(0, EventsTable.getEvents(sids).length() + TerminateTable.getTerminate(sids).length()
                + LaunchTable.getLaunch(sids, null).length());
    }

    /** An upload while the session is open leaves its closed activity for its terminate entry. */
    @Test
    public void openSessionsActivityWaitsForItsTerminate() throws Exception {
        // With 500 the launch upload fails, so this session's launch row is still there when the
        // activity below is closed.
        server.setStatus(500);
        synchronized (lm.Lock) {
            lm.launch(); // uploads at once; its row stays
            lm.Lock.wait(10000);
        }
        server.setStatus(200);
        lm.openActivity("X", false);
        lm.closeActivity("X");
        // This upload runs with 200 while the session is open: the launch row goes up and is
        // deleted, as the next line checks.
        upload();
        assertEquals(0, launchRows());
        lm.terminate();
        upload();
        JSONObject body = new JSONObject(server.await(r -> r.body.contains("\"X\""), 1000).body).getJSONObject("body");
        JSONObject terminate = body.getJSONArray("terminate").getJSONObject(0);
        assertEquals("X", terminate.getJSONArray("activities").getJSONObject(0).getString("name"));
        // The second upload's launch list must not hold this session, whose launch row already
        // went up in the first upload.
        assertFalse(body.getJSONArray("launch").toString().contains(terminate.getString("session_id")));
        // After the terminate upload, no activity row of that session is left.
        assertEquals(0, DatabaseUtils.queryNumEntries(LogManager.getDatabaseHelper().getDatabase(),
                "activities", "session_id=?", new String[]{terminate.getString("session_id")}));
    }

    /**
     * The same lock-then-wait pattern the tests use; returns after the notify or after 10 s.
     */
    private void upload() throws InterruptedException {
        synchronized (lm.Lock) {
            lm.uploadLogData();
            lm.Lock.wait(10000);
        }
    }

    @Test
    public void rowsStayWhenTheServerFails() throws Exception {
        server.setStatus(500);
        LogEventsManager.addEvents("kept");
        upload();
        // The failed request still reaches the server, yet the event row stays for a later try.
        assertNotNull(server.await(r -> r.body.contains("kept"), 1000));
        assertTrue(EventsTable.getEvents(new ArrayList<String>()).toString().contains("kept"));
    }

    /** L4: past ten entries the log goes up by itself, in one upload while that one is out. */
    @Test
    public void manyEventsStartAnUploadByThemselves() throws Exception {
        lm.terminate(); // counts the entries from zero
        for (int i = 0; i < 15; i++) {
            LogEventsManager.addEvents("auto");
        }
        assertNotNull(server.await(r -> r.body.contains("\"event_id\":\"auto\""), 10000));
        // Gives a second upload half a second to show up; the count below covers every recorded
        // request, so one more request carrying these events would make it 2.
        Thread.sleep(500);
        assertEquals(1, server.getRequests().stream().filter(r -> r.body.contains("\"event_id\":\"auto\"")).count());
    }

    @Test
    public void eventWithoutIdIsNotStored() {
        int before = EventsTable.getEvents(new ArrayList<String>()).length();
        // An empty event id and a null argument both return false; the count check shows that
        // neither stored a row.
        assertFalse(LogEventsManager.addEvents("click", ""));
        assertFalse(LogEventsManager.addEvents(null));
        assertEquals(before, EventsTable.getEvents(new ArrayList<String>()).length());
    }

    /** L8: the crash goes up after the next log upload and its rows are cleared. */
    @Test
    public void crashIsUploadedAfterTheNextLogUpload() throws Exception {
        CrashManager crashManager = new CrashManager();
        assertTrue(crashManager.writeCrashInfo2DB(new CrashItem("java.lang.IllegalStateException: boom")));
        crashManager.uploadCrashInfo2Server();
        StubCollectionServer.Request crash = null;
        // the crash upload waits for a log upload's notify, which it misses if it waits too late
        for (int i = 0; i < 10 && crash == null; i++) {
            lm.uploadLogData();
            crash = server.await(r -> r.url.equals("https://beacon.example/minfo"), 1000);
        }
        JSONObject json = new JSONObject(crash.body);
        assertEquals("java.lang.IllegalStateException: boom",
                json.getJSONObject("body").getJSONArray("crash").getJSONObject(0).getString("report"));
        assertEquals("1.0.0", json.getJSONObject("header").getString("sdk_version"));
        // The crash rows are cleared after the upload, so the table is polled until it is empty.
        waitUntil(() -> CrashTable.getCrash().length() == 0);
    }

    /** L7 */
    @Test
    public void screenOffTimeIsLeftOutOfTheSession() throws Exception {
        // The session is set to have started a minute ago, then the screen is off for at least 50
        // ms; the launch time must move forward by at least that, which leaves the off time out of
        // the session length.
        long launch = System.currentTimeMillis() - 60000;
        lm.setLaunchDatetime(launch);
        lm.screenOff();
        Thread.sleep(50);
        lm.screenOn();
        assertTrue(lm.getLaunchDatetime() >= launch + 50);
    }

    /** L10: the device id is this device's, kept in the shared preferences. */
    @Test
    public void deviceIdIsKeptThroughDeviceInfoConfig() {
        String deviceId = LogUtils.getInstance(AstroApplication.getContext()).getDeviceId();
        // The id must match both the application's statistics id and DeviceInfoConfig's, and
        // differ from the fixed value below.
        assertEquals(AstroApplication.getStatisticsDeviceId(), deviceId);
        assertNotEquals("0cf2bb316cbed230e3c9cb0626180377c335bd10", deviceId);
        assertEquals(deviceId, DeviceInfoConfig.getDeviceId());
    }

    /** L9: in front only with the app's process in the foreground and its activity on top. */
    @Test
    public void foregroundNeedsTheAppsActivityOnTop() {
        Context context = SNPackageUtils.getContext();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.RunningAppProcessInfo process =
                new ActivityManager.RunningAppProcessInfo(context.getPackageName(), 1, null);
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        // The shadow reports one process with the app's package at foreground importance, and one
        // task whose top activity belongs to the app.
        shadowOf(am).setProcesses(Collections.singletonList(process));
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(context, "com.sina.sinaastro.MainActivity");
        shadowOf(am).setTasks(Collections.singletonList(task));
        assertTrue(lm.isAppOnForeground());
        // Same process, but the top activity now comes from another package, so the check must
        // fail.
        task.topActivity = new ComponentName("com.other", "com.other.MainActivity");
        assertFalse(lm.isAppOnForeground());
    }

    /** L1: the upgrade steps create the tables again over the existing ones. */
    @Test
    public void upgradeKeepsTheTables() {
        SQLiteDatabase db = LogManager.getDatabaseHelper().getDatabase();
        // Runs the 4 to 5 upgrade on the live database; an insert into the crash table afterwards
        // shows the table is usable, and the delete leaves it empty for the crash test.
        LogManager.getDatabaseHelper().onUpgrade(db, 4, 5);
        assertTrue(CrashTable.insert("sid", "2026-12-17", "10:00:00", "report") > 0);
        CrashTable.delete();
    }

    private static int launchRows() {
        JSONArray launch = LaunchTable.getLaunch(new ArrayList<String>(), null);
        return launch.length();
    }

    /**
     * Polls every 20 ms and fails after 10 s; an exception thrown by the condition ends the test.
     */
    private static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }
}
