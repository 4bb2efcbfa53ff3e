package com.sap.banking.common.bo.interfaces;

/** Stand-in for the host's common settings: the configured banking backend type. */
public class CommonConfig {
    private String bankingBackendType;

    public String getBankingBackendType() throws Exception {
        return bankingBackendType;
    }

    public void setBankingBackendType(String bankingBackendType) {
        this.bankingBackendType = bankingBackendType;
    }
}
