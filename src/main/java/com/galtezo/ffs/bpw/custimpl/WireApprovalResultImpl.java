package com.galtezo.ffs.bpw.custimpl;

import com.galtezo.ffs.bpw.custimpl.interfaces.WireApprovalResult;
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

/**
 * Reads the file written by WireApprovalImpl and reports each parsed wire to BPW as approved.
 */
public class WireApprovalResultImpl implements WireApprovalResult {

    /**
     * The reader is static, so concurrent calls share one reader, and one call's closeFile can
     * close it under another.
     */
    private static BufferedReader _wireRslt = null;
    private ArrayList _fiIdList = null;

    /**
     * The stored list is only logged and does not limit which wires are read.
     */
    public void setScheduleFIIDList( ArrayList fiIdList )
    {
        _fiIdList = fiIdList;
        FFSDebug.log("WireApprovalResult.setScheduleFIIDList: fiIdList:" + _fiIdList,
            6 );
    }

    public void processWireApprovalRslt( String batchKey, 
                                         Hashtable extInfo ) throws Exception
    {
        final String method = "WireApprovalResultImpl.processWireApprovalRslt";
        long start = System.currentTimeMillis();
        
        int uniqueIndex = 1;        //this is needed in case the processWireApprovalRslt is called in a loop. We need to differentiate each call

        // Create metrics context 
        PerfLogContext perfLogContext = ThreadContext.getPerfLogContext();

        // Populate Metrics Context
        uniqueIndex = PerfLoggerUtil.populatePerfLogContext(method, perfLogContext, uniqueIndex, null, null);

        PerfLog.startLog(method, start, uniqueIndex, false);

        FFSDebug.log("WireApprovalResult.processWireApprovalRslt: starts", 6 );
        // If loadFile fails, _wireRslt stays null. readData then catches the resulting exception
        // and returns an empty list, so BPW is still called with no wires.
        loadFile();
        ArrayList wirerslt = readData();
        // The file is closed on every run, also when BPW fails, so the next run reads it again
        // from the start.
        try
        {
            callBPW( wirerslt );
        }
        catch( Exception e )
        {
            PerfLoggerUtil.doPerformanceLogging(method, start, true);
            PerfLog.stopLog(method, start, uniqueIndex, true, false);
            throw e;
        }
        finally
        {
            closeFile();
        }
        FFSDebug.log("WireApprovalResult.processWireApprovalRslt: ends",  6 );
        
        PerfLoggerUtil.doPerformanceLogging(method, start, true);
        PerfLog.stopLog(method, start, uniqueIndex, true, false);
    }

    /**
     * Opens the wire approval file for reading if it is not open yet.
     */
    private static void loadFile()
    {
        try
        {
            if ( _wireRslt == null )
            {
                FFSDebug.log("WireApprovalResult.loadFile: opening file",
                    6);
                FileReader fr = new FileReader("WireApproval.dat");

                fr.setFileHandlerProvider(BPWCustImplUtils.getFileHandlerProvider());
                _wireRslt = new BufferedReader(fr);
            }
        } catch ( Throwable t )
        {
            FFSDebug.log("WireApprovalResult.loadFile: Failed:", FFSDebug.stackTrace(t),
                6);
        }
    }

    /**
     * Closes the wire approval file.
     */
    private void closeFile()
    {
        try
        {

            if ( _wireRslt != null )
            {
                FFSDebug.log("WireApprovalResult.closeFile: closing file",
                    6);
                _wireRslt.close();
            }
        } catch ( Throwable t )
        {
            FFSDebug.log("WireApprovalResult.closeFile: Failed:", FFSDebug.stackTrace(t),
                6);
        }
        // The reset happens even if close threw, so the next run opens the file again.
        _wireRslt = null;
    }

    /**
     * Reads the wires from the file and marks each one as approved.
     */
    private ArrayList readData()
    {
        String wireStrLine;
        ArrayList wires = new ArrayList();

        try
        {
            // Only empty lines are skipped; a line of spaces still goes to the parser.
            while ( null != ( wireStrLine = _wireRslt.readLine( ) ) )
            {
                if ( wireStrLine != null && wireStrLine.length() > 0 ) 
                {
                    FFSDebug.log("WireApprovalResult.readData: wireStrLine:\n", wireStrLine, 6);
                    WireInfo wireRslt = new WireInfo();
                    try 
                    {
                        // A line that fails to parse is logged and skipped, and the remaining
                        // lines are still read.
                        wireRslt = wireRslt.getWireInfo( wireStrLine );
                        FFSDebug.log("WireApprovalResult.readData: processing wire ", 6 );
                        processWire( wireRslt );
                        FFSDebug.log("WireApprovalResult.readData: adding wire ", " to the list", 6 );
                        wires.add( wireRslt );
                    }
                    catch (Throwable th)
                    {
                        FFSDebug.log("WireApprovalResult.readData: Failed"," to add wire. Error: ", FFSDebug.stackTrace(th), 0);
                    }
                }
            }
        } catch ( Throwable t )
        {
            FFSDebug.log("WireApprovalResult.readData: Failed:", FFSDebug.stackTrace(t),
                6);
        }
        FFSDebug.log("WireApprovalResult.readData: done", 6);
        return wires;
    }

    /**
     * Reports the wire approval results to BPW.
     * @param wires list of wires
     */
    private void callBPW(ArrayList wires) throws Exception
    {
        try
        {
            FFSDebug.log("WireApprovalResult.callBPW: calling bpw with",
                " the wire approval results", 6);

            // create the parameters for the processWireApprovalRslt() method 
            WireInfo[] wireInfoList = (WireInfo[]) wires.toArray( new WireInfo[0] );

            BPWExternalProcessor bpw = new BPWExternalProcessor();

            // Report the wire approval results to the BPW system 
            bpw.processWireApprovalRslt( wireInfoList );

            FFSDebug.log("WireApprovalResult.callBPW: bpw completed processing ",
                "the wire approval results", 6 );

        } catch ( Throwable t )
        {
            FFSDebug.log("WireApprovalResult.callBPW: Failed:", FFSDebug.stackTrace(t),
                6);
            throw t;
        }
    }

    /**
     * Marks the wire as funds approved and sets sample instruction and fee values.
     * @param wireRslt wire to update
     */
    private void processWire(WireInfo wireRslt)
    {
        try 
        {   
            FFSDebug.log("WireApprovalResult.readData: processing wire ", wireRslt.toString(), 6 );
            wireRslt.setPrcStatus("FUNDSAPPROVED");
            wireRslt.setPayInstruct("wire Instruction");
            // These values are the same for every wire: fee "42.45" and a fixed instruction text.
            wireRslt.setWireFee("42.45");
        }
        catch (Throwable th)
        {
            FFSDebug.log("WireApprovalResult.readData: Failed"," to add wire. Error: ", FFSDebug.stackTrace(th), 0);
        }
            FFSDebug.log("WireApprovalResult.readData: done",0);
    }
}
