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
}
