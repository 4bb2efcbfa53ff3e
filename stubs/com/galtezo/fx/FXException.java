package com.galtezo.fx;

/** Stand-in for the host's exchange error. */
public class FXException extends Exception {
    public FXException(String msg) {
        super(msg);
    }
}
