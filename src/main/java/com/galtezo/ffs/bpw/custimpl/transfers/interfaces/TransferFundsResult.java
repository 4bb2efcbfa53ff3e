package com.galtezo.ffs.bpw.custimpl.transfers.interfaces;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Hands the results of scheduled funds processing and funds reverts to BPW.
 */
public interface TransferFundsResult
{
	/**
	 * Set the FI list and the process id before either result call; they apply to the next call.
	 */
	public void setScheduleFIIDList(ArrayList fiIdList);

	public void setProcessId(String processId);

	public void processTransferFundsRslt(String transferKey, Hashtable extraInput) throws Exception;

	public void processRevertTransferFundsRslt(String transferKey, Hashtable extraInput) throws Exception;
}
