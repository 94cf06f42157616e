// Plain stand-in for React Native's Arguments, not the library itself: only what this project
// calls. Its maps are plain Java maps (JavaOnlyMap), with no native code behind them.
package com.facebook.react.bridge;

public class Arguments {
    public static WritableMap createMap() {
        return new JavaOnlyMap();
    }
}
