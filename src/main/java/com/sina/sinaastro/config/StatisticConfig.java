/*
 * Supplies the fixed statistic codes and two derived ones: a from code built from the app version,
 * and a channel id read from the installed APK. getCHWM scans the APK's zip entries for a
 * META-INF/channel_ marker and caches the result in a static field. It falls back to "633_0" when
 * no marker is found and reports the channel to Answers.
 */
package com.sina.sinaastro.config;

import android.content.pm.ApplicationInfo;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.sina.sinaastro.AstroApplication;

import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class StatisticConfig {
    public static final String WM = "XZ002";
    public static final String ENTRY = "app_astro";

    public static String getFrom() {
        // Removes the dots from the version and places it between "15" and "15010", e.g. "2.3.1"
        // gives "1523115010". This requires mAppVersion to be set already.
        return String.format("15%1$s15010", AstroApplication.mAppVersion.replaceAll("\\.", ""));
    }

    private static String channel = null;
    private static final String DEFAULT_CHWM = "633_0";

    public static String getCHWM() {

        // Once computed, the value is returned without reopening the APK, even when it is only the
        // default.
        if (channel != null) {
            return channel;
        }

        ApplicationInfo appinfo = AstroApplication.getContext().getApplicationInfo();
        String sourceDir = appinfo.sourceDir;

        ZipFile zipfile = null;
        try {
            zipfile = new ZipFile(sourceDir);
            Enumeration<?> entries = zipfile.entries();

            while (entries.hasMoreElements()) {
                ZipEntry entry = ((ZipEntry) entries.nextElement());
                String entryName = entry.getName();
                // The first entry whose name contains the marker wins, and its remaining text
                // becomes the channel, e.g. "META-INF/channel_ab12" gives "ab12".
                if (entryName.contains("META-INF/channel_")) {
                    channel = entryName.replace("META-INF/channel_", "");
                    break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (zipfile != null) {
                try {
                    zipfile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // Covers both a missing marker and an entry named exactly after the marker, which leaves
        // an empty string.
        if (channel == null || channel.length() <= 0) {
            channel = DEFAULT_CHWM;
        }

        // This event is sent only by the call that computes the channel, since later calls return
        // the cached value earlier. Exceptions are ignored so that reporting cannot change the
        // returned channel.
        try {
            Answers.getInstance().logCustom(new CustomEvent("channelEvent")
                    .putCustomAttribute("id", channel));
        } catch (Exception e) {
        }

        return channel;
    }

}
