package com.sap.banking.mwallet.beans;

/** Stand-in for the host's wallet transfer request. */
public class Transfer {
    private double amount;
    private String currency;
    private String description;
    private String fromNumber;
    private String toNumber;
    private double transactionFees;

    public double getAmount() { return amount; }
    public void setAmount(double amount) { this.amount = amount; }
    public void setCurrency(String currency) { this.currency = currency; }
    public void setDescription(String description) { this.description = description; }
    public String getFromNumber() { return fromNumber; }
    public void setFromNumber(String fromNumber) { this.fromNumber = fromNumber; }
    public String getToNumber() { return toNumber; }
    public void setToNumber(String toNumber) { this.toNumber = toNumber; }
    public double getTransactionFees() { return transactionFees; }
    public void setTransactionFees(double transactionFees) { this.transactionFees = transactionFees; }
}
