package com.galtezo.ffs.bpw.interfaces;

/** Stand-in for the host's payee of a bill payment. */
public class PayeeInfo {
    public String ReceiverId;
    private PayeeRouteInfo payeeRouteInfo;

    public PayeeRouteInfo getPayeeRouteInfo() { return payeeRouteInfo; }
    public void setPayeeRouteInfo(PayeeRouteInfo payeeRouteInfo) { this.payeeRouteInfo = payeeRouteInfo; }
}
