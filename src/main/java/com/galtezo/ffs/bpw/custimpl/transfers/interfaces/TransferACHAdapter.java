/*
 * Builds a NACHA file in two steps: startProcessTransfer fixes the FI, ACH FI, run flags and
 * process id, then processTransfer adds batches of transfers.
 */
package com.galtezo.ffs.bpw.custimpl.transfers.interfaces;

import com.galtezo.ffs.bpw.interfaces.ACHFIInfo;
import com.galtezo.ffs.bpw.interfaces.BPWFIInfo;
import com.galtezo.ffs.bpw.interfaces.TransferInfo;

import java.util.Hashtable;

/**
 * Builds the NACHA file of a run of external transfers.
 */
public interface TransferACHAdapter
{
	public void startProcessTransfer(BPWFIInfo fiInfo, ACHFIInfo achFIInfo, boolean createEmptyFile,
			boolean reRunCutOff, boolean doAuditLog, String processId) throws Exception;

	/**
	 * Called after start; the ACH handler passes an empty Hashtable here.
	 */
	public void processTransfer(TransferInfo[] transfers, Hashtable extraInfo) throws Exception;
}
