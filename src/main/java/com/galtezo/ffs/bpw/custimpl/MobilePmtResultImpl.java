package com.galtezo.ffs.bpw.custimpl;

import com.galtezo.ffs.bpw.custimpl.interfaces.MobilePmtResult;
import com.galtezo.ffs.bpw.custimpl.util.BPWCustImplUtils;
import com.galtezo.ffs.bpw.interfaces.PmtTrnRslt;
import com.galtezo.ffs.bpw.master.BPWExternalProcessor;
import com.galtezo.util.ThreadContext;
import com.galtezo.util.logging.PerfLog;
import com.galtezo.util.logging.PerfLogContext;
import com.sap.banking.common.interceptors.PerfLoggerUtil;
import com.sap.banking.io.beans.FileReader;

import java.io.BufferedReader;
import java.util.ArrayList;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * This class is a customized implementation of the MobilePmtResult interface.
 *
 */
public class MobilePmtResultImpl implements MobilePmtResult {
	
	private ArrayList _fiIdList = null;
	
	/*
	 * @see com.galtezo.ffs.bpw.custimpl.interfaces.MobilePmtResult#setScheduleFIIDList(java.util.ArrayList)
	 */
	public void setScheduleFIIDList(ArrayList fiIdList)
	{
		_fiIdList = fiIdList;
		System.out.println("SamplePmtResult.setScheduleFIIDList: fiIdList:" + _fiIdList);
	}
	
	/*
	 * Custom Implementation based on simulator
	 * @see com.galtezo.ffs.bpw.custimpl.interfaces.MobilePmtResult#ProcessPmtRslt(java.lang.String)
	 */
	public void ProcessPmtRslt (String batchKey) throws Exception
	{		
		String method = "MobilePmtResultImpl.ProcessPmtRslt";
		FileReader fr = null;
		BufferedReader reader = null;
		try {
			//performance logging(entry)
			long start = System.currentTimeMillis();
			PerfLogContext perfLogContext = ThreadContext.getPerfLogContext();
			int uniqueIndex = 1;
			uniqueIndex = PerfLoggerUtil.populatePerfLogContext(method, perfLogContext, uniqueIndex, null, null);
			PerfLog.startLog(method, start, uniqueIndex, false);
			
			System.out.println("+++ SamplePmtResult.ProcessPmtRslt");
			if(_fiIdList != null)
			{
				int sizeFIID = _fiIdList.size();
				for(int i = 0; i < sizeFIID; i++ ) {
					System.out.println("SamplePmtResult.ProcessPmtRslt FIID " + _fiIdList.get(i));
				}
			}
		  
			/* Read payment results from a file and update bpw-database using BPW APIs
			 * This part is customized for Sample Payments Backend
			*/
			fr = new FileReader("SampleFulfillment Payments.out");	
			fr.setFileHandlerProvider(BPWCustImplUtils.getFileHandlerProvider());	
			reader = new BufferedReader(fr);
			String line = null;
			Vector result = new Vector();
			do
			{
				line = reader.readLine();
				if (line != null)
				{
					System.out.println("Line read from data file: "+line);
					StringTokenizer tokenizer = new StringTokenizer(line, "|");
					if (tokenizer.countTokens() == 3)
					{
						// Each data line must split on "|" into exactly three tokens, server
						// transaction id, customer id and memo, in that order; lines with any
						// other token count are skipped silently.
						String srvrTId = tokenizer.nextToken();
						String customerId = tokenizer.nextToken();
						String memo = tokenizer.nextToken();
		        	    
						System.out.println("SamplePmtResult.ProcessPmtRslt SrvrTID: " + srvrTId);
						System.out.println("SamplePmtResult.ProcessPmtRslt CustomerID: " + customerId);
						System.out.println("SamplePmtResult.ProcessPmtRslt Memo: " + memo);
						// A memo of "ERROR" in any case maps to status 2000; every other memo,
						// including blank, maps to 0.
						int status = this.getStatusFromMemo(memo);
						PmtTrnRslt pmtRslt = new PmtTrnRslt(customerId,  srvrTId, status, null, null, batchKey);
							System.out.println("SamplePmtResult.ProcessPmtRslt assembling PmtRslt for SrvrTId: " + srvrTId + ", customerId: " + customerId);
							System.out.println("SamplePmtResult.ProcessPmtRslt returning status value to BPW: " + status);
		            	   
		            	   result.addElement(pmtRslt);
					}
				}
			} while(line != null);
		   
		    //call bpw api to update bpw db with transaction results
		    
			try
			{
				// An empty or all-skipped file still reaches the processor, as a zero-length
				// array.
				PmtTrnRslt [] pmtRsltArray = (PmtTrnRslt[])result.toArray(new PmtTrnRslt[0]);
				BPWExternalProcessor bpw = new BPWExternalProcessor();
				bpw.processPmtTrnRslt(pmtRsltArray);
				
			} catch(Exception e)
			    {
		                e.printStackTrace();
		                PerfLoggerUtil.doPerformanceLogging(method, start, true);
		    			// On failure the perf log is stopped here and the failure is passed on to the
		    			// caller.
		    			PerfLog.stopLog(method, start, uniqueIndex, true, false);
		    			throw e;
		            }
			PerfLoggerUtil.doPerformanceLogging(method, start, true);
			PerfLog.stopLog(method, start, uniqueIndex, true, false);			
		} catch (Exception e) {
			throw e;
		} finally {
			if (null != reader) {
				try {
					reader.close();
				} catch (Exception e) {
					// Ignore
				}
			}
			if (null != fr) {
				try {
					fr.close();
				} catch (Exception e) {
					// Ignore
				}
			}
		}
	}

	/**
     * Returns the bpw webserver status code based on the memo value. 
     * 
     * @param memo String
     * @return bpw webserver status code
     */
    int getStatusFromMemo(String memo)
    {
    	// Status starts at -1 but every branch overwrites it, so only 0 or 2000 is ever returned.
    	int SUCCESS = 0, ERROR = 2000, status = -1;
    	// Null, empty or whitespace-only memos count as success, e.g. "  " gives 0.
    	if (memo == null || memo.trim().length() == 0)
    	{
    		// null memo will be treated as SUCCESS
    		status = SUCCESS;
    	}
    	else if (memo.equalsIgnoreCase("ERROR"))
    	{
    		status = ERROR;
    	}
    	else
    		// any other memo will be treated as SUCCESS
    		status = SUCCESS;
    	return status;
    }
}
