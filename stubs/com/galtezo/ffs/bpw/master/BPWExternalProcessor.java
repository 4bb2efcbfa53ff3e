package com.galtezo.ffs.bpw.master;

import com.galtezo.ffs.bpw.interfaces.IntraTrnRslt;
import com.galtezo.ffs.bpw.interfaces.PmtTrnRslt;
import com.galtezo.ffs.bpw.interfaces.TransferInfo;
import com.galtezo.ffs.bpw.interfaces.WireInfo;
import com.galtezo.ffs.bpw.interfaces.ETFACHBatchInfo;
import com.galtezo.ffs.bpw.interfaces.ETFACHEntryInfo;
import com.galtezo.ffs.bpw.interfaces.ETFACHFileInfo;
import com.galtezo.ffs.bpw.interfaces.FundsAllocRslt;
import com.galtezo.ffs.interfaces.FFSException;
import com.galtezo.ffs.util.FFSDebug;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the host's callback that takes results from the plug-in: every method records the
 * array it receives in a static store (read back with received(methodName)) and logs one line per item.
 * A test may make a method fail (failOn), as the host does when it cannot store what it is given.
 */
public class BPWExternalProcessor {
    private static final Map<String, List<Object[]>> RECEIVED = new HashMap<>();

    public static synchronized List<Object[]> received(String method) {
        return new ArrayList<>(RECEIVED.getOrDefault(method, new ArrayList<>()));
    }

    public static synchronized void clearReceived() {
        RECEIVED.clear();
        FAILING.clear();
    }

    private static final java.util.Set<String> FAILING = new java.util.HashSet<>();

    /** From now until clearReceived(), the named method throws FFSException and records nothing. */
    public static synchronized void failOn(String method) {
        FAILING.add(method);
    }

    protected static synchronized void record(String method, Object[] items) throws FFSException {
        if (FAILING.contains(method)) {
            throw new FFSException("BPW failed in " + method);
        }
        RECEIVED.computeIfAbsent(method, k -> new ArrayList<>()).add(items);
        for (Object item : items) {
            FFSDebug.log("BPWExternalProcessor." + method + ": " + item, 0);
        }
    }

    public void processIntraTrnRslt(IntraTrnRslt[] results) throws FFSException {
        record("processIntraTrnRslt", results);
    }

    public void processTransferBackendlRslt(TransferInfo[] results) throws FFSException {
        record("processTransferBackendlRslt", results);
    }

    public void processPmtTrnRslt(PmtTrnRslt[] results) throws FFSException {
        record("processPmtTrnRslt", results);
    }

    public void processWireApprovalRslt(WireInfo[] results) throws FFSException {
        record("processWireApprovalRslt", results);
    }

    public void processWireApprovalRevertRslt(WireInfo[] results) throws FFSException {
        record("processWireApprovalRevertRslt", results);
    }

    public void processWireBackendlRslt(WireInfo[] results) throws FFSException {
        record("processWireBackendlRslt", results);
    }

    // external transfers and their ACH audit records; an added audit record gets an id
    private static int etfAuditId;

    private static synchronized String nextEtfAuditId(String prefix) {
        return prefix + (++etfAuditId);
    }

    public void processTransferFundRslt(TransferInfo[] results) throws FFSException {
        record("processTransferFundRslt", results);
    }

    public void processTransferFundRevertRslt(TransferInfo[] results) throws FFSException {
        record("processTransferFundRevertRslt", results);
    }

    public ETFACHFileInfo addETFACHFile(String dbTransKey, ETFACHFileInfo info) throws FFSException {
        info.setFileId(nextEtfAuditId("ETFFILE"));
        record("addETFACHFile", new Object[] { info });
        return info;
    }

    public ETFACHFileInfo updateETFACHFileWithCtrlInfo(String dbTransKey, ETFACHFileInfo info) throws FFSException {
        record("updateETFACHFileWithCtrlInfo", new Object[] { info });
        return info;
    }

    public ETFACHFileInfo deleteETFACHFile(String dbTransKey, ETFACHFileInfo info) throws FFSException {
        record("deleteETFACHFile", new Object[] { info });
        return info;
    }

    public ETFACHBatchInfo addETFACHBatch(String dbTransKey, ETFACHBatchInfo info) throws FFSException {
        info.setBatchId(nextEtfAuditId("ETFBATCH"));
        record("addETFACHBatch", new Object[] { info });
        return info;
    }

    public ETFACHBatchInfo updateETFACHBatchWithCtrlInfo(String dbTransKey, ETFACHBatchInfo info) throws FFSException {
        record("updateETFACHBatchWithCtrlInfo", new Object[] { info });
        return info;
    }

    public ETFACHBatchInfo deleteETFACHBatch(String dbTransKey, ETFACHBatchInfo info) throws FFSException {
        record("deleteETFACHBatch", new Object[] { info });
        return info;
    }

    public ETFACHEntryInfo addETFACHEntry(String dbTransKey, ETFACHEntryInfo info) throws FFSException {
        info.setEntryId(nextEtfAuditId("ETFENTRY"));
        record("addETFACHEntry", new Object[] { info });
        return info;
    }

    // funds allocation results
    public void ProcessFundAllocRslt(FundsAllocRslt[] results) throws FFSException {
        record("ProcessFundAllocRslt", results);
    }
}
