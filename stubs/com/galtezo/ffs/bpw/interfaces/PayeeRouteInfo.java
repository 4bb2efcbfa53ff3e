package com.galtezo.ffs.bpw.interfaces;

/** Stand-in for the host's bank route of a payee. */
public class PayeeRouteInfo {
    public String BankID;
    public String AcctID;
    public String AcctType;
    public String CurrencyCode;
}
