// Plain stand-in for React Native's bridge arrays, not the library itself: a ReadableArray kept in
// a plain Java list. The README's example fills it with of(...).
package com.facebook.react.bridge;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Unlike React Native's JavaOnlyArray, which is also a WritableArray with push methods, this stub
 * is only readable: its values are set once by of.
 */
public class JavaOnlyArray implements ReadableArray {
    private final List<Object> values = new ArrayList<>();

    /** An array of the given values: null, Boolean, Number, String, ReadableMap or ReadableArray. */
    public static JavaOnlyArray of(Object... values) {
        JavaOnlyArray array = new JavaOnlyArray();
        array.values.addAll(Arrays.asList(values));
        return array;
    }

    static ReadableType typeOf(Object value) {
        if (value == null) {
            return ReadableType.Null;
        } else if (value instanceof Boolean) {
            return ReadableType.Boolean;
        } else if (value instanceof Number) {
            return ReadableType.Number;
        } else if (value instanceof String) {
            return ReadableType.String;
        } else if (value instanceof ReadableMap) {
            return ReadableType.Map;
        } else if (value instanceof ReadableArray) {
            return ReadableType.Array;
        }
        throw new IllegalArgumentException("Not a JavaScript value: " + value.getClass());
    }

    @Override
    public int size() {
        return values.size();
    }

    @Override
    public ReadableType getType(int index) {
        return typeOf(values.get(index));
    }

    @Override
    public boolean getBoolean(int index) {
        return (Boolean) values.get(index);
    }

    @Override
    public double getDouble(int index) {
        return ((Number) values.get(index)).doubleValue();
    }

    @Override
    public String getString(int index) {
        return (String) values.get(index);
    }

    @Override
    public ReadableMap getMap(int index) {
        return (ReadableMap) values.get(index);
    }

    @Override
    public ReadableArray getArray(int index) {
        return (ReadableArray) values.get(index);
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
