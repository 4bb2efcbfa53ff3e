/*
 * Builds one payment result for each given PmtInfo, with status 0 and that payment's SrvrTID and
 * CustomerID copied over, and times the call with the perf logger. No backend is queried, so every
 * payment comes back with the same status.
 */
package com.galtezo.ffs.bpw.custimpl;

import com.galtezo.ffs.bpw.interfaces.PaymentStatus;
import com.galtezo.ffs.bpw.interfaces.PmtInfo;
import com.galtezo.ffs.bpw.interfaces.PmtTrnRslt;
import com.galtezo.ffs.util.FFSDebug;
import com.galtezo.util.ThreadContext;
import com.galtezo.util.logging.PerfLog;
import com.galtezo.util.logging.PerfLogContext;
import com.sap.banking.common.interceptors.PerfLoggerUtil;

import java.util.HashMap;

/**
 * This class is a customized implementation of the PaymentStatus interface.
 *
 */
public class PaymentStatusImpl implements PaymentStatus {

    /*
      * @see com.galtezo.ffs.bpw.interfaces.PaymentStatus#getPaymentStatus(com.galtezo.ffs.bpw.interfaces.PmtInfo[], java.util.HashMap)
      */
    public PmtTrnRslt[] getPaymentStatus(PmtInfo[] pmtInfos, HashMap<String, Object> extraMap) throws Exception {
        String thisMethod = "PaymentStatusImpl.getPaymentStatus";
        long start = System.currentTimeMillis();
        PerfLogContext perfLogContext = ThreadContext.getPerfLogContext();
        int uniqueIndex = 1;
        uniqueIndex = PerfLoggerUtil.populatePerfLogContext(thisMethod, perfLogContext, uniqueIndex, null, null);
        PerfLog.startLog(thisMethod, start, uniqueIndex, false);
        PmtTrnRslt[] pmtTrnRsltArray = null;
        // Null or empty input skips the loop and returns null rather than an empty array, after
        // the perf log has still been stopped.
        if (pmtInfos != null && pmtInfos.length > 0) {
            // The output has the same length and order as the input, so the result at idx belongs
            // to pmtInfos[idx].
            pmtTrnRsltArray = new PmtTrnRslt[pmtInfos.length];
            PmtTrnRslt pmtTrnRslt = null;
            for (int idx = 0; idx < pmtInfos.length; idx++) {
                //To Do - call webservices to get the transaction status
                FFSDebug.log(thisMethod + " : Getting transaction status from the backend for srvrTid : " + pmtInfos[idx].SrvrTID);
                pmtTrnRslt = new PmtTrnRslt();
                // Status 0 is set whatever the input holds; for example, three PmtInfos give three
                // results, all with status 0.
                pmtTrnRslt.status = 0;
                pmtTrnRslt.srvrTid = pmtInfos[idx].SrvrTID;
                pmtTrnRslt.customerID = pmtInfos[idx].CustomerID;
                pmtTrnRsltArray[idx] = pmtTrnRslt;
            }
        }
        // Reached on both the empty and the filled path, so the timing started above is always
        // closed.
        PerfLoggerUtil.doPerformanceLogging(thisMethod, start, true);
        PerfLog.stopLog(thisMethod, start, uniqueIndex, true, false);
        return pmtTrnRsltArray;
    }

}
