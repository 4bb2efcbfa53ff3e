package com.galtezo.beans.util;

/** Stand-in for the host's key and value pair. */
public class KeyValue {
    private final String key;
    private final String value;

    public KeyValue(int key, String value) {
        this.key = String.valueOf(key);
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
