/*
 * Acts as a factory for the status handlers: each getter returns a new status object, and the
 * backend type is a fixed label.
 */
package com.galtezo.ffs.bpw.custimpl;

import com.galtezo.ffs.bpw.custimpl.interfaces.TransactionStatusProvider;
import com.galtezo.ffs.bpw.interfaces.ExtTransferStatus;
import com.galtezo.ffs.bpw.interfaces.PaymentStatus;
import com.galtezo.ffs.bpw.interfaces.TransferStatus;

/**
 * The class provides the instances of classes that implement the TransferStatus, PaymentStatus and the 
 * ExtTransferStatus interfaces.
 */
public class TransactionStatusProviderImpl implements TransactionStatusProvider
{
    /**
     * Each call builds a new TransferStatusImpl, so callers never share an instance.
     */
    public TransferStatus getTransferStatusInstance()
    {
        return new TransferStatusImpl();
    }
    /**
     * Returns the same constant whatever the state or input.
     */
    public String getBankingBackendType(){
    	return "banksim" ;
    }
    public PaymentStatus getPaymentStatusInstance()
    {
        return new PaymentStatusImpl();
    }
    public ExtTransferStatus getExtTransferStatusInstance()
    {
        return new ExtTransferStatusImpl();
    }
}
