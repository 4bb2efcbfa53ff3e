package com.galtezo.ffs.bpw.interfaces;

import com.galtezo.util.enums.UserAssignedAmount;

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
    // limits
    private String accountFromId;
    private String accountToId;
    private String toAmountCurrency;
    private String transferType;
    private UserAssignedAmount userAssignedAmount;
    public String getAccountFromId() { return accountFromId; }
    public void setAccountFromId(String accountFromId) { this.accountFromId = accountFromId; }
    public String getAccountToId() { return accountToId; }
    public void setAccountToId(String accountToId) { this.accountToId = accountToId; }
    public String getToAmountCurrency() { return toAmountCurrency; }
    public void setToAmountCurrency(String toAmountCurrency) { this.toAmountCurrency = toAmountCurrency; }
    public String getTransferType() { return transferType; }
    public void setTransferType(String transferType) { this.transferType = transferType; }
    public UserAssignedAmount getUserAssignedAmount() { return userAssignedAmount; }
    public void setUserAssignedAmount(UserAssignedAmount userAssignedAmount) { this.userAssignedAmount = userAssignedAmount; }
    // external transfer
    private String amount;
    private String amountCurrency;
    private String dbTransKey;
    private String confirmMsg;
    private String confirmNum;
    private String logId;
    private String dateDue;
    private String dateToPost;
    private String datePosted;
    private String transferDest;
    private String transferCategory;
    private String category;
    private String typeDetail;
    private String action;
    private String FIId;
    private String lastProcessId;
    private String bankFromRtn;
    private String bankToRtn;
    private String accountFromNum;
    private String accountToNum;
    private String accountFromType;
    private String accountToType;
    private ExtTransferAcctInfo accountFromInfo;
    private ExtTransferAcctInfo accountToInfo;
    private ExtTransferCompanyInfo extTransferCompanyInfo;
    private int processLeadNumber;
    public String getAmount() { return amount; }
    public void setAmount(String amount) { this.amount = amount; }
    public String getAmountCurrency() { return amountCurrency; }
    public void setAmountCurrency(String amountCurrency) { this.amountCurrency = amountCurrency; }
    public String getDbTransKey() { return dbTransKey; }
    public void setDbTransKey(String dbTransKey) { this.dbTransKey = dbTransKey; }
    public String getConfirmMsg() { return confirmMsg; }
    public void setConfirmMsg(String confirmMsg) { this.confirmMsg = confirmMsg; }
    public String getConfirmNum() { return confirmNum; }
    public void setConfirmNum(String confirmNum) { this.confirmNum = confirmNum; }
    public String getLogId() { return logId; }
    public void setLogId(String logId) { this.logId = logId; }
    public String getDateDue() { return dateDue; }
    public void setDateDue(String dateDue) { this.dateDue = dateDue; }
    public String getDateToPost() { return dateToPost; }
    public void setDateToPost(String dateToPost) { this.dateToPost = dateToPost; }
    public String getDatePosted() { return datePosted; }
    public void setDatePosted(String datePosted) { this.datePosted = datePosted; }
    public String getTransferDest() { return transferDest; }
    public void setTransferDest(String transferDest) { this.transferDest = transferDest; }
    public String getTransferCategory() { return transferCategory; }
    public void setTransferCategory(String transferCategory) { this.transferCategory = transferCategory; }
    public String getCategory() { return category; }
    public void setCategory(String category) { this.category = category; }
    public String getTypeDetail() { return typeDetail; }
    public void setTypeDetail(String typeDetail) { this.typeDetail = typeDetail; }
    public String getAction() { return action; }
    public void setAction(String action) { this.action = action; }
    public String getFIId() { return FIId; }
    public void setFIId(String FIId) { this.FIId = FIId; }
    public String getLastProcessId() { return lastProcessId; }
    public void setLastProcessId(String lastProcessId) { this.lastProcessId = lastProcessId; }
    public String getBankFromRtn() { return bankFromRtn; }
    public void setBankFromRtn(String bankFromRtn) { this.bankFromRtn = bankFromRtn; }
    public String getBankToRtn() { return bankToRtn; }
    public void setBankToRtn(String bankToRtn) { this.bankToRtn = bankToRtn; }
    public String getAccountFromNum() { return accountFromNum; }
    public void setAccountFromNum(String accountFromNum) { this.accountFromNum = accountFromNum; }
    public String getAccountToNum() { return accountToNum; }
    public void setAccountToNum(String accountToNum) { this.accountToNum = accountToNum; }
    public String getAccountFromType() { return accountFromType; }
    public void setAccountFromType(String accountFromType) { this.accountFromType = accountFromType; }
    public String getAccountToType() { return accountToType; }
    public void setAccountToType(String accountToType) { this.accountToType = accountToType; }
    public ExtTransferAcctInfo getAccountFromInfo() { return accountFromInfo; }
    public void setAccountFromInfo(ExtTransferAcctInfo accountFromInfo) { this.accountFromInfo = accountFromInfo; }
    public ExtTransferAcctInfo getAccountToInfo() { return accountToInfo; }
    public void setAccountToInfo(ExtTransferAcctInfo accountToInfo) { this.accountToInfo = accountToInfo; }
    public ExtTransferCompanyInfo getExtTransferCompanyInfo() { return extTransferCompanyInfo; }
    public void setExtTransferCompanyInfo(ExtTransferCompanyInfo extTransferCompanyInfo) { this.extTransferCompanyInfo = extTransferCompanyInfo; }
    public int getProcessLeadNumber() { return processLeadNumber; }
    public void setProcessLeadNumber(int processLeadNumber) { this.processLeadNumber = processLeadNumber; }
    /** The from account number cut to the 17 characters of an ACH entry's account field. */
    public String getAccountFromNum17() { return accountFromNum == null || accountFromNum.length() <= 17 ? accountFromNum : accountFromNum.substring(0, 17); }
    /**
     * Reads a "key=value, " line as the file backend of the intrabank transfers writes it into a new
     * transfer (an empty value is null); a pair that is no such key throws.
     */
    public TransferInfo getTransferInfo(String line) {
        TransferInfo info = new TransferInfo();
        for (String pair : line.trim().split(",")) {
            pair = pair.trim();
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 1 ? "" : pair.substring(0, eq);
            String value = eq < 0 || eq == pair.length() - 1 ? null : pair.substring(eq + 1);
            switch (key) {
                case "srvrTId": info.setSrvrTId(value); break;
                case "customerId": info.setCustomerId(value); break;
                case "amount": info.setAmount(value); break;
                case "amountCurrency": info.setAmountCurrency(value); break;
                case "accountFromNum": info.setAccountFromNum(value); break;
                case "accountFromType": info.setAccountFromType(value); break;
                case "bankFromRtn": info.setBankFromRtn(value); break;
                case "bankToRtn": info.setBankToRtn(value); break;
                case "accountToNum": info.setAccountToNum(value); break;
                case "accountToType": info.setAccountToType(value); break;
                case "logId": info.setLogId(value); break;
                case "submittedBy": info.setSubmittedBy(value); break;
                default: throw new IllegalArgumentException("Not a transfer line: " + line);
            }
        }
        return info;
    }
}
