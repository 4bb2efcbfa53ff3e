package com.galtezo.ffs.bpw.custimpl.transfers;

import com.galtezo.ffs.bpw.interfaces.ACHFIInfo;
import com.galtezo.ffs.bpw.interfaces.BPWFIInfo;
import com.galtezo.ffs.bpw.interfaces.TransferInfo;
import com.galtezo.ffs.util.FFSDebug;

import java.util.HashMap;
import java.util.Hashtable;

/**
 * <p>Transfer backend handler that writes the transfers into a NACHA file through one
 * TransferACHAdapterImpl, then hands them to BPW.</p>
 */
public class CompatibleACHTransferBackendHandler extends AbstractTransferBackendHandler {

	/**
	 * Kept across calls so that one NACHA file can span several calls; one handler instance
	 * therefore belongs to one run.
	 */
	private TransferACHAdapterImpl _achAdapter = null;

	/**
	 * The first call starts the adapter with the FI, ACH FI, flags and process id the host puts
	 * in hash; later calls go on with the same adapter, so one file may span several calls
	 * between its event "0" and "2" markers.
	 */
	public void processTransfer(TransferInfo[] transfers, HashMap hash) throws Exception {
		FFSDebug.log("CompatibleACHTransferBackendHandler.processTransfer: start", 6);
		if (_achAdapter == null) {
			_achAdapter = new TransferACHAdapterImpl();
			// Only the first hash is read. A missing flag counts as false, because
			// Boolean.TRUE.equals is false for null and for any non-Boolean value.
			_achAdapter.startProcessTransfer((BPWFIInfo) hash.get(BPW_FI_INFO), (ACHFIInfo) hash.get(ACH_FI_INFO),
					Boolean.TRUE.equals(hash.get(CREATE_EMPTY_FILE)), Boolean.TRUE.equals(hash.get(RERUN_CUTOFF)),
					Boolean.TRUE.equals(hash.get(DO_AUDIT_LOG)), (String) hash.get(PROCESS_ID));
		}
		// The adapter always gets a new, empty Hashtable; nothing else from hash reaches it.
		_achAdapter.processTransfer(transfers, new Hashtable());
		// Results go to BPW only after the adapter returns; if the adapter throws, BPW gets
		// nothing from this call.
		processResults(transfers);
		FFSDebug.log("CompatibleACHTransferBackendHandler.processTransfer: end", 6);
	}
}
