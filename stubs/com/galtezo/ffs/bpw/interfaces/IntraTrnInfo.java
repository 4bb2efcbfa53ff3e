package com.galtezo.ffs.bpw.interfaces;

import com.galtezo.util.enums.UserAssignedAmount;

/** Stand-in for the host's intrabank transfer request; customerId and getCustomerId() share storage. */
public class IntraTrnInfo extends BPWInfoBase implements Reconcilable {
    public String srvrTid;
    public String recSrvrTid;
    public String customerId;
    public String fiId;
    public String fromBankId;
    public String fromBranchId;
    public String acctIdFrom;
    public String acctTypeFrom;
    public String accountFromCountryCode;
    public String bankId;
    public String branchId;
    public String acctIdTo;
    public String acctTypeTo;
    public String amount;
    public String curDef;
    public String toAmount;
    public String toAmtCurrency;
    public UserAssignedAmount userAssignedAmount;
    public String dateToPost;
    public String logId;
    public String eventId;
    public int eventSequence;
    public boolean possibleDuplicate;
    public String batchKey;
    public String status;
    public Object extraFields;
    private String confirmNum;

    public String getCustomerId() { return customerId; }
    public String getConfirmNum() { return confirmNum; }
    public void setConfirmNum(String confirmNum) { this.confirmNum = confirmNum; }
    public String getLogId() { return logId; }
}
