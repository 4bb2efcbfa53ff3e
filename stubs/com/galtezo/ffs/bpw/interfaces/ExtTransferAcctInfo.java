// Stand-in for the host's type: an external transfer account (at another bank) and its prenote
// state.
package com.galtezo.ffs.bpw.interfaces;

public class ExtTransferAcctInfo {
    private String acctId;
    private String acctNum;
    private String acctType;
    private String acctBankRtn;
    private String acctScope;
    private String recipientId;
    private String recipientName;
    private String prenote;
    private String prenoteStatus;
    private int statusCode;
    private String statusMsg;

    public String getAcctId() { return acctId; }
    public void setAcctId(String acctId) { this.acctId = acctId; }
    public String getAcctNum() { return acctNum; }
    public void setAcctNum(String acctNum) { this.acctNum = acctNum; }
    /** The account number cut to the 17 characters of an ACH entry's account field. */
    public String getAcctNum17() { return acctNum == null || acctNum.length() <= 17 ? acctNum : acctNum.substring(0, 17); }
    public String getAcctType() { return acctType; }
    public void setAcctType(String acctType) { this.acctType = acctType; }
    public String getAcctBankRtn() { return acctBankRtn; }
    public void setAcctBankRtn(String acctBankRtn) { this.acctBankRtn = acctBankRtn; }
    public String getAcctScope() { return acctScope; }
    public void setAcctScope(String acctScope) { this.acctScope = acctScope; }
    public String getRecipientId() { return recipientId; }
    public void setRecipientId(String recipientId) { this.recipientId = recipientId; }
    public String getRecipientName() { return recipientName; }
    public void setRecipientName(String recipientName) { this.recipientName = recipientName; }
    /** The recipient name cut to the 22 characters of an ACH entry's name field. */
    public String getRecipientName22() { return recipientName == null || recipientName.length() <= 22 ? recipientName : recipientName.substring(0, 22); }
    public String getPrenote() { return prenote; }
    public void setPrenote(String prenote) { this.prenote = prenote; }
    public String getPrenoteStatus() { return prenoteStatus; }
    public void setPrenoteStatus(String prenoteStatus) { this.prenoteStatus = prenoteStatus; }
    public int getStatusCode() { return statusCode; }
    public void setStatusCode(int statusCode) { this.statusCode = statusCode; }
    public String getStatusMsg() { return statusMsg; }
    public void setStatusMsg(String statusMsg) { this.statusMsg = statusMsg; }
}
