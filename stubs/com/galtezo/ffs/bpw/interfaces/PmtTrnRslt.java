package com.galtezo.ffs.bpw.interfaces;

/** Stand-in for the host's bill payment result; the field status is the status code. */
public class PmtTrnRslt extends BPWInfoBase {
    public String srvrTid;
    public String customerID;
    public int status;
    public Object extraFields;

    @Override
    public int getStatusCode() { return status; }
    @Override
    public void setStatusCode(int statusCode) { this.status = statusCode; }

    @Override
    public String toString() {
        return "PmtTrnRslt[srvrTid=" + srvrTid + ", customerID=" + customerID + ", status=" + status
                + ", statusMsg=" + statusMsg + "]";
    }
    // payment results read from a backend file
    public String modifiedAmt;
    public String newFiId;
    public String batchKey;

    public PmtTrnRslt() {
    }

    public PmtTrnRslt(String customerID, String srvrTid, int status, String modifiedAmt, String newFiId, String batchKey) {
        this.customerID = customerID;
        this.srvrTid = srvrTid;
        this.status = status;
        this.modifiedAmt = modifiedAmt;
        this.newFiId = newFiId;
        this.batchKey = batchKey;
    }
}
