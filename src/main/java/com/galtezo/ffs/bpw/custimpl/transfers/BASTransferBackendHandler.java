/*
 * Forwards each batch of transfers to a ToBackendImpl by passing the whole array to its
 * processExtTrn method.
 */
package com.galtezo.ffs.bpw.custimpl.transfers;

import com.galtezo.ffs.bpw.custimpl.ToBackendImpl;
import com.galtezo.ffs.bpw.interfaces.ToBackend;
import com.galtezo.ffs.bpw.interfaces.TransferInfo;

import java.util.HashMap;

/**
 * <p>Transfer backend handler that passes transfer transactions to ToBackendImpl</p>
 * 
 * 
 */
public class BASTransferBackendHandler extends AbstractTransferBackendHandler {

	public void processTransfer(TransferInfo[] _transfers, HashMap hash) throws Exception {
		// A new backend object is created on every call rather than kept in a field.
		ToBackend _toBackend = new ToBackendImpl();
		_toBackend.processExtTrn(_transfers);
	}

}
