package com.sina.simasdk.sima;

import com.sina.simasdk.core.SNLogGlobalPrams;
import com.sina.simasdk.event.SIMABaseEvent;
import com.sina.simasdk.utils.SNEventUtils;
import com.sina.simasdk.utils.SNLogUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Holds events until count of them (or BLOCK_SIZE of JSON) are there, then writes them, one JSON
 * line an event, to a new file for SIMAUploadTask. save() and load() keep the held events in the
 * recorder's own file while no session runs.
 */
public class EventRecorder {

    private static final AtomicInteger sFileNumber = new AtomicInteger(0);

    private final String mPath;
    private final int mCount;
    private final List<String> mEvents = new ArrayList<String>();
    private long mSize = 0;

    public EventRecorder(String path, int count) {
        mPath = path;
        mCount = count;
    }

    /**
     * @return the path of the file to upload, or null while the events are held
     */
    public synchronized String addEvent(SIMABaseEvent event) {
        hold(event);
        return writeIfFull();
    }

    public synchronized String addEvents(List<SIMABaseEvent> events) {
        if (events != null) {
            for (SIMABaseEvent event : events) {
                hold(event);
            }
        }
        return writeIfFull();
    }

    /**
     * Writes the held events to the recorder's file and lets them go.
     */
    public synchronized void save() {
        if (mEvents.isEmpty()) return;
        if (SNLogUtils.writeStringToFile(SNLogUtils.openFile(mPath), join())) {
            mEvents.clear();
            mSize = 0;
        }
    }

    /**
     * Takes back the events that save() wrote, before any held now, and removes the file.
     */
    public synchronized void load() {
        File file = new File(mPath);
        if (!file.exists()) return;
        String content = SNLogUtils.readStringFromFile(file, "\n");
        List<String> loaded = new ArrayList<String>();
        for (String line : content.split("\n")) {
            if (line.length() > 0) {
                loaded.add(line);
                mSize += line.length();
            }
        }
        mEvents.addAll(0, loaded);
        file.delete();
    }

    private void hold(SIMABaseEvent event) {
        String json = SNEventUtils.toJson(event);
        if (json != null) {
            mEvents.add(json);
            mSize += json.length();
        }
    }

    private String join() {
        StringBuilder sb = new StringBuilder();
        for (String json : mEvents) {
            sb.append(json).append("\n");
        }
        return sb.toString();
    }

    private String writeIfFull() {
        if (mEvents.isEmpty()) return null;
        if (mEvents.size() < mCount && mSize < SNLogGlobalPrams.BLOCK_SIZE) return null;
        String path = mPath + "." + System.currentTimeMillis() + "_" + sFileNumber.incrementAndGet();
        if (!SNLogUtils.writeStringToFile(SNLogUtils.openFile(path), join())) return null;
        mEvents.clear();
        mSize = 0;
        return path;
    }
}
