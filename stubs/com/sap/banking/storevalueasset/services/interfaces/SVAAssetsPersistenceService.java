package com.sap.banking.storevalueasset.services.interfaces;

import com.galtezo.beans.SecureUser;
import com.sap.banking.storevalueasset.beans.StoredValueAsset;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for the host's stored value asset store: asset names by type, seeded in host-context.xml. */
public class SVAAssetsPersistenceService {
    private final Map<String, String> assetNames = new HashMap<>();

    public void setAssetNames(Map<String, String> assetNames) {
        this.assetNames.putAll(assetNames);
    }

    /** Returns null when no asset of the type exists. */
    public StoredValueAsset getSVAAssetByType(SecureUser user, String type, Map extra) {
        String name = assetNames.get(type);
        return name == null ? null : new StoredValueAsset(name);
    }
}
