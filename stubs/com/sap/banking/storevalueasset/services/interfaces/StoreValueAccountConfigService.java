package com.sap.banking.storevalueasset.services.interfaces;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for the host's wallet settings, seeded in host-context.xml. */
public class StoreValueAccountConfigService {
    private final Map<String, String> properties = new HashMap<>();

    public Map<String, String> getProperties() {
        return properties;
    }

    public void setProperties(Map<String, String> properties) {
        this.properties.putAll(properties);
    }
}
