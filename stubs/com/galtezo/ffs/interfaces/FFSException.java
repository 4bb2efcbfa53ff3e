package com.galtezo.ffs.interfaces;

/** Stand-in for the host's checked exception, with an optional error code. */
public class FFSException extends Exception {
    private int errCode;

    public FFSException(String msg) {
        super(msg);
    }

    public FFSException(int errCode, String msg) {
        super(msg);
        this.errCode = errCode;
    }

    public FFSException(Throwable cause, String msg) {
        super(msg, cause);
    }

    public int getErrCode() {
        return errCode;
    }
}
