package com.sap.banking.socialpayment.exception;

/** Stand-in for the host's social payment error. */
public class SocialPaymentException extends Exception {
    public SocialPaymentException(String msg) {
        super(msg);
    }
}
