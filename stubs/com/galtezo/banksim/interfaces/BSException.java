package com.galtezo.banksim.interfaces;

/** Stand-in for the host's bank simulator error: 1011 unknown account, 1009 balance too low. */
public class BSException extends Exception {
    private final int errorCode;

    public BSException(int errorCode, String msg) {
        super(msg);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
