// Plain stand-in for React Native's ReadableType, not the library itself.
package com.facebook.react.bridge;

/**
 * The JavaScript type of a value in a bridge map or array.
 */
public enum ReadableType {
    Null,
    Boolean,
    Number,
    String,
    Map,
    Array
}
