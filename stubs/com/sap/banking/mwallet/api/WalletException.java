package com.sap.banking.mwallet.api;

/** Stand-in for the host's wallet error; response code -6 means the balance is too low. */
public class WalletException extends Exception {
    private final int responseCode;

    public WalletException(int responseCode, String msg) {
        super(msg);
        this.responseCode = responseCode;
    }

    public int getResponseCode() {
        return responseCode;
    }
}
