package com.galtezo.ffs.bpw.interfaces;

/**
 * Stand-in for the host's bill payment; a public field and the getter of one value share storage
 * (CustomerID and getCustomerID(), AcctDebitID and getAcctDebitID()); getAmount() is getAmt() as a number.
 */
public class PmtInfo extends BPWInfoBase implements Reconcilable {
    public String SrvrTID;
    public String RecSrvrTID;
    public String CustomerID;
    public String FIID;
    public String BankID;
    public String AcctDebitID;
    public String AcctDebitType;
    public String CurDef;
    public String Status;
    public String LogID;
    public int StartDate;
    public String dateToPost;
    public Object extraFields;
    private String amt;
    private String memo;
    private String payAcct;
    private String paymentSubType;
    private String acctDebitCountryCode;
    private PayeeInfo payeeInfo;

    public String getCustomerID() { return CustomerID; }
    public String getAcctDebitID() { return AcctDebitID; }
    public String getAmt() { return amt; }
    public void setAmt(String amt) { this.amt = amt; }
    public double getAmount() { return amt == null ? 0 : Double.parseDouble(amt); }
    public String getMemo() { return memo; }
    public void setMemo(String memo) { this.memo = memo; }
    public String getPayAcct() { return payAcct; }
    public void setPayAcct(String payAcct) { this.payAcct = payAcct; }
    public String getPaymentSubType() { return paymentSubType; }
    public void setPaymentSubType(String paymentSubType) { this.paymentSubType = paymentSubType; }
    public String getAcctDebitCountryCode() { return acctDebitCountryCode; }
    public void setAcctDebitCountryCode(String acctDebitCountryCode) { this.acctDebitCountryCode = acctDebitCountryCode; }
    public PayeeInfo getPayeeInfo() { return payeeInfo; }
    public void setPayeeInfo(PayeeInfo payeeInfo) { this.payeeInfo = payeeInfo; }
    public String getLogId() { return LogID; }
}
