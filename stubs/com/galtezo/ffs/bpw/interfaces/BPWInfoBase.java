package com.galtezo.ffs.bpw.interfaces;

import java.util.Hashtable;

/**
 * Stand-in for the host's base of transaction info objects: the submitter, status, channel and
 * approval values that the limit and approval checks read and set on every kind of transaction.
 * Subclasses share this storage (e.g. the field submittedBy and getSubmittedBy()).
 */
public class BPWInfoBase {
    public String submittedBy;
    public String statusMsg;
    private int statusCode;
    private String channelId;
    private int channelGroupId;
    private String resultOfApproval;
    private Hashtable extInfo;
    private String canceller;
    private boolean skip;
    private boolean skipVirtual;
    private boolean cancelVirtual;
    private boolean requiresApproval;
    private String logId;

    public String getSubmittedBy() { return submittedBy; }
    public void setSubmittedBy(String submittedBy) { this.submittedBy = submittedBy; }
    public String getStatusMsg() { return statusMsg; }
    public void setStatusMsg(String statusMsg) { this.statusMsg = statusMsg; }
    public int getStatusCode() { return statusCode; }
    public void setStatusCode(int statusCode) { this.statusCode = statusCode; }
    public String getChannelId() { return channelId; }
    public void setChannelId(String channelId) { this.channelId = channelId; }
    public int getChannelGroupId() { return channelGroupId; }
    public void setChannelGroupId(int channelGroupId) { this.channelGroupId = channelGroupId; }
    public String getResultOfApproval() { return resultOfApproval; }
    public void setResultOfApproval(String resultOfApproval) { this.resultOfApproval = resultOfApproval; }
    public Hashtable getExtInfo() { return extInfo; }
    public void setExtInfo(Hashtable extInfo) { this.extInfo = extInfo; }
    public String getCanceller() { return canceller; }
    public void setCanceller(String canceller) { this.canceller = canceller; }
    public boolean isSkip() { return skip; }
    public void setSkip(boolean skip) { this.skip = skip; }
    public boolean isSkipVirtual() { return skipVirtual; }
    public void setSkipVirtual(boolean skipVirtual) { this.skipVirtual = skipVirtual; }
    public boolean isCancelVirtual() { return cancelVirtual; }
    public void setCancelVirtual(boolean cancelVirtual) { this.cancelVirtual = cancelVirtual; }
    public boolean isRequiresApproval() { return requiresApproval; }
    public void setRequiresApproval(boolean requiresApproval) { this.requiresApproval = requiresApproval; }
    // the transaction's log id, the key of its approval item
    public String getLogId() { return logId; }
    public void setLogId(String logId) { this.logId = logId; }
}
