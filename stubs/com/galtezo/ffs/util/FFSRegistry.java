package com.galtezo.ffs.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Stand-in for the host's registry: a static name-to-object map, seeded by a bean in host-context.xml. */
public class FFSRegistry {
    private static final Map<String, Object> ENTRIES = new ConcurrentHashMap<>();

    public static Object lookup(String name) {
        return ENTRIES.get(name);
    }

    public void setEntries(Map<String, Object> entries) {
        ENTRIES.putAll(entries);
    }
}
