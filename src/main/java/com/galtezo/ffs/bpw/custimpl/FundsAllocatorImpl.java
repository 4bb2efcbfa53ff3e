package com.galtezo.ffs.bpw.custimpl;

import com.galtezo.ffs.bpw.custimpl.util.BPWCustImplUtils;
import com.galtezo.ffs.bpw.interfaces.BankSimulator;
import com.galtezo.ffs.bpw.interfaces.FundsAllocInfo;
import com.galtezo.ffs.bpw.interfaces.FundsAllocRslt;
import com.galtezo.ffs.bpw.interfaces.FundsAllocator;
import com.galtezo.ffs.bpw.interfaces.IntraTrnInfo;
import com.galtezo.ffs.bpw.interfaces.IntraTrnRslt;
import com.galtezo.ffs.bpw.interfaces.PropertyConfig;
import com.galtezo.ffs.bpw.master.FundAllocRsltProcessor;
import com.galtezo.ffs.util.FFSDebug;
import com.galtezo.ffs.util.FFSRegistry;
import com.galtezo.ffs.util.banksim.FFSBanksimUtil;
import com.galtezo.util.ThreadContext;
import com.galtezo.util.logging.PerfLog;
import com.galtezo.util.logging.PerfLogContext;
import com.sap.banking.common.interceptors.PerfLoggerUtil;
import com.sap.banking.io.beans.FileWriter;

import java.io.BufferedWriter;
import java.io.PrintWriter;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;

/**
 * Default implementation of the {@link FundsAllocator} interface. This simple sample
 * implementation processes funds allocations through the bank simulator, a loop back or a
 * file, depending on the configured backend type, and can be replaced with a custom one.
 * 
 */
public class FundsAllocatorImpl implements FundsAllocator {
	/**
	 * Results collect here across the loop in addFundsVerification. The list is cleared only after
	 * the result processor returns normally. After a failure, the old results stay and go out
	 * again with the next call. Concurrent calls on one instance share this list.
	 */
	ArrayList _result = new ArrayList();
	/**
	 * DateTimeFormatter is immutable, so one static instance serves all callers. It yields eight
	 * digits: year, month, day.
	 */
	public static DateTimeFormatter sdf=DateTimeFormatter.ofPattern("yyyyMMdd");
	/**
	 * Default constructor.
	 */
	public FundsAllocatorImpl() {
		// There should be no code here
	}

	/**
	 * Processes the funds allocations with event sequence 1 and passes their results to the
	 * funds allocation result processor.
	 * 
	 * @param fundsAllocArray Funds to be allocated.
	 */
	public void addFundsVerification(FundsAllocInfo[] fundsAllocArray) throws Exception {
		final String methodName = "FundsAllocatorImpl.addFundsVerification";
		// The millisecond time is the key that pairs startLog with each stopLog below. Every stop
		// path must pass the same key and logIndex.
		long perfLogRqKey =  System.currentTimeMillis();
		PerfLogContext perfLogContext =  ThreadContext.getPerfLogContext();
		int logIndex = 1;
		logIndex = PerfLoggerUtil.populatePerfLogContext(methodName, perfLogContext, logIndex, null, null);
		PerfLog.startLog(methodName, perfLogRqKey, logIndex, false);
		
		for (int i = 0; i < fundsAllocArray.length; i++) {
			// Only sequence 1 goes to the backend and yields a result. Sequences 0 and 2, and any
			// other value, are only logged.
			if (fundsAllocArray[i].eventSequence == 1) {
				//Call the backend get the funds allocation result
			    int status=processTrans(fundsAllocArray[i]);	
				_result.add(new FundsAllocRslt(fundsAllocArray[i].customerId, fundsAllocArray[i].srvrTid, status, fundsAllocArray[i].batchKey));
			}
			else if (fundsAllocArray[i].eventSequence == 0 || fundsAllocArray[i].eventSequence == 2) {
				// nothing to do for these event sequences
			}
				// This log runs for every entry, whatever its event sequence.
				FFSDebug.log("+++ FundsAllocator.addFundsVerification SrvrTID=" + fundsAllocArray[i].srvrTid + ",amount[" + i + "]=" + fundsAllocArray[i].amount + ",currency[" + i + "]=" + fundsAllocArray[i].curDef + ",duplicate=" + fundsAllocArray[i].possibleDuplicate,
							6);
		}
		
		if(_result.size()>0){
			//Call the funds allocation result processor
			
			try{
				// toArray fills a typed array of exactly the right size and returns it, so the
				// cast matches the array's own type.
				FundsAllocRslt[] tmpRslt=new FundsAllocRslt[_result.size()];
				tmpRslt=(FundsAllocRslt[]) _result.toArray(tmpRslt);
				FundAllocRsltProcessor.ProcessFundAllocRslt(tmpRslt);
				_result.clear();
			}
			catch(Exception e){
				FFSBanksimUtil.log(e, "Failed calling FundAllocRsltProcessor.ProcessFundAllocRslt");
				// The performance log is closed here before rethrowing, because the closing calls
				// at the end of the method are skipped on an exception.
				PerfLoggerUtil.doPerformanceLogging(methodName, perfLogRqKey, true);
				PerfLog.stopLog(methodName, perfLogRqKey, logIndex, true, false);
				throw e;
			}
		}
		
		PerfLoggerUtil.doPerformanceLogging(methodName, perfLogRqKey, true);
		PerfLog.stopLog(methodName, perfLogRqKey, logIndex, true, false);
	}

	/**
	 * Revert funds allocation. This sample implementation only logs the funds allocations.
	 * 
	 * @param fundsAllocArray Funds to be allocated.
	 */
	public void revertFundsAllocation(FundsAllocInfo[] fundsAllocArray) throws Exception {
		for (int i = 0; i < fundsAllocArray.length; i++) {
			if (fundsAllocArray[i].eventSequence == 1 || fundsAllocArray[i].eventSequence == 0 || fundsAllocArray[i].eventSequence == 2) {
				// nothing to do for these event sequences
			}
			FFSDebug.log("+++ FundsAllocator.revertFundsAllocation SrvrTID=" + fundsAllocArray[i].srvrTid + ",amount[" + i + "]=" + fundsAllocArray[i].amount + ",currency[" + i + "]=" + fundsAllocArray[i].curDef + ",duplicate=" + fundsAllocArray[i].possibleDuplicate,
					6);
		}
	}

	/**
	 * Process regular transfer funds allocation.
	 *
	 * @param fundsAlloc Regular funds transfer to be allocated.
	 * @return funds allocation result code.
	 * @throws Exception exception
	 */
	public int processFundsAllocation(FundsAllocInfo fundsAlloc) throws Exception {
		FFSDebug.log("+++ FundsAllocator.processFundsAllocation srvrTID=" + fundsAlloc.srvrTid + ",amount=" + fundsAlloc.amount + ",currency=" + fundsAlloc.curDef, 6);
		return processTrans(fundsAlloc);
	}

	/**
	 * Process revert regular transfer funds allocation.
	 *
	 * @param fundsAlloc Regular funds transfer to be allocated.
	 * @return funds allocation result code.
	 * @throws Exception exception
	 */
	public int processRevertFundsAllocation(FundsAllocInfo fundsAlloc) throws Exception {
		System.out.println("+++ FundsAllocator.processRevertFundsAllocation srvrTID=" + fundsAlloc.srvrTid + ",amount=" + fundsAlloc.amount + ",currency=" + fundsAlloc.curDef);
		// Always reports success without reverting anything.
		return 0;
	}
	/**
	 * Process the fund info with the configured backend type: 0 uses the bank simulator,
	 * 2 writes the fund to a file, any other value succeeds without processing.
	 * 
	 * @param fund,
	 *            the fund to be processed
	 * @return the processing status
	 */
	public int processTrans(FundsAllocInfo fund)throws Exception
	{
		// -1 marks a blank or non-integer setting. If it is not changed to loop back below, it
		// reaches the default case and returns status 0.
		int backendType = -1;

		PrintWriter printWriter = null;
		FileWriter fileWriter = null;
		BufferedWriter bufWriter = null;

		BankSimulator bankSimulator = OSGIUtil.getBean(BankSimulator.class);
		PropertyConfig propertyConfig = (PropertyConfig) FFSRegistry.lookup("PROPERTYCONFIG");
		final String CONF_BACKEND_TYPE = "bpw.fundalloc.backend.type";
		// A missing property defaults to "0", the bank simulator.
		String backendTypeStr = propertyConfig.otherProperties.getProperty(CONF_BACKEND_TYPE, String.valueOf(0));
		if (backendTypeStr == null || backendTypeStr.trim().length() == 0) {
			final String err = "No value is provided for funds allocation processing";
			FFSDebug.log(err);
		} else {
			try {
				backendType = Integer.parseInt(backendTypeStr);
			} catch (Throwable t) {
				final String err = "Invalid value is provided for " + " funds allocation " + " processing.";
				FFSDebug.log(err);
			}
			// Type 0 or an unparsable value switches to loop back (1) while the simulator is
			// uninitialized. The switch has no case 1, so the default returns 0 without contacting
			// any backend.
			if ((!bankSimulator.initialized()) && (backendType == -1 || backendType == 0)) {
				final String err = "Bank Simulator is not initialized" + " loop back will be used" + " for  funds allocation" + " processing.";
				FFSDebug.log(err);
				backendType = 1;
			}

			try {
				// printWriter is always null here, so type 2 opens a new file on every call. One
				// file is written per funds allocation, named from the millisecond clock, e.g.
				// FundsAlloc.1700000000000.dat.
				if (printWriter == null && backendType == 2) {
					String time = "" + System.currentTimeMillis();
					String file = "FundsAlloc." + time + ".dat";
					fileWriter = new FileWriter(file);
					fileWriter.setFileHandlerProvider(BPWCustImplUtils.getFileHandlerProvider());

					bufWriter = new BufferedWriter(fileWriter);
					printWriter = new PrintWriter(bufWriter, true);
				}
			} catch (Throwable t) {
				// An open failure is only printed. printWriter then stays null, and case 2 turns
				// the resulting NullPointerException into status 2000.
				t.printStackTrace();
			}
		}
		int status = 0;
		switch (backendType) {
			case 0:
			{
				IntraTrnInfo trans = mapFundToTrans(fund);
				int TYPE_BILL_PAYMENT=25;
				IntraTrnRslt resp = bankSimulator.processTrans(trans, TYPE_BILL_PAYMENT);
				// A null simulator response becomes 2000, the value FundsResultImpl names ERROR.
				if (resp == null) {
					FFSDebug.log("Failed process funds allocation", 0);
					status=2000;
				}
				else
				{
					status=resp.status;
				}
			}
				break;
			case 2:
				try{
					printWriter.println(fund.srvrTid + ", " + 
							fund.customerId + ", " + 
							fund.bankId + ", " + 
							fund.acctDebitId + ", " + 
							fund.acctDebitType + ", " + 
							fund.amount + ", " + 
							fund.curDef + ", " + 
							fund.payeeID + ", " + 
							fund.payeeName);
					// PrintWriter keeps write errors to itself, so a failed write is asked for here.
					status=printWriter.checkError() ? 2000 : 0;
				}
				catch(Throwable t){
					FFSDebug.log(t, "Failed process funds allocation", 0);
					status=2000;
				}
				finally{
						// The writers are closed outermost first. Each close has its own try, so
						// one failure does not stop the others. Closing the PrintWriter already
						// closes the writers it wraps, so the later closes repeat that.
						if (null != printWriter) {
							try {
								printWriter.close();
							} catch (Exception e) {
							}
						}
						if (null != bufWriter) {
							try {
								bufWriter.close();
							} catch (Exception e) {
							}
						}
						if (null != fileWriter) {
							try {
								fileWriter.close();
							} catch (Exception e) {
							}
						}
				}
				break;
			// Type 3 returns status 0, like the default case.
			case 3:
				break;
			default:
				status=0;
			}
			return status;
	}	

	/**
	 * This method maps a FundsAllocInfo object to an IntraTrnInfo object.
	 * 
	 * @param fund,
	 *            the transfer information contained in a FundsAllocInfo object
	 * @return trans, the transfer information contained in an IntraTrnInfo object
	 */
	private static IntraTrnInfo mapFundToTrans(FundsAllocInfo fund) {
		IntraTrnInfo trans = new IntraTrnInfo();
		trans.customerId = fund.customerId;
		trans.bankId = fund.bankId;
		trans.branchId = "";
		trans.acctIdFrom = fund.acctDebitId;
		trans.acctTypeFrom = fund.acctDebitType;
		trans.acctIdTo = fund.acctCreditId;
		trans.acctTypeTo = "Checking";
		trans.amount = fund.amount;
		trans.curDef = fund.curDef;
		// Today's yyyyMMdd plus "00" gives ten characters in total.
		trans.dateToPost = sdf.format(LocalDate.now())+"00";
		trans.srvrTid = fund.srvrTid;
		trans.eventId = "";
		trans.eventSequence = fund.eventSequence;
		trans.possibleDuplicate = fund.possibleDuplicate;
		trans.batchKey = fund.batchKey;
		trans.recSrvrTid="";
		trans.status = "WILLPROCESSON";
		trans.fiId = fund.fiId;
		return trans;
	}
}
