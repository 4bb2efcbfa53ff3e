package com.sap.banking.storevalueasset.beans;

/** Stand-in for the host's stored value asset (the currency unit of wallets). */
public class StoredValueAsset {
    private final String name;

    public StoredValueAsset(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
