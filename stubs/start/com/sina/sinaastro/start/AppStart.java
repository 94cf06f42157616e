package com.sina.sinaastro.start;

import android.os.Looper;

import com.sina.sinaastro.AstroApplication;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start (README): Robolectric, standing in for Android, creates AstroApplication from the
 * manifest and calls onCreate, while the stub collection server listens on loopback and the
 * JVM's HTTP is pointed at it. Prints what the app sent as the server saw it, then runs React
 * Native's part. Run by `mvn -B test -Dtest=AppStart`; plain `mvn test` does not match it.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    private static StubCollectionServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // Runs before Robolectric creates the application, so its first requests reach the server.
        server = new StubCollectionServer();
        server.useAsProxy();
    }

    @Test
    public void start() throws Exception {
        System.out.println("== AstroApplication started: version " + AstroApplication.mAppVersion
                + ", device id " + AstroApplication.getStatisticsDeviceId());
        StubCollectionServer.Request upload = server.await(r -> r.url.endsWith("/mstat"), 10000);
        StubCollectionServer.Request dau = server.await(r -> r.url.contains("client_dau"), 10000);
        System.out.println("== the launch's upload of the local log, as the server saw it:\n"
                + (upload == null ? "(none)" : upload));
        System.out.println("== the daily-active report, as the server saw it:\n"
                + (dau == null ? "(none)" : dau));
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("== React Native's part");
        ReactNativeExample.run(AstroApplication.getContext(), server);
        server.stop();
    }
}
