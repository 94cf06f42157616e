// Plain stand-in for React Native's Callback, not the library itself: only what this project calls.
package com.facebook.react.bridge;

/**
 * A JavaScript function handed to a module method.
 */
public interface Callback {
    void invoke(Object... args);
}
