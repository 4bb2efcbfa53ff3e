package com.galtezo.ffs.bpw.custimpl.interfaces;

import com.galtezo.ffs.bpw.interfaces.PmtInfo;

/**
 * Hook called with the bill payments that failed.
 */
public interface FailedPayment
{
    /**
     * Receives PmtInfo items; throwing passes the failure back to the caller.
     */
    void processFailedPayments(PmtInfo[] failedPmts) throws Exception;
}
