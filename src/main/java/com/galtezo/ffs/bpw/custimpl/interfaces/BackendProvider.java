/*
 * Lists the factory methods the host calls to get the plug-in's backend hooks. These cover failure
 * hooks, result readers that take an FI list before a batch key, wire and funds handlers, and an
 * external transfer handler picked by a type string. Every getter except getBankingBackendType
 * declares Exception, so a failed instantiation reaches the caller.
 */
package com.galtezo.ffs.bpw.custimpl.interfaces;

import com.galtezo.ffs.bpw.custimpl.transfers.interfaces.FailedTransfers;
import com.galtezo.ffs.bpw.custimpl.transfers.interfaces.ITransferBackendHandler;
import com.galtezo.ffs.bpw.custimpl.transfers.interfaces.TransferBackendResult;
import com.galtezo.ffs.bpw.custimpl.transfers.interfaces.TransferFundsProcessing;
import com.galtezo.ffs.bpw.custimpl.transfers.interfaces.TransferFundsResult;
import com.galtezo.ffs.bpw.interfaces.FundsAllocator;
import com.galtezo.ffs.bpw.interfaces.ToBackend;

/**
 * Hands the host the plug-in's backend classes: one new instance per call.
 */
public interface BackendProvider
{
    CustomBackend getCustomBackendInstance() throws Exception;

    /**
     * Takes intrabank IntraTrnInfo items, whereas the FailedTransfers getter below returns a hook
     * for external TransferInfo items plus a Hashtable.
     */
    FailedTransfer getFailedTransferInstance() throws Exception;

    FailedWire getFailedWireInstance() throws Exception;

    FundsResult getFundsResultInstance() throws Exception;

    /**
     * Returns the same CustomBackend type as getCustomBackendInstance; the host tests expect the
     * two instances to print different markers.
     */
    CustomBackend getMyCustomBackendInstance() throws Exception;

    /**
     * PmtResult, SamplePmtResult and MobilePmtResult declare the same two methods,
     * setScheduleFIIDList and then ProcessPmtRslt.
     */
    PmtResult getPmtResultInstance() throws Exception;

    RevertFundsAllocResult getRevertFundsAllocResultInstance() throws Exception;

    RevertWireApprovalResult getRevertWireApprovalResultInstance() throws Exception;

    SamplePmtResult getSamplePmtResultInstance() throws Exception;

    WireApproval getWireApprovalInstance() throws Exception;

    WireApprovalResult getWireApprovalResultInstance() throws Exception;

    WireBackendHandler getWireBackendHandlerInstance() throws Exception;

    WireBackendResult getWireBackendResultInstance() throws Exception;

    XferResult getXferResultInstance() throws Exception;

    FailedTransfers getFailedTransfersInstance() throws Exception;

    TransferBackendResult getTransferBackendResultInstance() throws Exception;

    TransferFundsProcessing getTransferFundsProcessingInstance() throws Exception;

    TransferFundsResult getTransferFundsResultInstance() throws Exception;

    /**
     * ToBackend and FundsAllocator come from the BPW interfaces package rather than the plug-in's
     * own interfaces.
     */
    ToBackend getToBackendInstance() throws Exception;

    FundsAllocator getFundsAllocatorInstance() throws Exception;

    FailedPayment getFailedPaymentInstance() throws Exception;

    MobilePmtResult getMobilePmtResultInstance() throws Exception;

    /** The type of the banking backend the provider serves. */
    String getBankingBackendType();

    /** The external transfer handler of the type ("ACH", "SWIFT", "BAS", "CUSTOM", ...). */
    ITransferBackendHandler getExternalTransferBackendHandlerInstance(String handlerType) throws Exception;
}
