// Plain stand-in for React Native's DeviceEventManagerModule, not the library itself: only its
// RCTDeviceEventEmitter, which prints each event and keeps it instead of passing it to JavaScript.
package com.facebook.react.modules.core;

import java.util.ArrayList;
import java.util.List;

public class DeviceEventManagerModule {

    /** What JavaScript's DeviceEventEmitter would hear. Get it through ReactContext.getJSModule. */
    public static class RCTDeviceEventEmitter {

        /** One emitted event: its name and its data. */
        public static class Event {
            public final String name;
            public final Object data;

            Event(String name, Object data) {
                this.name = name;
                this.data = data;
            }

            @Override
            public String toString() {
                return name + " " + data;
            }
        }

        private final List<Event> emitted = new ArrayList<>();

        public synchronized void emit(String eventName, Object data) {
            Event event = new Event(eventName, data);
            System.out.println("[RN event] " + event);
            emitted.add(event);
        }

        /** The events emitted so far, oldest first. */
        public synchronized List<Event> getEmitted() {
            return new ArrayList<>(emitted);
        }
    }
}
