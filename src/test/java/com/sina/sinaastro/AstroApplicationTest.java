/*
 * Checks the application's start under Robolectric, against a stub collection server that is
 * started once for the whole class and stopped after it. The test reads the statistics device id,
 * then waits for two requests the start sends: the log upload, whose JSON header and launch list
 * are checked, and the daily-active GET, whose full URL is compared.
 */
package com.sina.sinaastro;

import com.sina.crossplt.CpltUtil;
import com.sina.sinaastro.start.StubCollectionServer;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AstroApplicationTest {
    private static StubCollectionServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new StubCollectionServer();
        // Requests the start sends to the stats and portal hosts are expected to reach this one
        // stub, which is why the test can await both by URL.
        server.useAsProxy();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** A1, A2: the start uploads the local log and reports the daily active device. */
    @Test
    public void startUploadsTheLaunchAndReportsDailyActive() throws Exception {
        String deviceId = AstroApplication.getStatisticsDeviceId();
        // The CpltUtil stub makes the device id on the first ask and returns the same one for the
        // rest of the process, so the app and this line must agree.
        assertEquals(CpltUtil.invoke("/var/get", "deviceid"), deviceId);
        // Up to 10000 ms are allowed for a request whose URL matches; a null result fails the next
        // assertion.
        StubCollectionServer.Request upload = server.await(r -> r.url.equals("https://stats.example/mstat"), 10000);
        assertNotNull(upload);
        JSONObject log = new JSONObject(upload.body);
        assertEquals("1512315010", log.getJSONObject("header").getString("from"));
        assertEquals("633_0", log.getJSONObject("header").getString("chwm"));
        assertTrue(log.getJSONObject("body").getJSONArray("launch").length() > 0);

        StubCollectionServer.Request dau = server.await(r -> r.url.contains("client_dau"), 10000);
        assertNotNull(dau);
        assertEquals("GET", dau.method);
        // The exact URL is expected, with the device id as uid and ssouid fixed at 0.
        assertEquals("http://api.portal.example/util/client_dau.json?uid=" + deviceId
                + "&wm=XZ002&from=1512315010&chwm=633_0&ssouid=0", dau.url);
    }
}
