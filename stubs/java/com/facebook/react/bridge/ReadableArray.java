// Plain stand-in for React Native's ReadableArray, not the library itself: only what this project
// calls.
package com.facebook.react.bridge;

/**
 * A JavaScript array as a module method receives it.
 */
public interface ReadableArray {
    int size();

    ReadableType getType(int index);

    boolean getBoolean(int index);

    double getDouble(int index);

    String getString(int index);

    ReadableMap getMap(int index);

    ReadableArray getArray(int index);
}
