/*
 * Stamps wire transfers as completed by a simulated backend and passes them on to the BPW
 * processor. processWire keeps only non-null wires whose event sequence is 1, stamps them in
 * processWires and hands the list to BPWExternalProcessor in callBPW. processWiresImmediate
 * instead stamps every wire of the array in place and returns it to the caller. Both build each
 * confirmation number from a 100 second time bucket and the shared static counter, and add a
 * matching FED_ number. A static writer can put wires as text lines into WireBackend.dat, the file
 * that WireBackendResultImpl reads back.
 */
package com.galtezo.ffs.bpw.custimpl;

import com.galtezo.ffs.bpw.custimpl.interfaces.WireBackendHandler;
import com.galtezo.ffs.bpw.custimpl.util.BPWCustImplUtils;
import com.galtezo.ffs.bpw.interfaces.WireInfo;
import com.galtezo.ffs.bpw.master.BPWExternalProcessor;
import com.galtezo.ffs.util.FFSDebug;
import com.galtezo.util.ThreadContext;
import com.galtezo.util.logging.PerfLog;
import com.galtezo.util.logging.PerfLogContext;
import com.sap.banking.common.interceptors.PerfLoggerUtil;
import com.sap.banking.io.beans.FileWriter;

import java.io.BufferedWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.concurrent.atomic.AtomicLong;

public class WireBackendHandlerImpl implements WireBackendHandler
{
	/**
	 * Shared by all instances. loadFile opens it, closeFile sets it back to null, and
	 * addWireToFile writes one line per wire to it.
	 */
	private static PrintWriter _fileOut = null;

	/**
	 * Numbers every stamped wire, so confirmation numbers stay distinct across calls made within
	 * the same 100 second window.
	 */
	private static final AtomicLong _confNumSeq = new AtomicLong();

	public WireBackendHandlerImpl() {
	}

	public void processWire( WireInfo[] wires, Hashtable extInfo ) throws Exception {
		
		//PERFORMANCE LOGGING BEGIN
	    String methodName = "WireBackendHandlerImpl.processWire";
	    // The start time is taken first so that both stop paths, on success and on a BPW failure,
	    // measure the same span.
	    long startTime = System.currentTimeMillis();
		PerfLogContext perfLogContext = ThreadContext.getPerfLogContext();		
		int uniqueIndex = 1;
		// populatePerfLogContext returns the index that startLog and both stopLog calls of this
		// method must be given.
		uniqueIndex = PerfLoggerUtil.populatePerfLogContext(methodName, perfLogContext, uniqueIndex, null, null);
		PerfLog.startLog(methodName, startTime, uniqueIndex, false);
		
		FFSDebug.log( "WireBackendHandler.processWire: starts", 6 );
		// Stamping happens before BPW is called, so the wires handed on already carry status
		// COMPLETED and their confirmation numbers; extInfo is not read.
		ArrayList wireRslt = processWires( wires );
		FFSDebug.log( "WireBackendHandler.processWire: calling: callBPW", 6 );
		try{
			callBPW( wireRslt );
		}catch(Exception e){
		    // On a BPW failure the performance log is stopped here before rethrowing, because the
		    // normal stop calls at the end are skipped.
		    PerfLoggerUtil.doPerformanceLogging(methodName, startTime, true);
		    PerfLog.stopLog(methodName, startTime, uniqueIndex, true, false);
			throw e;
		}
		FFSDebug.log( "WireBackendHandler.processWire: done", 6 );
		
		//PERFORMANCE LOGGING END
	    PerfLoggerUtil.doPerformanceLogging(methodName, startTime, true);
	    PerfLog.stopLog(methodName, startTime, uniqueIndex, true, false);
	}

	private void addWireToFile( WireInfo wire ) {
		FFSDebug.log( "WireBackendHandler.addWireToFile: processing wire: " + wire, 6 );
		// Writes one wire per line in its toString form; loadFile must have opened the writer
		// before this is called.
		_fileOut.println( wire.toString() );
	}

	private static void loadFile(){
		try{
			if( _fileOut == null) {
				// The same file name that WireBackendResultImpl opens for reading.
				String file = "WireBackend.dat";
				FFSDebug.log( "WireBackendHandler.loadFile: opening file: " +file, 6 );
				FileWriter fw=new FileWriter(file);
				  fw.setFileHandlerProvider(BPWCustImplUtils.getFileHandlerProvider());
				  // Autoflush is on, so each println reaches the file at once.
				  _fileOut = new PrintWriter(new BufferedWriter(fw), true);
			}
		}catch(Throwable t){ 
			// A failure is only logged and leaves _fileOut null.
			FFSDebug.log( "WireBackendHandler.loadFile: Failed:", FFSDebug.stackTrace( t ), 6 );
		}
	}
	
	private static void closeFile(){
		try{
			if(_fileOut != null){
				FFSDebug.log( "WireBackendHandler.closeFile: closing file", 6 );
				_fileOut.close(); 
			}
		}catch(Throwable t){
			FFSDebug.log( "WireBackendHandler.closeFile: Failed:", FFSDebug.stackTrace( t ), 6 );
		}
		// Cleared even when close fails, so the next loadFile opens a fresh writer.
		_fileOut = null;
	}

	private void callBPW( ArrayList wires ) throws Exception {
		try{
			FFSDebug.log( "WireBackendHandler.callBPW: calling bpw with", " the wire results", 6 );
			
			// With nothing to report, no processor is created and the method returns without
			// error.
			if ((null == wires) || (wires.size()==0))			{
				FFSDebug.log( "WireBackendHandler.callBPW: no wire information", " provided, bpw will not be called", 0 );
				return;
			}
			// BPW takes a typed array, so the raw list is copied into a WireInfo[].
			WireInfo[] wireInfoList = (WireInfo[])wires.toArray(new WireInfo[0]);
			BPWExternalProcessor bpw = new BPWExternalProcessor();
			bpw.processWireBackendlRslt(wireInfoList);
			FFSDebug.log( "WireBackendHandler.callBPW: bpw completed processing ", "the wire results", 6 );
		} catch (Throwable t){
			FFSDebug.log( "WireBackendHandler.callBPW: Failed:", FFSDebug.stackTrace(t), 6 );
			// Rethrown after logging so that processWire can stop its performance log and pass the
			// failure on.
			throw t;
		}
		FFSDebug.log( "WireBackendHandler.callBPW: DONE", 6 );
	}
	
	private ArrayList processWires(WireInfo[] wires){
		
		ArrayList wiresList = new ArrayList();
		FFSDebug.log( "WireBackendHandler.processWires: starts", 6 );
		for( int i = 0; i < wires.length; i++ ){
			// Wires with any other event sequence are skipped and not returned, so the list can be
			// shorter than the input array.
			if ((wires[i]!=null) && (wires[i].getEventSequence()==1))
			{
				// A failure on one wire is caught below: that wire is left out of the list and the
				// loop goes on, but setters already called on it keep their effect.
				try{
				FFSDebug.log( "WireBackendHandler.processWires: processing wire ",wires[i].toString(), 6 );
				wires[i].setPrcStatus("COMPLETED");
				
				// Dividing milliseconds by 100000 makes num change once every 100 seconds, so all
				// wires stamped in one window share it, and so do their FED_ numbers.
				long num = System.currentTimeMillis()/100000;
				// The sequence keeps confirmation numbers distinct even when they share the same
				// time value, e.g. MTS_17000000_0 and MTS_17000000_1, also across calls.
				String confNum = "MTS_" + num + "_" + _confNumSeq.getAndIncrement();
				wires[i].setConfirmNum(confNum);
				wires[i].setProcessedBy("MTS");
				wires[i].setConfirmNum2("FED_" + num);
				wiresList.add(wires[i]);
				}catch(Throwable th){
					FFSDebug.log("WireBackendHandler.processWires: Failed"," to add wire. Error: ",FFSDebug.stackTrace(th),0);
				}
			}
		}
		FFSDebug.log( "WireBackendHandler.processWires: done", 0 );
		return wiresList;
	}

	public WireInfo[] processWiresImmediate( WireInfo[] wires, Hashtable extInfo ) throws Exception
	{
		//PERFORMANCE LOGGING BEGIN		
	    String methodName = "WireBackendHandlerImpl.processWiresImmediate";
	    long startTime = System.currentTimeMillis();
		PerfLogContext perfLogContext = ThreadContext.getPerfLogContext();		
		int uniqueIndex = 1;
		uniqueIndex = PerfLoggerUtil.populatePerfLogContext(methodName, perfLogContext, uniqueIndex, null, null);
		PerfLog.startLog(methodName, startTime,uniqueIndex, false);
		
		FFSDebug.log( "WireBackendHandler.processWiresImmediate: processing wire:", 6 );
		int wireCount = 0;
			
		// A null array returns null after the performance log is stopped. Every element must be
		// non-null, because each one is stamped with no filter.
		if (wires == null)
		{
			FFSDebug.log( "WireBackendHandler.processWiresImmediate: wire array is null:", 6 );
			PerfLoggerUtil.doPerformanceLogging(methodName, startTime, true);
			PerfLog.stopLog(methodName, startTime, uniqueIndex, true, false);
			return null;
		}
		
		wireCount = wires.length;

		FFSDebug.log( "WireBackendHandler.processWiresImmediate: Wire count:" + wireCount, 6 );
		// Unlike processWires, no event sequence filter applies and BPW is not called: the caller
		// gets the same array back with every wire stamped in place.
		for( int i = 0; i < wireCount; i++ )
		{
			wires[i].setPrcStatus( "COMPLETED" );
			long num = System.currentTimeMillis()/100000;
			// The sequence keeps confirmation numbers distinct, also across calls, as in
			// processWires.
			String confNum = "MTS_" + num + "_" + _confNumSeq.getAndIncrement();
			wires[i].setConfirmNum( confNum );
			wires[i].setProcessedBy( "MTS" );
			wires[i].setConfirmNum2( "FED_" + num );
			FFSDebug.log( "WireBackendHandler.processWire: wire processed, status: " + wires[i].getPrcStatus(), 6 );
		}
		
		//PERFORMANCE LOGGING END
	    PerfLoggerUtil.doPerformanceLogging(methodName, startTime,true);
	    PerfLog.stopLog(methodName, startTime, uniqueIndex, true, false);
		
		return wires;
	}
}
