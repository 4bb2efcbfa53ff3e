/*
 * Walks a batch of failed transfers inside a performance-logging span, logging each one at debug
 * level 6 and branching on its event id. The span is opened on entry and closed after the closing
 * log line.
 */
package com.galtezo.ffs.bpw.custimpl.transfers;

import com.galtezo.ffs.bpw.custimpl.transfers.interfaces.FailedTransfers;
import com.galtezo.ffs.bpw.interfaces.TransferInfo;
import com.galtezo.ffs.util.FFSDebug;
import com.sap.banking.common.interceptors.PerfLoggerUtil;

import java.util.Hashtable;

/**
 * <p>FailedTransfersImpl implementation for processing status responses for failed transfer transactions</p>
 * 
 * 
 */
public class FailedTransfersImpl implements FailedTransfers {

	public void processFailedTransfers(TransferInfo[] transferinfos,
			Hashtable hash) throws Exception {
		String methodName = "FailedTransfers.processFailedTransfers:";
		long startTime = System.currentTimeMillis();
		// The returned index is passed back to stopPerfLogging so the end of this call is paired
		// with this start.
		int callsFromTheSameMethod = PerfLoggerUtil.startPerfLoggingAndGetUniqueIndex(methodName, startTime);
		// A null array ends the call before any debug logging; an empty array logs only start and
		// end.
		if (transferinfos == null) 
			return;
		
		int length = transferinfos.length;
		FFSDebug.log(methodName, " start ", 6);
		for (int i=0; i < length; i++)
		{
			FFSDebug.log(methodName, transferinfos[i].toString(), 6);
			// Event ids are compared as strings, so "0" and "2" match but a value such as "00" or
			// "02" matches neither branch.
			if (transferinfos[i].getEventId().equals(String.valueOf(0)))
			{
				//TODO: put your logic in here
			} else if (transferinfos[i].getEventId().equals(String.valueOf(2)))
			{
				//TODO: put your logic in here
			}
		}
		
		
		FFSDebug.log(methodName, " end ", 6);
		PerfLoggerUtil.stopPerfLogging(methodName, startTime, callsFromTheSameMethod);
	}

}
