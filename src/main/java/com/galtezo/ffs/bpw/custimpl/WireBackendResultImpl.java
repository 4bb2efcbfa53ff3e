/*
 * Reads wire results back from WireBackend.dat, stamps them as completed and passes them to the
 * BPW processor. processWireRslt runs loadFile, readData, callBPW and closeFile in that order,
 * sharing one static reader that loadFile opens only when it is null and closeFile always clears.
 * readData turns each non-empty line into a WireInfo through getWireInfo, tags it with the
 * caller's transaction key, and stamps it through processWire before giving it its final
 * confirmation number. The reader is closed and dropped in a finally block, so each run starts
 * reading the file from its beginning.
 */
package com.galtezo.ffs.bpw.custimpl;

import com.galtezo.ffs.bpw.custimpl.interfaces.WireBackendResult;
import com.galtezo.ffs.bpw.custimpl.util.BPWCustImplUtils;
import com.galtezo.ffs.bpw.interfaces.WireInfo;
import com.galtezo.ffs.bpw.master.BPWExternalProcessor;
import com.galtezo.ffs.util.FFSDebug;
import com.galtezo.util.ThreadContext;
import com.galtezo.util.logging.PerfLog;
import com.galtezo.util.logging.PerfLogContext;
import com.sap.banking.common.interceptors.PerfLoggerUtil;
import com.sap.banking.io.beans.FileReader;

import java.io.BufferedReader;
import java.util.ArrayList;
import java.util.Hashtable;

public class WireBackendResultImpl implements WireBackendResult {

	/**
	 * Static, so one open file is shared by every instance; it is null between runs.
	 */
	private static BufferedReader _wireRslt=null;
	/**
	 * Stored and logged only; no other method here reads it.
	 */
	private ArrayList _fiIdList = null;

	public WireBackendResultImpl() {
    }

    public void setScheduleFIIDList(ArrayList fiIdList) {
        _fiIdList = fiIdList;
        FFSDebug.log("WireBackendResult.setScheduleFIIDList: fiIdList:" + _fiIdList, 6);
    }

	public void processWireRslt(String dbTransKey, Hashtable extInfo) throws Exception {
        
		//PERFORMANCE LOGGING BEGIN
	    String methodName = "WireBackendResultImpl.processWireRslt";
	    long startTime = System.currentTimeMillis();
		PerfLogContext perfLogContext = ThreadContext.getPerfLogContext();		
		int uniqueIndex = 1;
		uniqueIndex = PerfLoggerUtil.populatePerfLogContext(methodName, perfLogContext, uniqueIndex, null, null);
		PerfLog.startLog(methodName, startTime, uniqueIndex, false);
		
		FFSDebug.log( "WireBackendResult.processWireRslt: starts", 6 );
		loadFile();
		// If loadFile failed, _wireRslt is still null, so readData returns an empty list, which
		// callBPW still passes on.
		ArrayList wirerslt = readData(dbTransKey);
		// Closed also when BPW fails, so the next run reads the file again from the start.
		try{
			callBPW(wirerslt);
		}catch(Exception e){
		    // Stops the performance log before rethrowing, because the normal stop at the end is
		    // skipped.
		    PerfLoggerUtil.doPerformanceLogging(methodName, startTime, true);
		    PerfLog.stopLog(methodName, startTime, uniqueIndex, true, false);
			throw e;
		}finally{
			closeFile();
		}
		FFSDebug.log( "WireBackendResult.processWireRslt: ends", 6 );
		
		//PERFORMANCE LOGGING END
	    PerfLoggerUtil.doPerformanceLogging(methodName, startTime, true);
	    PerfLog.stopLog(methodName, startTime, uniqueIndex, true, false);
		
    }

	private static void loadFile(){
		try{
			if(_wireRslt==null){
				FFSDebug.log( "WireBackendResult.loadFile: opening file", 6 );
				// The file that WireBackendHandlerImpl writes, one wire per line.
				FileReader fr=new FileReader("WireBackend.dat");
				  fr.setFileHandlerProvider(BPWCustImplUtils.getFileHandlerProvider());
				  _wireRslt =new BufferedReader(fr);
			}
		}catch(Throwable t){
			// Errors are only logged, which leaves _wireRslt null.
			FFSDebug.log( "WireBackendResult.loadFile: Failed:", FFSDebug.stackTrace( t ), 6 );
		}
	}

	private void closeFile(){
		try{
			if(_wireRslt!=null)
			{
				FFSDebug.log( "WireBackendResult.closeFile: closing file", 6 );
				_wireRslt.close();
			}
		}catch(Throwable t){
			FFSDebug.log( "WireBackendResult.closeFile: Failed:", FFSDebug.stackTrace( t ), 6 );
		}
		// Reset even when close fails, so the next run opens the file again.
		_wireRslt =null;
	}

	private ArrayList readData(String dbTransKey){
		ArrayList wires = new ArrayList();
		try{
			String wireStrLine = null;
			int i=0;
			WireInfo wireRslt;
			// Blank lines are skipped. A line that getWireInfo cannot parse is logged and dropped
			// without stopping the loop.
			while(null != (wireStrLine = _wireRslt.readLine()))
			{
				if( wireStrLine != null && wireStrLine.length()>0)
				{
					FFSDebug.log( "WireBackendResult.readData: wireStrLine:\n", wireStrLine, 6 );
					wireRslt = new WireInfo();
					try{
						// The key and the stamps are set on the object that getWireInfo returns,
						// which replaces the placeholder created above.
						wireRslt = wireRslt.getWireInfo(wireStrLine);
						FFSDebug.log( "WireBackendResult.readData: processing wire ", 6 );
						wireRslt.setDbTransKey(dbTransKey);
						processWire(wireRslt);
						// Replaces the MTS_ number set by processWire, while ConfirmNum2 keeps its
						// FED_ value. Two wires read in the same millisecond 1700000000123 get
						// con_1700000000123_0 and con_1700000000123_1, because i counts only the
						// wires of this call that got this far.
						long num = System.currentTimeMillis();
						String confNum = "con_" + num + "_" + i++;
						wireRslt.setConfirmNum(confNum);
						FFSDebug.log( "WireBackendResult.readData: adding wire ", " to the list" , 6 );
						wires.add(wireRslt);
					}catch(Throwable th){
						FFSDebug.log("WireBackendResult.readData: Failed"," to add wire. Error: ",FFSDebug.stackTrace(th),0);
					}
				}
			}
		}catch(Throwable t){
			FFSDebug.log( "WireBackendResult.readData: Failed:", FFSDebug.stackTrace( t ), 6 );
		}
		FFSDebug.log( "WireBackendResult.readData: done", 6 );
		return wires;
	}
	private void callBPW(ArrayList wires) throws Exception {
		try{
			FFSDebug.log( "WireBackendResult.callBPW: calling bpw with", " the wire results", 6 );

			// Unlike the handler, there is no early return for an empty list: BPW gets a
			// zero-length array.
			WireInfo[] wireInfoList = (WireInfo[])wires.toArray(new WireInfo[0]);
			BPWExternalProcessor bpw=new BPWExternalProcessor();
			bpw.processWireBackendlRslt(wireInfoList);
			FFSDebug.log( "WireBackendResult.callBPW: bpw completed processing ", "the wire results", 6 );
		} catch (Throwable t){
			FFSDebug.log( "WireBackendResult.callBPW: Failed:", FFSDebug.stackTrace(t), 6 );
			// Rethrown so that processWireRslt stops its performance log; its finally block still
			// closes the file.
			throw t;
		}
		FFSDebug.log( "WireBackendResult.callBPW: DONE", 6 );
	}

	private void processWire(WireInfo wireRslt){
		try{
			FFSDebug.log( "WireBackendResult.readData: processing wire ",wireRslt.toString(), 6 );
			wireRslt.setPrcStatus("COMPLETED");

			long num = System.currentTimeMillis()/100000;
			// There is no sequence suffix, so every wire stamped in the same 100 second window
			// gets the same value, which readData then overwrites.
			String confNum = "MTS_" + num;
			wireRslt.setConfirmNum(confNum);
			wireRslt.setProcessedBy("MTS");
			wireRslt.setConfirmNum2("FED_" + num);
		}catch(Throwable th){
			// Failures are logged under readData's name. The wire still goes into the list,
			// carrying whatever setters already ran.
			FFSDebug.log("WireBackendResult.readData: Failed"," to add wire. Error: ",FFSDebug.stackTrace(th),0);
		}
		FFSDebug.log( "WireBackendResult.readData: done", 0 );
	}

}
