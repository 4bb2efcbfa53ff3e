package com.galtezo.ffs.bpw.custimpl.transfers.interfaces;

import com.galtezo.ffs.bpw.interfaces.TransferInfo;

import java.util.HashMap;

/**
 * Posts a run of external transfers (with their event "0"/"2" batch markers) to one kind of
 * backend; the host picks the handler by type from the backend provider.
 */
public interface ITransferBackendHandler
{
	/** Keys of what the host puts in the hash for the ACH handler. */
	public static final String BPW_FI_INFO = "BPWFIInfo";
	/**
	 * The ACH handler casts this value to ACHFIInfo, so a value of another type throws
	 * ClassCastException.
	 */
	public static final String ACH_FI_INFO = "ACHFIInfo";
	/**
	 * Flags must be Boolean; a missing value or any other type reads as false.
	 */
	public static final String CREATE_EMPTY_FILE = "CreateEmptyFile";
	public static final String RERUN_CUTOFF = "ReRunCutOff";
	public static final String DO_AUDIT_LOG = "DoAuditLog";
	/**
	 * Read as a String by cast.
	 */
	public static final String PROCESS_ID = "ProcessId";

	/**
	 * May be called several times in one run; event "0" and "2" items mark where a file starts and
	 * ends.
	 */
	public void processTransfer(TransferInfo[] transfers, HashMap hash) throws Exception;
}
