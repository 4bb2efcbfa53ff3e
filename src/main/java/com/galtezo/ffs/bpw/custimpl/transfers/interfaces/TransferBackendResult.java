package com.galtezo.ffs.bpw.custimpl.transfers.interfaces;

import java.util.Hashtable;

/**
 * Reads the backend's results of an FI's external transfers and hands them to BPW.
 */
public interface TransferBackendResult
{
	/**
	 * Set the FI id and the process id before calling processTransferRslt.
	 */
	public void setFIID(String fiId);

	public void setProcessId(String processId);

	public void processTransferRslt(String dbTransKey, Hashtable extInfo) throws Exception;
}
