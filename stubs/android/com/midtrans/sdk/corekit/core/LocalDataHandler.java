/*
 * Stand-in for the Midtrans SDK (com.midtrans.sdk), because it is not served here and payments need
 * Midtrans' servers. It keeps what it is given in memory (one
 * map for the process) instead of the device storage.
 */
package com.midtrans.sdk.corekit.core;

import java.util.HashMap;
import java.util.Map;

public class LocalDataHandler {
    private static final Map<String, Object> OBJECTS = new HashMap<>();

    public static synchronized void saveObject(String key, Object value) {
        OBJECTS.put(key, value);
    }

    /** The object saved under key, or null when there is none of that type. */
    public static synchronized <T> T readObject(String key, Class<T> type) {
        Object value = OBJECTS.get(key);
        return type.isInstance(value) ? type.cast(value) : null;
    }
}
