// Plain stand-in for React Native's ReadableMap, not the library itself: only what this project
// calls.
package com.facebook.react.bridge;

/**
 * A JavaScript object as a module method receives it.
 */
public interface ReadableMap {
    ReadableMapKeySetIterator keySetIterator();

    ReadableType getType(String name);

    boolean getBoolean(String name);

    double getDouble(String name);

    String getString(String name);

    ReadableMap getMap(String name);

    ReadableArray getArray(String name);
}
