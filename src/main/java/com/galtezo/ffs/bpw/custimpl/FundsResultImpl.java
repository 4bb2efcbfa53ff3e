package com.galtezo.ffs.bpw.custimpl;

import com.galtezo.ffs.bpw.custimpl.interfaces.FundsResult;
import com.galtezo.ffs.bpw.interfaces.FundsAllocRslt;
import com.galtezo.ffs.bpw.master.BPWExternalProcessor;
import com.galtezo.util.ThreadContext;
import com.galtezo.util.logging.PerfLog;
import com.galtezo.util.logging.PerfLogContext;
import com.sap.banking.common.interceptors.PerfLoggerUtil;

import java.util.ArrayList;
import java.util.Vector;

/**
 * Default implementation of the {@link FundsResult} interface. This simple sample
 * implementation reports a fixed successful funds allocation result and can be replaced
 * with a custom one.
 * 
 */
public class FundsResultImpl implements FundsResult {
	/**
	 * This stays null until setScheduleFIIDList is called. Until then, ProcessFundsRslt skips
	 * listing FI IDs.
	 */
	private ArrayList _fiIdList;
	public final static int SUCCESS = 0;
	public final static int ERROR = 2000;
	public final static int NSF = 10504;// insufficient fund
	/**
	 * Default constructor.
	 */
	public FundsResultImpl() {
		_fiIdList = null;
	}

	/**
	 * Sets the list of FI IDs used for scheduled processing.
	 * 
	 * @param fiIdList FI ID list.
	 */
	public void setScheduleFIIDList(ArrayList fiIdList) {
		_fiIdList = fiIdList;
		System.out.println("FundsResult.setScheduleFIIDList: fiIdList:" + _fiIdList);
	}

	/**
	 * Sends one fixed result with status SUCCESS for the given batch key to BPWExternalProcessor.
	 * The FI ID list is only printed and does not affect the result.
	 */
	public void ProcessFundsRslt(String batchKey) throws Exception {
		
		final String methodName = "FundsResultImpl.ProcessFundsRslt";
		long perfLogRqKey =  System.currentTimeMillis();
		PerfLogContext perfLogContext =  ThreadContext.getPerfLogContext();
		int logIndex = 1;
		logIndex = PerfLoggerUtil.populatePerfLogContext(methodName, perfLogContext, logIndex, null, null);
		PerfLog.startLog(methodName, perfLogRqKey, logIndex, false);
		
		System.out.println("+++ FundsResult.processFundsRslt ");
		if (_fiIdList != null) {
			int sizeFIID = _fiIdList.size();
			for (int i = 0; i < sizeFIID; i++) {
				System.out.println("FundsResult.processFundsRslt " + "FIID " + _fiIdList.get(i));
			}
		}
		// build a fixed sample funds allocation result
		int status = SUCCESS;
		// Customer ID and server TID are fixed sample values; only batchKey comes from the caller.
		FundsAllocRslt fundsAllocRslt = new FundsAllocRslt("12341234", "48", status, batchKey);
		Vector vec = new Vector();
		vec.addElement(fundsAllocRslt);
		// convert the vector to a FundsAllocRslt array
		try {
			FundsAllocRslt[] respFundsAllocInfo = (FundsAllocRslt[]) vec.toArray(new FundsAllocRslt[0]);
			// call bpw process funds allocation result
			BPWExternalProcessor bpw = new BPWExternalProcessor();
			bpw.ProcessFundAllocRslt(respFundsAllocInfo);
		} catch (Exception e) {
			e.printStackTrace();
			// The performance log is stopped before rethrowing, because the closing calls below
			// are skipped on an exception.
			PerfLoggerUtil.doPerformanceLogging(methodName, perfLogRqKey, true);
			PerfLog.stopLog(methodName, perfLogRqKey, logIndex, true, false);
			throw e;
		}
		PerfLoggerUtil.doPerformanceLogging(methodName, perfLogRqKey, true);
		PerfLog.stopLog(methodName, perfLogRqKey, logIndex, true, false);		
	}
}
