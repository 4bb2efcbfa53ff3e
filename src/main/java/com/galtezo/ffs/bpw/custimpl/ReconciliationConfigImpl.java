package com.galtezo.ffs.bpw.custimpl;

import com.galtezo.ffs.bpw.interfaces.IntraTrnInfo;
import com.galtezo.ffs.bpw.interfaces.PmtInfo;
import com.galtezo.ffs.bpw.interfaces.Reconcilable;
import com.galtezo.ffs.bpw.interfaces.ReconciliationConfig;
import com.galtezo.ffs.bpw.interfaces.TransferInfo;
import com.galtezo.ffs.bpw.interfaces.WireInfo;
import com.galtezo.util.ThreadContext;
import com.galtezo.util.logging.PerfLog;
import com.galtezo.util.logging.PerfLogContext;
import com.sap.banking.common.interceptors.PerfLoggerUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class is an implementation of ReconciliationConfig.
 *
 */
public class ReconciliationConfigImpl implements ReconciliationConfig {
    protected Logger logger = LoggerFactory.getLogger(ReconciliationConfigImpl.class);
    protected static final int RECONCILIATION_ID_LENGTH = 32;
    protected static final String INTERNAL_TRANSFER_PREFIX = "ITR";
    protected static final String EXTERNAL_TRANSFER_PREFIX = "ETF";
    protected static final String BILL_PAYMENT_PREFIX = "PMT";
    protected static final String WIRE_TRANSFER_PREFIX = "WT";
    // The last number put after the date: the time in milliseconds, raised by one when needed.
    private static final AtomicLong LAST_NUMBER = new AtomicLong();

    /*
      * @see com.galtezo.ffs.bpw.interfaces.ReconciliationConfig#getReconciliationId(com.galtezo.ffs.bpw.interfaces.Reconcilable, java.util.Map)
      * This method returns the Reconciliation Id: a transaction type prefix followed by
      * the current date and a number that differs for each call, left-padded with zeros to a
      * fixed length.
      *
      */
    public String getReconciliationId(Reconcilable reconcilable, Map<String, Object> extraMap) throws Exception {
        String thisMethod = "ReconciliationConfigImpl.getReconciliationId: ";

        long start = System.currentTimeMillis();
        PerfLogContext perfLogContext = ThreadContext.getPerfLogContext();
        int uniqueIndex = 1;
        uniqueIndex = PerfLoggerUtil.populatePerfLogContext(thisMethod, perfLogContext, uniqueIndex, null, null);
        PerfLog.startLog(thisMethod, start, uniqueIndex, false);

        if (logger.isDebugEnabled()) {
            logger.debug(thisMethod + "Generating Reconciliation Id for transaction");
        }
        String reconciliationID = null;
        String transTypePrefix = "";

        // Order matters if a class implements several of these types: the first matching branch
        // chooses the prefix.
        if (reconcilable == null) {
            throw new Exception("Reconcilable should not be null");
        } else if (reconcilable instanceof IntraTrnInfo)
            transTypePrefix = INTERNAL_TRANSFER_PREFIX;
        else if (reconcilable instanceof PmtInfo)
            transTypePrefix = BILL_PAYMENT_PREFIX;
        else if (reconcilable instanceof TransferInfo)
            transTypePrefix = EXTERNAL_TRANSFER_PREFIX;
        else if (reconcilable instanceof WireInfo)
            transTypePrefix = WIRE_TRANSFER_PREFIX;
        else
            throw new Exception("Unsupported Reconcilable impelemenation");
        // reconcilable fields - need to append for uniqueness
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        // The date is followed by a number that grows with each call (the start time in
        // milliseconds, or one more than the last number), so no two transactions share an id.
        String dateValue = sdf.format(new Date());
        reconciliationID = dateValue + LAST_NUMBER.updateAndGet(last -> Math.max(last + 1, start));
        // The date and number are padded to 32 minus the prefix length, so the full id is always
        // 32 characters, e.g. "PMT" plus 8 zeros plus "20240115" plus "1705312800123".
        int leftPaddinglen = RECONCILIATION_ID_LENGTH - transTypePrefix.length();
        reconciliationID = StringUtils.leftPad(reconciliationID, leftPaddinglen, "0");
        reconciliationID = transTypePrefix + reconciliationID;
        PerfLoggerUtil.doPerformanceLogging(thisMethod, start, true);
        PerfLog.stopLog(thisMethod, start, uniqueIndex, true, false);

        return reconciliationID;
    }

}
