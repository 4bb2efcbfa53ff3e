package com.galtezo.banksim.interfaces;

import com.galtezo.ffs.bpw.interfaces.IntraTrnInfo;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the host's real-time banking backend (the bank simulator): accounts with balances,
 * seeded in host-context.xml. Transfer type 1 credits acctIdTo only; every other type debits
 * acctIdFrom and credits acctIdTo when this backend holds it.
 */
public class RealTimeBankingBackend {
    private String bankingBackendType;
    private final Map<String, BigDecimal> balances = new HashMap<>();

    public String getBankingBackendType() {
        return bankingBackendType;
    }

    public void setBankingBackendType(String bankingBackendType) {
        this.bankingBackendType = bankingBackendType;
    }

    public synchronized void setAccounts(Map<String, String> accounts) {
        accounts.forEach((id, balance) -> balances.put(id, new BigDecimal(balance)));
    }

    public synchronized BigDecimal getBalance(String acctId) {
        return balances.get(acctId);
    }

    public synchronized boolean isInitialized() {
        return !balances.isEmpty();
    }

    public synchronized void addBPWTransfer(IntraTrnInfo info, int transType) throws BSException {
        BigDecimal amount = new BigDecimal(info.amount);
        if (transType == 1) {
            BigDecimal to = balances.get(info.acctIdTo);
            if (to == null) {
                throw new BSException(1011, "Unknown account " + info.acctIdTo);
            }
            balances.put(info.acctIdTo, to.add(amount));
            return;
        }
        BigDecimal from = balances.get(info.acctIdFrom);
        if (from == null) {
            throw new BSException(1011, "Unknown account " + info.acctIdFrom);
        }
        if (from.compareTo(amount) < 0) {
            throw new BSException(1009, "Insufficient funds in account " + info.acctIdFrom);
        }
        balances.put(info.acctIdFrom, from.subtract(amount));
        balances.computeIfPresent(info.acctIdTo, (id, to) -> to.add(amount));
    }
}
