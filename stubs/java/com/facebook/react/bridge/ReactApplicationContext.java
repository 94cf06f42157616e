// Plain stand-in for React Native's ReactApplicationContext, not the library itself.
package com.facebook.react.bridge;

import android.content.Context;

/**
 * The ReactContext that modules are created with; it wraps the application's context.
 */
public class ReactApplicationContext extends ReactContext {
    public ReactApplicationContext(Context context) {
        super(context.getApplicationContext());
    }
}
