// Plain stand-in for React Native's WritableMap, not the library itself: only what this project
// calls.
package com.facebook.react.bridge;

/**
 * A JavaScript object that a module builds to hand back.
 */
public interface WritableMap extends ReadableMap {
    void putInt(String key, int value);

    void putString(String key, String value);
}
