package com.galtezo.ffs.bpw.custimpl.transfers.interfaces;

import com.galtezo.ffs.bpw.interfaces.TransferInfo;

import java.util.Hashtable;

/**
 * Handles the external transfers the host could not process.
 */
public interface FailedTransfers
{
	/**
	 * Takes external TransferInfo items plus a hash, unlike FailedTransfer, which takes intrabank
	 * IntraTrnInfo.
	 */
	public void processFailedTransfers(TransferInfo[] transferinfos, Hashtable hash) throws Exception;
}
