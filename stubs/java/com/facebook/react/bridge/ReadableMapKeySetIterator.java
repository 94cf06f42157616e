// Plain stand-in for React Native's ReadableMapKeySetIterator, not the library itself.
package com.facebook.react.bridge;

public interface ReadableMapKeySetIterator {
    boolean hasNextKey();

    String nextKey();
}
