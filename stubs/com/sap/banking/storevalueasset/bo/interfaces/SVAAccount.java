package com.sap.banking.storevalueasset.bo.interfaces;

import com.galtezo.beans.SecureUser;
import com.sap.banking.loyaltypayment.beans.Loyalty;
import com.sap.banking.socialpayment.exception.SocialPaymentException;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

/** Stand-in for the host's stored value account service: keeps the loyalty points granted per wallet id. */
public class SVAAccount {
    private final Map<Integer, BigDecimal> loyaltyPoints = new HashMap<>();

    public synchronized void rewardLoyaltyPoints(SecureUser user, Loyalty loyalty, Map extra)
            throws SocialPaymentException {
        if (loyalty.getIssueQty() == null || loyalty.getIssueQty().signum() <= 0) {
            throw new SocialPaymentException("No loyalty points to grant");
        }
        loyaltyPoints.merge(loyalty.getId(), loyalty.getIssueQty(), BigDecimal::add);
    }

    public synchronized BigDecimal getLoyaltyPoints(int walletId) {
        return loyaltyPoints.getOrDefault(walletId, BigDecimal.ZERO);
    }
}
