package com.galtezo.ffs.bpw.custimpl.transfers;

import com.galtezo.ffs.bpw.custimpl.transfers.interfaces.ITransferBackendHandler;
import com.galtezo.ffs.bpw.interfaces.TransferInfo;
import com.galtezo.ffs.bpw.master.BPWExternalProcessor;

/**
 * <p>Base of the transfer backend handlers: each posts the transfers its own way and hands
 * them back to BPW.</p>
 */
public abstract class AbstractTransferBackendHandler implements ITransferBackendHandler {

	/**
	 * Hands the transfers (markers included) to BPW as external transfer backend results.
	 */
	protected void processResults(TransferInfo[] transfers) throws Exception {
		// A new processor each call, so no processor state carries over between calls.
		BPWExternalProcessor bpwExtProcessor = new BPWExternalProcessor();
		// Any exception from BPW propagates to the caller of processTransfer.
		bpwExtProcessor.processTransferBackendlRslt(transfers);
	}
}
