package com.galtezo.ffs.bpw.custimpl;

import com.galtezo.ffs.bpw.custimpl.interfaces.WireApproval;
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

/**
* Sample wire approval implementation that approves wires and records them in a local file.
*/
public class WireApprovalImpl implements WireApproval {

    //Writer for the local wire approval file
    private static PrintWriter _fileOut = null;

    /**
     * Processes the wire approvals.
     * @param wires wires to approve
     * @param extInfo Extra information
     * @exception Exception exception
     */
    public void addWiresApproval( WireInfo[] wires, Hashtable extInfo ) throws Exception
    {
        // Only wires with event sequence 1 are approved and reported. Other sequences and null
        // entries are dropped.
        final String method = "WireApprovalImpl.addWiresApproval";
        long start = System.currentTimeMillis();
        
        int uniqueIndex = 1;        //this is needed in case the addWiresApproval is called in a loop. We need to differentiate each call

        // Create metrics context 
        PerfLogContext perfLogContext = ThreadContext.getPerfLogContext();

        // Populate Metrics Context
        uniqueIndex = PerfLoggerUtil.populatePerfLogContext(method, perfLogContext, uniqueIndex, null, null);

        PerfLog.startLog(method, start, uniqueIndex, false);
        
        FFSDebug.log("WireApproval.addWiresApproval: starts", 6);
        ArrayList wireRslt = processWires( wires );
        // Failures inside callBPW are logged and rethrown, so the caller learns that BPW rejected
        // the results.
        try
        {
            callBPW( wireRslt );
        }
        catch ( Exception e )
        {
            PerfLoggerUtil.doPerformanceLogging(method, start, true);
            PerfLog.stopLog(method, start, uniqueIndex, true, false);
            throw e;
        }
        FFSDebug.log("WireApproval.addWiresApproval: done", 6);

        PerfLoggerUtil.doPerformanceLogging(method, start, true);
        PerfLog.stopLog(method, start, uniqueIndex, true, false);
    }

    /**
     * Writes the wires to the approval file, opening and closing it according to the event sequence.
     * @param wires wires to write
     * @param extInfo Extra information
     * @exception Exception exception
     */
    public void revertWireApproval( WireInfo[] wires, Hashtable extInfo ) throws Exception
    {
        final String method = "WireApprovalImpl.revertWireApproval";
        long start = System.currentTimeMillis();
        
        int uniqueIndex = 1;        //this is needed in case the revertWireApproval is called in a loop. We need to differentiate each call

        // Create metrics context 
        PerfLogContext perfLogContext = ThreadContext.getPerfLogContext();

        // Populate Metrics Context
        uniqueIndex = PerfLoggerUtil.populatePerfLogContext(method, perfLogContext, uniqueIndex, null, null);

        PerfLog.startLog(method, start, uniqueIndex, false);

    	FFSDebug.log("WireApproval.revertWireApproval: starts", 6);
        // The event sequence drives the file lifecycle: 0 opens, 1 writes, 2 closes, and other
        // values are ignored. A batch must therefore send 0 before any 1, or addWireToFile hits a
        // null writer.
        for ( int i=0; i<wires.length; i++ )
        {
            // A null wire element throws NullPointerException here, unlike processWires, which
            // skips nulls.
            if ( wires[i].getEventSequence() == 0 )
            {
                try
                {
                    loadFile();
                }
                catch ( Exception e )
                {
                    PerfLoggerUtil.doPerformanceLogging(method, start, true);
                    PerfLog.stopLog(method, start, uniqueIndex, true, false);
                    throw e;
                }
            }
            else if ( wires[i].getEventSequence() == 1 )
            {
                addWireToFile( wires[i] );
            }
            else if ( wires[i].getEventSequence() == 2 )
            {
                closeFile();
            }
        }
        FFSDebug.log("WireApproval.revertWireApproval: done", 6);
        
        PerfLoggerUtil.doPerformanceLogging(method, start, true);
        PerfLog.stopLog(method, start, uniqueIndex, true, false);
    }

    /**
     * Marks all wires as funds approved.
     * @param wires wires to approve
     * @param extInfo Extra information
     * @return  Processed wires
     */

    public WireInfo[] processWireApprovals(WireInfo[] wires, Hashtable extInfo) throws Exception
    {
        final String method = "WireApprovalImpl.processWireApprovals";
        long start = System.currentTimeMillis();
        
        int uniqueIndex = 1;        //this is needed in case the processWireApprovals is called in a loop. We need to differentiate each call

        // Create metrics context 
        PerfLogContext perfLogContext = ThreadContext.getPerfLogContext();

        // Populate Metrics Context
        uniqueIndex = PerfLoggerUtil.populatePerfLogContext(method, perfLogContext, uniqueIndex, null, null);

        PerfLog.startLog(method, start, uniqueIndex, false);

        FFSDebug.log("WireApproval.processWireApproval: processing start: ", 6 );

        //Here the processing is doing the status of each wire as approved. Normally 
        //this will be done by an external application. All the wires will be
        //approved. Some wires failing and others getting successful is an 
        //interesting case that is not addressed here.

        int wireCount = wires.length;
        FFSDebug.log("WireApproval.processWireApproval: wireCount: "+wireCount, 6 );

        // Every wire is approved in place, with no check of event sequence, and a null element
        // throws. The returned array is the same one that was passed in.
        for ( int i=0; i < wireCount; i++ ) {
            //Assume all wires get approved.
            wires[i].setPrcStatus("FUNDSAPPROVED");
            wires[i].setProcessedBy("Approval Backend");
            FFSDebug.log("WireApproval.processWireApproval: wire processed, status: "+wires[i].getPrcStatus(),
                    6 );
			}

        FFSDebug.log("WireApproval.processWireApproval: processing end: ", 6 );
        
        PerfLoggerUtil.doPerformanceLogging(method, start, true);
        PerfLog.stopLog(method, start, uniqueIndex, true, false);
        return wires;
    }

    /**
     * Opens the wire approval file if it is not open yet.
     */
    private static void loadFile() throws Exception
    {
        try
        {
            // The writer is static, so it is shared by all instances and threads. A second open
            // request is a no-op until closeFile resets it.
            if ( _fileOut == null )
            {
                String file = "WireApproval.dat";
                FFSDebug.log("WireApproval.loadFile: opening file: " + file,
                    6);

                // The file is opened by name only, so it resolves against whatever location the
                // file handler provider uses.
                FileWriter fw = new FileWriter(file);
                
                fw.setFileHandlerProvider(BPWCustImplUtils.getFileHandlerProvider());

                // create file using autoflushing the line
                _fileOut = new PrintWriter(new BufferedWriter(fw), true);
            }
        } catch ( Throwable t )
        {
            // An open failure is logged and rethrown, so the caller learns its cause.
            FFSDebug.log("WireApproval.loadFile: Failed:", FFSDebug.stackTrace(t),
                6);
            throw t;
        }
    }

    /**
     * Closes the wire approval file.
     */
    private static void closeFile()
    {
        try
        {
            if ( _fileOut != null )
            {
                FFSDebug.log("WireApproval.closeFile: closing file",
                    6);
                _fileOut.close();
            }
        } catch ( Throwable t )
        {
            FFSDebug.log("WireApproval.closeFile: Failed:", FFSDebug.stackTrace(t),
                6);
        }
        // The reset happens even if close threw, so the next sequence 0 event always reopens the
        // file.
        _fileOut = null;
    }

    /**
     * @param wire to write
     */
    private void addWireToFile( WireInfo wire )
    {
        FFSDebug.log("WireApproval.addWireToFile: processing wire: " + wire,
            6);
        // Throws NullPointerException if no sequence 0 event has opened the file yet. Autoflush
        // writes each wire out as it is added.
        _fileOut.println(wire.toString()); 
    }

    /**
     * Reports the processed wires to BPW.
     * @param wires list of wires
     */
    private void callBPW(ArrayList wires) throws Exception
    {
        try
        {
            FFSDebug.log("WireApproval.callBPW: calling bpw with",
                " the wire approval results", 6);

            // create the parameters for the processWireApprovalRslt() method 
            WireInfo[] wireInfoList = (WireInfo[]) wires.toArray( new WireInfo[0] );

            BPWExternalProcessor bpw = new BPWExternalProcessor();

            // Report the wire approval results to the BPW system 
            bpw.processWireApprovalRslt( wireInfoList );

            FFSDebug.log("WireApproval.callBPW: bpw completed processing ",
                "the wire approval results", 6 );

        } catch ( Throwable t )
        {
            FFSDebug.log("WireApproval.callBPW: Failed:", FFSDebug.stackTrace(t),
                6);
            throw t;
        }
        FFSDebug.log("WireApproval.callBPW: DONE", 6);
    }

    /**
     * Marks the committed wires as funds approved and collects them.
     * @param wires wires to process
     */
    private ArrayList processWires( WireInfo[] wires )
    {
        ArrayList wiresList = new ArrayList();
        for( int i=0; i<wires.length; i++)
        {
            // Null entries and wires with sequence other than 1 are skipped without logging.
            if ( wires[i]!=null && wires[i].getEventSequence() == 1 ) 
            {
                try
                {
                    FFSDebug.log("WireApproval.processWires: processing wire ", wires[i].toString(), 6 );
                    wires[i].setPrcStatus("FUNDSAPPROVED");
                    wiresList.add(wires[i]);
                }
                catch (Throwable th)
                {
                    FFSDebug.log("WireApproval.processWires: Failed"," to add wire. Error: ", FFSDebug.stackTrace(th), 0);
                }
            }
        }
        FFSDebug.log("WireApproval.processWires: done",0);

        return wiresList;
    }
}
