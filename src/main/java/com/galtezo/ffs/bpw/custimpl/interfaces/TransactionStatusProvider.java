package com.galtezo.ffs.bpw.custimpl.interfaces;

import com.galtezo.ffs.bpw.interfaces.ExtTransferStatus;
import com.galtezo.ffs.bpw.interfaces.PaymentStatus;
import com.galtezo.ffs.bpw.interfaces.TransferStatus;

/**
 * Hands out the status classes of one banking backend type.
 */
public interface TransactionStatusProvider
{
    /**
     * In the tests, the status classes answer one result per item, in input order.
     */
    TransferStatus getTransferStatusInstance();

    PaymentStatus getPaymentStatusInstance();

    /**
     * In the tests, an empty or null input array gives null rather than an empty array.
     */
    ExtTransferStatus getExtTransferStatusInstance();

    /** The banking backend type this provider belongs to. */
    String getBankingBackendType();
}
