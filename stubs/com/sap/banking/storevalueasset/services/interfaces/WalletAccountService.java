package com.sap.banking.storevalueasset.services.interfaces;

import com.galtezo.beans.SecureUser;
import com.sap.banking.mwallet.api.WalletException;
import com.sap.banking.mwallet.beans.AssetAccount;
import com.sap.banking.mwallet.beans.Transfer;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the host's wallet service: wallets seeded in host-context.xml. The transfers move
 * balances; fees are taken from the wallet; a balance too low throws WalletException -6, an
 * unknown phone number WalletException -1.
 */
public class WalletAccountService {
    private final List<AssetAccount> wallets = new ArrayList<>();

    public void setWallets(List<AssetAccount> wallets) {
        this.wallets.addAll(wallets);
    }

    public boolean isWalletServicesSetup() {
        return !wallets.isEmpty();
    }

    public AssetAccount getWalletAccountById(SecureUser user, int customerId, Map extra) {
        return wallets.stream().filter(w -> w.getCustomerId() == customerId).findFirst().orElse(null);
    }

    public AssetAccount getWalletAccountByPhoneNumber(SecureUser user, String phoneNumber, Map extra) {
        return wallets.stream().filter(w -> w.getPhoneNumber().equals(phoneNumber)).findFirst().orElse(null);
    }

    public synchronized Transfer walletTransfer(SecureUser user, Transfer transfer, Map extra) throws WalletException {
        AssetAccount to = wallet(transfer.getToNumber());
        debit(wallet(transfer.getFromNumber()), transfer.getAmount() + transfer.getTransactionFees());
        to.setBalance(to.getBalance().add(BigDecimal.valueOf(transfer.getAmount())));
        return transfer;
    }

    public synchronized Transfer walletTopupTransfer(SecureUser user, Transfer transfer, Map extra)
            throws WalletException {
        AssetAccount to = wallet(transfer.getToNumber());
        to.setBalance(to.getBalance().add(BigDecimal.valueOf(transfer.getAmount() - transfer.getTransactionFees())));
        return transfer;
    }

    public synchronized Transfer walletRedeemTransfer(SecureUser user, Transfer transfer, Map extra)
            throws WalletException {
        debit(wallet(transfer.getFromNumber()), transfer.getAmount() + transfer.getTransactionFees());
        return transfer;
    }

    private AssetAccount wallet(String phoneNumber) throws WalletException {
        AssetAccount wallet = getWalletAccountByPhoneNumber(null, phoneNumber, null);
        if (wallet == null) {
            throw new WalletException(-1, "No wallet for phone number " + phoneNumber);
        }
        return wallet;
    }

    private void debit(AssetAccount wallet, double amount) throws WalletException {
        BigDecimal value = BigDecimal.valueOf(amount);
        if (wallet.getBalance().compareTo(value) < 0) {
            throw new WalletException(-6, "Insufficient wallet balance");
        }
        wallet.setBalance(wallet.getBalance().subtract(value));
    }
}
