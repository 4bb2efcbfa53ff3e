/*
 * Reads wire approval results from WireApproval.dat, one wire per non-empty line, marks each
 * parsed wire FUNDSREVERTED and passes them as an array to
 * BPWExternalProcessor.processWireApprovalRevertRslt. revertWireApprovalRslt is the entry point
 * and drives loadFile, readData, callBPW and closeFile in that order. The reader sits in a static
 * field shared by every instance; it is opened only when null and reset to null after each run.
 * Lines that fail to parse are logged and skipped, while a processor failure ends the run with an
 * exception.
 */
package com.galtezo.ffs.bpw.custimpl;

import com.galtezo.ffs.bpw.custimpl.interfaces.RevertWireApprovalResult;
import com.galtezo.ffs.bpw.custimpl.util.BPWCustImplUtils;
import com.galtezo.ffs.bpw.interfaces.BPWResource;
import com.galtezo.ffs.bpw.interfaces.DBConsts;
import com.galtezo.ffs.bpw.interfaces.WireInfo;
import com.galtezo.ffs.bpw.master.BPWExternalProcessor;
import com.galtezo.ffs.util.FFSConst;
import com.galtezo.ffs.util.FFSDebug;
import com.galtezo.util.ThreadContext;
import com.galtezo.util.logging.PerfLog;
import com.galtezo.util.logging.PerfLogContext;
import com.sap.banking.common.interceptors.PerfLoggerUtil;
import com.sap.banking.io.beans.FileReader;

import java.io.BufferedReader;
import java.util.ArrayList;

/**
 * This class is a customized implementation of the RevertWireApprovalResult interface.
 *
 */
public class RevertWireApprovalResultImpl implements BPWResource, FFSConst, DBConsts, RevertWireApprovalResult{

	/**
	 * Static, so all instances share one reader; because closeFile always resets it, each run
	 * starts again at the first line of the file.
	 */
	private static BufferedReader _wireRslt = null;
	/**
	 * Set by setScheduleFIIDList and only logged; nothing else in this class reads it.
	 */
	private ArrayList _fiIdList = null;

	/*
	 * @see com.galtezo.ffs.bpw.custimpl.interfaces.RevertWireApprovalResult#setScheduleFIIDList(java.util.ArrayList)
	 */
	public void setScheduleFIIDList(ArrayList fiIdList)
	{	
		_fiIdList = fiIdList;
		FFSDebug.log("RevertWireApprovalResult.setScheduleFIIDList: fiIdList:" + _fiIdList, 6);
	}


    //bpw entry method
    public void revertWireApprovalRslt(String batchKey) throws Exception
    {
	    String method = "RevertWireApprovalResultImpl.revertWireApprovalRslt";
	    //performance logging(entry)
	    long start = System.currentTimeMillis();
	    PerfLogContext perfLogContext = ThreadContext.getPerfLogContext();
	    int uniqueIndex = 1;
	    uniqueIndex = PerfLoggerUtil.populatePerfLogContext(method, perfLogContext, uniqueIndex, null, null);
	    // The same start time and index are passed to stopLog on both the normal and the failure
	    // path.
	    PerfLog.startLog(method, start, uniqueIndex, false);

    	FFSDebug.log("RevertWireApprovalResult.revertWireApprovalRslt: starts", 6);
    	// Steps must run in this order: open, read every line, send to the processor, then close
    	// and reset so the next run reopens the file, also when the processor fails.
    	loadFile();
    	// Runs outside the try because readData catches its own failures and returns the wires it
    	// has collected so far, so only callBPW is expected to throw here.
    	ArrayList wirerslt = readData();
    	try
    	{
    		callBPW(wirerslt);
    	}
    	catch(Exception e)
    	{
    		// The rethrow skips the normal-path logging below, so the timing is recorded here; the
    		// finally block then closes the file before the exception leaves the method.
    		PerfLoggerUtil.doPerformanceLogging(method, start, true);
    		PerfLog.stopLog(method, start, uniqueIndex, true, false);
    		throw e;
    	}
    	finally
    	{
    		closeFile();
    	}
    	FFSDebug.log("RevertWireApprovalResult.revertWireApprovalRslt: ends", 6);
	    PerfLoggerUtil.doPerformanceLogging(method, start, true);
	    PerfLog.stopLog(method, start, uniqueIndex, true, false);
    }
	
	private static void loadFile()
	{
		try
		{
	    	// Guarded on null so a reader that is already open is not replaced.
	    	if(_wireRslt == null)
	    	{
				FFSDebug.log("RevertWireApprovalResult.loadFile: opening file", 6);
				FileReader fr = new FileReader("WireApproval.dat");
				fr.setFileHandlerProvider(BPWCustImplUtils.getFileHandlerProvider());
				_wireRslt = new BufferedReader(fr);	        
	    	}
		}
		catch(Throwable t)
		{
			// Open failures are only logged; _wireRslt stays null, readData then logs its own
			// failure and returns an empty list, and the processor is called with an empty array.
			FFSDebug.log("RevertWireApprovalResult.loadFile: Failed:", FFSDebug.stackTrace(t), 6);
		}
	}
	
	private void closeFile()
	{
		try
		{
	    	if(_wireRslt != null)
	    	{
				FFSDebug.log("RevertWireApprovalResult.closeFile: closing file", 6);
				_wireRslt.close();
	    	}
		}
		catch(Throwable t)
		{
			FFSDebug.log("RevertWireApprovalResult.closeFile: Failed:", FFSDebug.stackTrace(t), 6);
		}
		// Reset even if close fails, so the next run opens the file again.
		_wireRslt = null;
	}
	
	private ArrayList readData()
	{
		ArrayList wires = new ArrayList();
		try
		{
			// read the file
			String wireStrLine = null;
			// Reads until end of file; a read failure ends the loop through the outer catch,
			// keeping the wires already added.
			while(null != (wireStrLine = _wireRslt.readLine()))
			{	
				// Empty lines are skipped without creating a WireInfo.
				if(wireStrLine != null && wireStrLine.length() > 0)
				{
					FFSDebug.log("RevertWireApprovalResult.readData: wireStrLine:\n", wireStrLine, 6);
					
					WireInfo wireRslt = new WireInfo();
					try
					{
						// The WireInfo returned for this line replaces the empty one created just
						// above.
						wireRslt = wireRslt.getWireInfo(wireStrLine);
						FFSDebug.log("RevertWireApprovalResult.readData: processing wire ", 6);
						processWire(wireRslt);
						FFSDebug.log("RevertWireApprovalResult.readData: adding wire ", " to the list", 6);
						wires.add(wireRslt);
					}
					catch(Throwable th)
					{
						// A failure on one line is logged with level 0 and drops only that line;
						// the loop goes on with the next one.
						FFSDebug.log("RevertWireApprovalResult.readData: Failed", " to add wire. Error: ", 
								FFSDebug.stackTrace(th), 0);
					}
				}
			}
		}
		catch(Throwable t)
		{
			FFSDebug.log("RevertWireApprovalResult.readData: Failed:", FFSDebug.stackTrace(t), 6);
		}

		FFSDebug.log("RevertWireApprovalResult.readData: done", 6);
		return wires;
    }

    private void callBPW(ArrayList wires) throws Exception
    {
		try
		{
			FFSDebug.log("RevertWireApprovalResult.callBPW: calling bpw with", " the wire approval results", 
					6);
			// Failures in the processor are logged and rethrown, so revertWireApprovalRslt reports
			// them to its caller.
			WireInfo [] wireInfoList = (WireInfo[])wires.toArray(new WireInfo[0]);
	        BPWExternalProcessor bpw = new BPWExternalProcessor();
			bpw.processWireApprovalRevertRslt(wireInfoList);
			FFSDebug.log("RevertWireApprovalResult.callBPW: bpw completed processing ", "the wire approval results", 
					6);
		}
		catch(Throwable t)
		{
			FFSDebug.log("RevertWireApprovalResult.callBPW: Failed:", FFSDebug.stackTrace(t), 6);
			throw t;
		}
    }
	
    /**
     * Never throws: if setting the status fails, the failure is logged and readData still adds the
     * wire with whatever status it had.
     */
    private void processWire(WireInfo wireRslt)
    {
		try
		{
			FFSDebug.log("RevertWireApprovalResult.processWire: Processing wire ", wireRslt.toString(), 
					6);
		    // Mark the wire as having its funds reverted
			wireRslt.setPrcStatus("FUNDSREVERTED");
		}
		catch(Throwable th)
		{
			FFSDebug.log("RevertWireApprovalResult.processWire: Failed", " to add wire. Error: ", 
					FFSDebug.stackTrace(th), 0);
		}
		FFSDebug.log("RevertWireApprovalResult.processWire: done", 0);
    }
}
