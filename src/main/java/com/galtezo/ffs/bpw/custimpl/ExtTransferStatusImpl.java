package com.galtezo.ffs.bpw.custimpl;

import com.galtezo.ffs.bpw.interfaces.ExtTransferStatus;
import com.galtezo.ffs.bpw.interfaces.TransferInfo;
import com.galtezo.ffs.util.FFSDebug;
import com.galtezo.util.ThreadContext;
import com.galtezo.util.logging.PerfLog;
import com.galtezo.util.logging.PerfLogContext;
import com.sap.banking.common.interceptors.PerfLoggerUtil;

import java.util.HashMap;

/**
 * This class is used to test external transfer status calls
 *
 */
public class ExtTransferStatusImpl implements ExtTransferStatus {
	/**
	 * Returns null for a null or empty input; otherwise returns the same objects, changed in
	 * place, in the same order.
	 */
	public TransferInfo[] getExernalTransferStatus( TransferInfo[] transArray, HashMap<String, Object> extrafields) throws Exception
 	{
 	    final String thisMethod = "ExtTransferStatusImpl.getExernalTransferStatus : ";
 	    
 		long start = System.currentTimeMillis();
 		final PerfLogContext perfLogContext = ThreadContext.getPerfLogContext();
 		int uniqueIndex = 1;
 		uniqueIndex = PerfLoggerUtil.populatePerfLogContext( thisMethod, perfLogContext, uniqueIndex, null, null);

 		PerfLog.startLog(thisMethod, start, uniqueIndex, false);
 		
 		TransferInfo[] transInfoRslt = null;
 		// Nothing is logged to the backend section unless at least one transfer is passed in.
 		if (transArray != null && transArray.length > 0) {
         	// make your backend call here which returns the transInfoRslt result which is an array of transfer info
         	FFSDebug.log(thisMethod);
         	final int size = transArray.length;
         	transInfoRslt = new TransferInfo[size];
         	
         	for( int idx = 0; idx < transArray.length; idx++)
            {
        			FFSDebug.log("Getting transaction status from the backend for srvrTid : " + transArray[idx].getSrvrTId());
        			// Copies the reference, not the object, so the caller's array sees the new
        			// status too.
        			transInfoRslt[idx] = transArray[idx];
        			transInfoRslt[idx].setPrcStatus("POSTEDON"); // Set the prcStatus to whatever the status the transfer was on the backend
        			transInfoRslt[idx].setStatusCode(0); // Set the status code to whatever the backend returned
            }
         }
 			
 		// Performance logging runs on every path, including empty input, so the perf log entries
 		// stay paired.
 		PerfLoggerUtil.doPerformanceLogging( thisMethod, start, true);
 		PerfLog.stopLog(thisMethod, start, uniqueIndex, true, false);
 		
 		return transInfoRslt;
 	}
}
