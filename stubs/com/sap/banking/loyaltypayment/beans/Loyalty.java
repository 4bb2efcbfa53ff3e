package com.sap.banking.loyaltypayment.beans;

import java.math.BigDecimal;

/** Stand-in for the host's loyalty point grant. */
public class Loyalty {
    private int id;
    private BigDecimal issueQty;
    private String memo;
    private String transactionType;

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public BigDecimal getIssueQty() { return issueQty; }
    public void setIssueQty(BigDecimal issueQty) { this.issueQty = issueQty; }
    public void setMemo(String memo) { this.memo = memo; }
    public void setTransactionType(String transactionType) { this.transactionType = transactionType; }
}
