package com.galtezo.ffs.bpw.master;

import com.galtezo.ffs.bpw.interfaces.IntraTrnRslt;
import com.galtezo.ffs.bpw.interfaces.PmtTrnRslt;
import com.galtezo.ffs.bpw.interfaces.TransferInfo;
import com.galtezo.ffs.bpw.interfaces.WireInfo;
import com.galtezo.ffs.util.FFSDebug;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the host's callback that takes results from the plug-in: every method records the
 * array it receives in a static store (read back with received(methodName)) and logs one line per item.
 */
public class BPWExternalProcessor {
    private static final Map<String, List<Object[]>> RECEIVED = new HashMap<>();

    public static synchronized List<Object[]> received(String method) {
        return new ArrayList<>(RECEIVED.getOrDefault(method, new ArrayList<>()));
    }

    public static synchronized void clearReceived() {
        RECEIVED.clear();
    }

    protected static synchronized void record(String method, Object[] items) {
        RECEIVED.computeIfAbsent(method, k -> new ArrayList<>()).add(items);
        for (Object item : items) {
            FFSDebug.log("BPWExternalProcessor." + method + ": " + item, 0);
        }
    }

    public void processIntraTrnRslt(IntraTrnRslt[] results) {
        record("processIntraTrnRslt", results);
    }

    public void processTransferBackendlRslt(TransferInfo[] results) {
        record("processTransferBackendlRslt", results);
    }

    public void processPmtTrnRslt(PmtTrnRslt[] results) {
        record("processPmtTrnRslt", results);
    }

    public void processWireApprovalRslt(WireInfo[] results) {
        record("processWireApprovalRslt", results);
    }

    public void processWireApprovalRevertRslt(WireInfo[] results) {
        record("processWireApprovalRevertRslt", results);
    }

    public void processWireBackendlRslt(WireInfo[] results) {
        record("processWireBackendlRslt", results);
    }
}
