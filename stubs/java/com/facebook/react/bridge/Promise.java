// Plain stand-in for React Native's Promise, not the library itself: only what this project calls.
package com.facebook.react.bridge;

/**
 * The JavaScript promise that a module method settles once.
 */
public interface Promise {
    void resolve(Object value);

    void reject(String code, String message);

    void reject(String message);
}
