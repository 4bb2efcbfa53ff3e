package com.galtezo.ffs.bpw.custimpl;

import com.galtezo.ffs.ofx.interfaces.TypeUserData;
import com.galtezo.msgbroker.generated.MessageBroker.mdf.IFX14.TypeIFX_MSG;
import com.galtezo.msgbroker.generated.MessageBroker.mdf.IFX14.TypePmtAudRq;
import com.galtezo.msgbroker.generated.MessageBroker.mdf.IFX14.TypePmtAudRs;
import com.galtezo.msgbroker.generated.MessageBroker.mdf.IFX14.TypeRecPmtAudRq;
import com.galtezo.msgbroker.generated.MessageBroker.mdf.IFX14.TypeRecPmtAudRs;
import com.galtezo.msgbroker.generated.MessageBroker.mdf.IFX14.TypeRecXferAudRq;
import com.galtezo.msgbroker.generated.MessageBroker.mdf.IFX14.TypeRecXferAudRs;
import com.galtezo.msgbroker.generated.MessageBroker.mdf.IFX14.TypeXferAudRq;
import com.galtezo.msgbroker.generated.MessageBroker.mdf.IFX14.TypeXferAudRs;

/**
 * Customizable IFX audit handling. The default implementation logs every response and
 * returns no audit responses.
 */
public class IFXAuditHandler {

    /**
     * Default constructor.
     */
    public IFXAuditHandler() {
        // There should be no code here
    }
    /**
     * ifx log the remote IFX server response
     * 
     * @param ifxMsg,
     *            the remote server's response ifx message
     * @param rs,
     *            the request entry string
     * @return whether to log the response or not
     */
    public boolean logIFXResponse(TypeIFX_MSG ifxMsg, String rs) {
        // Returns true for every message, so every response is logged. Neither ifxMsg nor rs is
        // examined. The audit methods below all return null, so this class gives no audit response
        // for any payment, transfer, recurring payment or recurring transfer request.
        return true;
    }

    /**
     * Process IFX payment audit.
     * 
     * @param rq Request payment audit request.
     * @param userData User data.
     */
    public TypePmtAudRs processIFXPmtAudit(TypePmtAudRq rq, TypeUserData userData) {
        // TO DO: process IFX Payment Audit
        return null;
    }

    /**
     * Process IFX transfer audit.
     * 
     * @param rq Transfer audit request.
     * @param userData User data.
     */
    public TypeXferAudRs processIFXXferAudit(TypeXferAudRq rq, TypeUserData userData) {
        // TO DO: process IFX Transfer Audit
        return null;
    }

    /**
     * Process IFX recurring payment audit.
     * 
     * @param rq Recurring payment audit request.
     * @param userData User data.
     */
    public TypeRecPmtAudRs processIFXRecPmtAudit(TypeRecPmtAudRq rq, TypeUserData userData) {
        // TO DO: process IFX Recurring Payment Audit
        return null;
    }

    /**
     * Process IFX recurring transfer audit.
     * 
     * @param rq Recurring transfer audit request.
     * @param userData User data.
     */
    public TypeRecXferAudRs processIFXRecXferAudit(TypeRecXferAudRq rq, TypeUserData userData) {
        // TO DO: process IFX Recurring Transfer Audit
        return null;
    }
}
