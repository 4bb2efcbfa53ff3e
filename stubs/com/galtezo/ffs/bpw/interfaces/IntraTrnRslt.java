package com.galtezo.ffs.bpw.interfaces;

/** Stand-in for the host's intrabank transfer result; the field status is the status code. */
public class IntraTrnRslt extends BPWInfoBase {
    public String srvrTid;
    public int status;
    public int eventSequence;
    public String batchKey;
    public String confirmationNum;
    public Object extraFields;
    private String fromAmount;
    private String toAmount;

    public IntraTrnRslt() {
    }

    public IntraTrnRslt(String srvrTid, int status, int eventSequence, String batchKey) {
        this.srvrTid = srvrTid;
        this.status = status;
        this.eventSequence = eventSequence;
        this.batchKey = batchKey;
    }

    @Override
    public int getStatusCode() { return status; }
    @Override
    public void setStatusCode(int statusCode) { this.status = statusCode; }
    public String getFromAmount() { return fromAmount; }
    public void setFromAmount(String fromAmount) { this.fromAmount = fromAmount; }
    public String getToAmount() { return toAmount; }
    public void setToAmount(String toAmount) { this.toAmount = toAmount; }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[srvrTid=" + srvrTid + ", status=" + status + ", statusMsg=" + statusMsg
                + ", batchKey=" + batchKey + ", confirmationNum=" + confirmationNum + ", fromAmount=" + fromAmount
                + ", toAmount=" + toAmount + "]";
    }
}
