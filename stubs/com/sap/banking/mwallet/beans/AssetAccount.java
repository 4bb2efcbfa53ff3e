package com.sap.banking.mwallet.beans;

import java.math.BigDecimal;

/** Stand-in for the host's wallet account: id, owning customer, phone number and balance. */
public class AssetAccount {
    private Long id;
    private int customerId;
    private String phoneNumber;
    private BigDecimal balance = BigDecimal.ZERO;

    public Long getId() { return id; }
    public void setId(Long id) { this.id = id; }
    public int getCustomerId() { return customerId; }
    public void setCustomerId(int customerId) { this.customerId = customerId; }
    public String getPhoneNumber() { return phoneNumber; }
    public void setPhoneNumber(String phoneNumber) { this.phoneNumber = phoneNumber; }
    public BigDecimal getBalance() { return balance; }
    public void setBalance(BigDecimal balance) { this.balance = balance; }
}
