package com.galtezo.ffs.bpw.interfaces;

import java.util.HashMap;

/** Stand-in for the host's interface of the plug-in's backend for transfers and bill payments. */
public interface ToBackend {
    int ProcessIntraTrn(IntraTrnInfo[] intraTrnArray) throws Exception;

    IntraTrnRslt ProcessImmediateIntraTrn(IntraTrnInfo intraTrn) throws Exception;

    int processExtTrn(TransferInfo[] extTrnArray) throws Exception;

    PmtTrnRslt processImmediateBillPayment(PmtInfo pmtInfo, HashMap<String, Object> extraMap) throws Exception;

    void processScheduledBillPayments(PmtInfo[] pmtinfo, HashMap<String, Object> extraMap) throws Exception;
}
