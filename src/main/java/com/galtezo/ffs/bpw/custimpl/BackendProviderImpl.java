/*
 * Serves as the banksim factory behind BackendProvider. Each getter builds a new implementation
 * object on every call, so unlike the shared handlers in BPWBackendHandlerProvider, no instance is
 * reused between callers. getBankingBackendType tags this provider as "banksim".
 * getExternalTransferBackendHandlerInstance turns a handler type string into one of four transfer
 * handler classes, with ACH as the default. The class keeps no state, so the getters may be called
 * in any order.
 */
package com.galtezo.ffs.bpw.custimpl;

import com.galtezo.ffs.bpw.custimpl.interfaces.BackendProvider;
import com.galtezo.ffs.bpw.custimpl.interfaces.CustomBackend;
import com.galtezo.ffs.bpw.custimpl.interfaces.FailedPayment;
import com.galtezo.ffs.bpw.custimpl.interfaces.FailedTransfer;
import com.galtezo.ffs.bpw.custimpl.interfaces.FailedWire;
import com.galtezo.ffs.bpw.custimpl.interfaces.FundsResult;
import com.galtezo.ffs.bpw.custimpl.interfaces.MobilePmtResult;
import com.galtezo.ffs.bpw.custimpl.interfaces.PmtResult;
import com.galtezo.ffs.bpw.custimpl.interfaces.RevertFundsAllocResult;
import com.galtezo.ffs.bpw.custimpl.interfaces.RevertWireApprovalResult;
import com.galtezo.ffs.bpw.custimpl.interfaces.SamplePmtResult;
import com.galtezo.ffs.bpw.custimpl.interfaces.WireApproval;
import com.galtezo.ffs.bpw.custimpl.interfaces.WireApprovalResult;
import com.galtezo.ffs.bpw.custimpl.interfaces.WireBackendHandler;
import com.galtezo.ffs.bpw.custimpl.interfaces.WireBackendResult;
import com.galtezo.ffs.bpw.custimpl.interfaces.XferResult;
import com.galtezo.ffs.bpw.custimpl.transfers.BASTransferBackendHandler;
import com.galtezo.ffs.bpw.custimpl.transfers.CompatibleACHTransferBackendHandler;
import com.galtezo.ffs.bpw.custimpl.transfers.CustomTransferBackendHandler;
import com.galtezo.ffs.bpw.custimpl.transfers.FailedTransfersImpl;
import com.galtezo.ffs.bpw.custimpl.transfers.SWIFTTransferBackendHandler;
import com.galtezo.ffs.bpw.custimpl.transfers.TransferBackendResultImpl;
import com.galtezo.ffs.bpw.custimpl.transfers.TransferFundsProcessingImpl;
import com.galtezo.ffs.bpw.custimpl.transfers.TransferFundsResultImpl;
import com.galtezo.ffs.bpw.custimpl.transfers.interfaces.FailedTransfers;
import com.galtezo.ffs.bpw.custimpl.transfers.interfaces.ITransferBackendHandler;
import com.galtezo.ffs.bpw.custimpl.transfers.interfaces.TransferBackendResult;
import com.galtezo.ffs.bpw.custimpl.transfers.interfaces.TransferFundsProcessing;
import com.galtezo.ffs.bpw.custimpl.transfers.interfaces.TransferFundsResult;
import com.galtezo.ffs.bpw.interfaces.FundsAllocator;
import com.galtezo.ffs.bpw.interfaces.ToBackend;

/**
 * This is a sample implementation of BackendProvider.
 */
public class BackendProviderImpl implements BackendProvider
{
    /**
     * Returns CustomBackendImpl, a different class from the MyCustomBackendImpl that
     * getMyCustomBackendInstance returns under the same CustomBackend type, so the caller chooses
     * the implementation by method, not by return type.
     */
    public CustomBackend getCustomBackendInstance() throws Exception {
        return new CustomBackendImpl();
    }

    /**
     * Gives the single failed-transfer handler from this package, not the FailedTransfersImpl from
     * the transfers package that getFailedTransfersInstance returns.
     */
    public FailedTransfer getFailedTransferInstance() throws Exception {
        return new FailedTransferImpl();
    }

    public FailedWire getFailedWireInstance() throws Exception {
        return new FailedWireImpl();
    }

    public FundsResult getFundsResultInstance() throws Exception {
        return new FundsResultImpl();
    }

    public CustomBackend getMyCustomBackendInstance() throws Exception {
        return new MyCustomBackendImpl();
    }

    public PmtResult getPmtResultInstance() throws Exception {
        return new PmtResultImpl();
    }

    public RevertFundsAllocResult getRevertFundsAllocResultInstance() throws Exception {
        return new RevertFundsAllocResultImpl();
    }

    public RevertWireApprovalResult getRevertWireApprovalResultInstance() throws Exception {
        return new RevertWireApprovalResultImpl();
    }

    public SamplePmtResult getSamplePmtResultInstance() throws Exception {
        return new SamplePmtResultImpl();
    }

    public WireApproval getWireApprovalInstance() throws Exception {
        return new WireApprovalImpl();
    }

    public WireApprovalResult getWireApprovalResultInstance() throws Exception {
        return new WireApprovalResultImpl();
    }

    public WireBackendHandler getWireBackendHandlerInstance() throws Exception {
        return new WireBackendHandlerImpl();
    }

    public WireBackendResult getWireBackendResultInstance() throws Exception {
        return new WireBackendResultImpl();
    }

    public XferResult getXferResultInstance() throws Exception {
        return new XferResultImpl();
    }

    /**
     * Comes from the transfers package and is typed as FailedTransfers, a separate interface from
     * the FailedTransfer returned by getFailedTransferInstance.
     */
    public FailedTransfers getFailedTransfersInstance() throws Exception {
        return new FailedTransfersImpl();
    }

    public TransferBackendResult getTransferBackendResultInstance() throws Exception{
        return new TransferBackendResultImpl();
    }

    public TransferFundsProcessing getTransferFundsProcessingInstance() throws Exception{
        return new TransferFundsProcessingImpl();
    }

    public TransferFundsResult getTransferFundsResultInstance() throws Exception{
        return new TransferFundsResultImpl();
    }

    @Override
    public ToBackend getToBackendInstance() throws Exception {
        return new ToBackendImpl();
    }

    /**
     * Builds the same FundsAllocatorImpl class that BPWBackendHandlerProvider registers under the
     * FundsAllocator name, but as a new object on each call rather than that shared one.
     */
    public FundsAllocator getFundsAllocatorInstance() throws Exception {
        return new FundsAllocatorImpl();
    }

    public FailedPayment getFailedPaymentInstance() throws Exception {
        return new FailedPaymentImpl();
    }

    public MobilePmtResult getMobilePmtResultInstance() throws Exception{
        return new MobilePmtResultImpl();
    }

    /**
	* Get the type of the Banking backend.
	*/
	public String getBankingBackendType()
	{
	 // The C4B provider returns "C4B" here and otherwise builds the same classes, so this string
	 // is what sets the banksim provider apart.
	 return "banksim";
	}

	/**
	 * Compares handlerType ignoring case and builds a new handler on every call, so "swift" and
	 * "SWIFT" both give a new SWIFT handler.
	 */
	public ITransferBackendHandler getExternalTransferBackendHandlerInstance(String handlerType) throws Exception
	{
		ITransferBackendHandler externalTransferBackendHandler = null;

		if ("ACH".equalsIgnoreCase(handlerType))
		{
			externalTransferBackendHandler = new CompatibleACHTransferBackendHandler();
		}
		else if ("SWIFT".equalsIgnoreCase(handlerType))
		{
			externalTransferBackendHandler = new SWIFTTransferBackendHandler();
		}
		else if ("BAS".equalsIgnoreCase(handlerType))
		{
			// Unlike the C4B provider, this one does not accept "C4B", so that value falls through
			// to the ACH default.
			externalTransferBackendHandler = new BASTransferBackendHandler();
		}
		else if ("CUSTOM".equalsIgnoreCase(handlerType))
		{
			externalTransferBackendHandler = new CustomTransferBackendHandler();
		}
		else
		{
			// Unknown types, and null as well because equalsIgnoreCase(null) is false, end here.
			// For example "WIRE" yields the same CompatibleACHTransferBackendHandler as "ACH".
			externalTransferBackendHandler = new CompatibleACHTransferBackendHandler();
		}

		return externalTransferBackendHandler;
	}

}
