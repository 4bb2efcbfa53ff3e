package com.galtezo.ffs.bpw.custimpl;

import com.galtezo.ffs.bpw.custimpl.interfaces.FailedTransfer;
import com.galtezo.ffs.bpw.interfaces.IntraTrnInfo;

/**
 * Default implementation of the {@link FailedTransfer} interface. This simple sample
 * implementation only prints the failed transfers and can be replaced with a custom one.
 */
public class FailedTransferImpl implements FailedTransfer {
	/**
	 * Default constructor.
	 */
	public FailedTransferImpl() {
		// There should be no code here
	}

	/**
	 * Process failed transfers. Each failed transfer is printed with its server TID and status.
	 * 
	 */
	public void processFailedTransfers(IntraTrnInfo[] failedXfers) throws Exception {
		// A null array throws NullPointerException here and an empty one prints nothing. A null
		// element also throws, because its fields are read directly.
		for (int i = 0; i < failedXfers.length; i++) {
			System.out.println("FailedTransfer.processFailedTransfers: srvrTid=" + failedXfers[i].srvrTid + ",status=" + failedXfers[i].status);
		}
	}

}
