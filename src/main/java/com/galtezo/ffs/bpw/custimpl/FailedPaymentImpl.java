/*
 * Sample FailedPayment handler that prints each failed payment's server transaction id and status
 * to standard output, one line per entry, and does nothing else.
 */
package com.galtezo.ffs.bpw.custimpl;

import com.galtezo.ffs.bpw.custimpl.interfaces.FailedPayment;
import com.galtezo.ffs.bpw.interfaces.PmtInfo;

/**
 * This is a sample implementation of FailedPayment.
 */
public class FailedPaymentImpl implements FailedPayment
{
    public void processFailedPayments(PmtInfo[] failedPmts) throws Exception
    {
        // sample implementation
        for (int i = 0; i < failedPmts.length; i++) {
            System.out.println("FailedPayment.processFailedPayments: SrvrTID=" + failedPmts[i].SrvrTID + ",Status=" + failedPmts[i].Status);
        }
    }
}
