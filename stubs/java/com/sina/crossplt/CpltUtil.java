package com.sina.crossplt;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the maker's cross-platform utility library, which cannot be had here. It keeps
 * the variables that "/var/get" answers; the device id is generated on the first ask and the
 * same at every call after, for the life of the process.
 */
public class CpltUtil {
    private static final Map<String, String> variables = new HashMap<>();

    /**
     * Answers the variable named by key for "/var/get", else null.
     */
    public static synchronized String invoke(String path, String key) {
        if (!"/var/get".equals(path)) {
            return null;
        }
        if ("deviceid".equals(key) && !variables.containsKey(key)) {
            variables.put(key, UUID.randomUUID().toString().replace("-", ""));
        }
        return variables.get(key);
    }
}
