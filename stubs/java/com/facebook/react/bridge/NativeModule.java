// Plain stand-in for React Native's NativeModule (com.facebook.react.bridge), not the library
// itself: only what this project calls.
package com.facebook.react.bridge;

/**
 * A Java module that JavaScript reaches by its name.
 */
public interface NativeModule {
    String getName();
}
