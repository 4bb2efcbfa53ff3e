package com.galtezo.ffs.bpw.custimpl.transfers.interfaces;

import com.galtezo.ffs.bpw.interfaces.TransferInfo;

import java.util.Hashtable;

/**
 * Processes (and reverts) the funds of transfers, immediately or as a scheduled batch whose
 * results come later through TransferFundsResult.
 */
public interface TransferFundsProcessing
{
	/**
	 * Immediate processing: nothing is awaited from TransferFundsResult.
	 */
	public void processImmediateTransferFunds(TransferInfo[] transferList, Hashtable extraInput) throws Exception;

	/**
	 * The results of scheduled processing come later through processTransferFundsRslt.
	 */
	public void processScheduledTransferFunds(TransferInfo[] transferList, Hashtable extraInput) throws Exception;

	/**
	 * The results of a scheduled revert come later through processRevertTransferFundsRslt.
	 */
	public void revertScheduledTransferFunds(TransferInfo[] transferList, Hashtable extraInput) throws Exception;

	public void revertImmediateTransferFunds(TransferInfo[] transferList, Hashtable extraInput) throws Exception;
}
