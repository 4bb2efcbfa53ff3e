/*
 * Answers an IFX signon request with a response that echoes the customer identifier from the
 * request and reports success. A password signon or a certificate signon is read the same way,
 * with the login ID taken before the permanent ID. Performance logging is started at the top of
 * the method and stopped once the response is built.
 */
package com.galtezo.ffs.bpw.custimpl;

import com.galtezo.msgbroker.generated.MessageBroker.mdf.IFX14.TypeCustId;
import com.galtezo.msgbroker.generated.MessageBroker.mdf.IFX14.TypeSeverity;
import com.galtezo.msgbroker.generated.MessageBroker.mdf.IFX14.TypeSignonRq;
import com.galtezo.msgbroker.generated.MessageBroker.mdf.IFX14.TypeSignonRs;
import com.galtezo.msgbroker.generated.MessageBroker.mdf.IFX14.TypeSignonRs_1;
import com.galtezo.msgbroker.generated.MessageBroker.mdf.IFX14.TypeStatus;
import com.galtezo.msgbroker.generated.MessageBroker.mdf.IFX14.TypeStatusCode;
import com.galtezo.util.ThreadContext;
import com.galtezo.util.logging.PerfLog;
import com.galtezo.util.logging.PerfLogContext;
import com.sap.banking.common.interceptors.PerfLoggerUtil;

/**
 * Override default IFX Signon functionality.
 * 
 * 
 */
public class IFXSignOnHandler {

    /**
     * Default constructor.
     */
    public IFXSignOnHandler() {
        // There should be no code here
    }

    /**
     * Override the default implementation of the signOn handler
     * 
     * @param rq The signon request
     */
    public TypeSignonRs processIFXSignOn(TypeSignonRq rq) throws Exception {
        final String methodName = "IFXSignOnHandler.processIFXSignOn";
        // The current time serves as the request key, and the same method name, key and index must
        // be passed again to the stop calls further down.
        long perfLogRqKey =  System.currentTimeMillis();
        PerfLogContext perfLogContext =  ThreadContext.getPerfLogContext();
        int logIndex = 1;
        logIndex = PerfLoggerUtil.populatePerfLogContext(methodName, perfLogContext, logIndex, null, null);
        PerfLog.startLog(methodName, perfLogRqKey, logIndex, false);
        // A null request gets a null response, and no response object is built.
        if (rq == null) {
            return null;
        }
        TypeSignonRs rs = new TypeSignonRs();
        rs.SignonRs_1 = new TypeSignonRs_1();
        rs.SignonRs_1.CustIdExists = true;
        // The customer ID starts out empty and is filled only when a known signon form is found
        // below.
        rs.SignonRs_1.CustId = new TypeCustId();

        // The __memberName field tells which form of the request is filled in. Any name other than
        // "SignonPswd" or "SignonCert", or a missing SignonRq_1, leaves the customer ID with
        // neither a login ID nor a permanent ID.
        if (rq.SignonRq_1Exists) {
            if (rq.SignonRq_1.__memberName.equals("SignonPswd")) {
                // When both IDs exist, only the login ID and SPName are copied, because the
                // permanent-ID branch is an else.
                if (rq.SignonRq_1.SignonPswd.CustId.CustLoginIdExists) {
                    rs.SignonRs_1.CustId.CustLoginIdExists = true;
                    rs.SignonRs_1.CustId.CustLoginId = rq.SignonRq_1.SignonPswd.CustId.CustLoginId;
                    rs.SignonRs_1.CustId.SPName = rq.SignonRq_1.SignonPswd.CustId.SPName;
                } else if (rq.SignonRq_1.SignonPswd.CustId.CustPermIdExists) {
                    rs.SignonRs_1.CustId.CustPermIdExists = true;
                    rs.SignonRs_1.CustId.CustPermId = rq.SignonRq_1.SignonPswd.CustId.CustPermId;
                    rs.SignonRs_1.CustId.SPName = rq.SignonRq_1.SignonPswd.CustId.SPName;
                }
            } else if (rq.SignonRq_1.__memberName.equals("SignonCert")) {
                if (rq.SignonRq_1.SignonCert.CustId.CustLoginIdExists) {
                    rs.SignonRs_1.CustId.CustLoginIdExists = true;
                    rs.SignonRs_1.CustId.CustLoginId = rq.SignonRq_1.SignonCert.CustId.CustLoginId;
                    rs.SignonRs_1.CustId.SPName = rq.SignonRq_1.SignonCert.CustId.SPName;
                } else if (rq.SignonRq_1.SignonCert.CustId.CustPermIdExists) {
                    rs.SignonRs_1.CustId.CustPermIdExists = true;
                    rs.SignonRs_1.CustId.CustPermId = rq.SignonRq_1.SignonCert.CustId.CustPermId;
                    rs.SignonRs_1.CustId.SPName = rq.SignonRq_1.SignonCert.CustId.SPName;
                }
            }
        }

        // Every non-null request receives status code "0" with severity INFO, whatever identifier
        // was found.
        rs.SignonRs_1.StatusExists = true;
        rs.SignonRs_1.Status = new TypeStatus();
        rs.SignonRs_1.Status.StatusCode = new TypeStatusCode();
        rs.SignonRs_1.Status.StatusCode.data = "0"; // OK
        rs.SignonRs_1.Status.Severity = new TypeSeverity();
        rs.SignonRs_1.Status.Severity.data = "INFO";
        // These calls close the log that startLog opened, using the same method name, key and
        // index.
        PerfLoggerUtil.doPerformanceLogging(methodName, perfLogRqKey, true);
        PerfLog.stopLog(methodName, perfLogRqKey, logIndex, true, false);

        return rs;
    }
}
