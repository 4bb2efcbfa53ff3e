package com.galtezo.fx;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Stand-in for the host's exchange helper: decimals per currency, seeded by a bean in host-context.xml. */
public class FXUtil {
    private static final Map<String, Integer> DECIMALS = new ConcurrentHashMap<>();

    public static int getNumDecimals(String currency, Map extra) throws FXException {
        Integer decimals = currency == null ? null : DECIMALS.get(currency);
        if (decimals == null) {
            throw new FXException("Unknown currency " + currency);
        }
        return decimals;
    }

    public void setDecimals(Map<String, Integer> decimals) {
        DECIMALS.putAll(decimals);
    }
}
