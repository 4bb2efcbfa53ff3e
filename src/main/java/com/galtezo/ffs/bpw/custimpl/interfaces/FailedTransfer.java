package com.galtezo.ffs.bpw.custimpl.interfaces;

import com.galtezo.ffs.bpw.interfaces.IntraTrnInfo;

/**
 * Hook called with the intrabank transfers that failed.
 */
public interface FailedTransfer
{
    /**
     * Receives intrabank IntraTrnInfo items; external transfers that fail go through
     * FailedTransfers.
     */
    void processFailedTransfers(IntraTrnInfo[] failedXfers) throws Exception;
}
