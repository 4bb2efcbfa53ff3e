package com.galtezo.ffs.bpw.interfaces;

/**
 * Stand-in for the host's external transfer; it is handed to BPW as an IntraTrnRslt, so its
 * srvrTid and status are the ones of IntraTrnRslt (getSrvrTId(), getStatusCode()).
 */
public class TransferInfo extends IntraTrnRslt implements Reconcilable {
    private String customerId;
    private String memo;
    private String eventId;
    private String prcStatus;

    public String getSrvrTId() { return srvrTid; }
    public void setSrvrTId(String srvrTId) { this.srvrTid = srvrTId; }
    public String getCustomerId() { return customerId; }
    public void setCustomerId(String customerId) { this.customerId = customerId; }
    public String getMemo() { return memo; }
    public void setMemo(String memo) { this.memo = memo; }
    public String getEventId() { return eventId; }
    public void setEventId(String eventId) { this.eventId = eventId; }
    public String getPrcStatus() { return prcStatus; }
    public void setPrcStatus(String prcStatus) { this.prcStatus = prcStatus; }
}
