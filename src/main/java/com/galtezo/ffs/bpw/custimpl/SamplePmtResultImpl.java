package com.galtezo.ffs.bpw.custimpl;

import com.galtezo.ffs.bpw.custimpl.interfaces.SamplePmtResult;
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
 * Sample payment result handler: reads vendor result lines from a file and hands them to BPW as
 * PmtTrnRslt entries.
 */
public class SamplePmtResultImpl implements SamplePmtResult
{
    private ArrayList _fiIdList = null;


    /**
     * The list is only printed by ProcessPmtRslt, so it does not filter which payments are read
     * from the file.
     */
    public void setScheduleFIIDList(ArrayList fiIdList)
    {
        _fiIdList = fiIdList;
        System.out.println("SamplePmtResult.setScheduleFIIDList: fiIdList:" + _fiIdList);
    }


    /**
     * Each line with exactly three "|"-separated fields becomes one result, and lines with any
     * other field count are silently skipped. StringTokenizer drops empty fields, so "T1||ERROR"
     * counts as two tokens and is skipped.
     */
    public void ProcessPmtRslt(String batchKey) throws Exception
    {
        final String method = "SamplePmtResultImpl.ProcessPmtRslt";
        long start = System.currentTimeMillis();
        
        int uniqueIndex = 1;        //this is needed in case the ProcessPmtRslt is called in a loop. We need to differentiate each call

        // Create metrics context 
        PerfLogContext perfLogContext = ThreadContext.getPerfLogContext();

        // Populate Metrics Context
        uniqueIndex = PerfLoggerUtil.populatePerfLogContext(method, perfLogContext, uniqueIndex, null, null);

        // Every path through the try must reach a stopLog so the entry started here is closed.
        PerfLog.startLog(method, start, uniqueIndex, false);

        FileReader fr = null;
        BufferedReader reader = null;
        try
        {
            final String currentMethod = "SamplePmtResult.ProcessPmtRslt";
            System.out.println("+++ " + currentMethod);


            if (_fiIdList != null)
            {
                int sizeFIID = _fiIdList.size();
                for (int i = 0; i < sizeFIID; i++)
                {
                    System.out.println("SamplePmtResult.ProcessPmtRslt FIID " + _fiIdList.get(i));
                }
            }

            // This is a sample implementation. Assume that a data file "SampleFulfillment Payments.out" exists.
            // The file contains the payment processing result
            // One line per payment
            // each line contains three fields: srvrTID, CustomerID, and Memo, separated by "|"
            // this line is the result of a payment processed by a vendor
            fr = new FileReader("SampleFulfillment Payments.out");

            // The provider is set before the reader is wrapped, so all reads go through it.
            fr.setFileHandlerProvider(BPWCustImplUtils.getFileHandlerProvider());

            reader = new BufferedReader(fr);
            String line = null;
            Vector result = new Vector();
            while (true)
            {
                line = reader.readLine();
                if (line == null)
                {
                    break;
                }
                System.out.println("Line read from data file: " + line);
                StringTokenizer tokenizer = new StringTokenizer(line, "|");
                // Example: "T100|C7|ERROR" gives srvrTId "T100", customerId "C7" and status 2000.
                if (tokenizer.countTokens() == 3)
                {
                    String srvrTId = tokenizer.nextToken();
                    String customerId = tokenizer.nextToken();
                    String memo = tokenizer.nextToken();
                    System.out.println("SamplePmtResult.ProcessPmtRslt SrvrTID: " + srvrTId);
                    System.out.println("SamplePmtResult.ProcessPmtRslt CustomerID: " + customerId);
                    System.out.println("SamplePmtResult.ProcessPmtRslt Memo: " + memo);

                    // Derive the status of the transaction from the memo field
                    int status = getStatusFromMemo(memo);

                    // Process the payment result and assemble the aggregated PmtTrnRslt entries in the form
                    // of PmtTrnRslt objects.
                    PmtTrnRslt pmtRslt = new PmtTrnRslt(customerId, srvrTId, status, null, // ModifiedAmount
                        null, // newFiID
                        batchKey);
                    System.out.println("SamplePmtResult.ProcessPmtRslt assembling PmtRslt for SrvrTId: "
                        + srvrTId
                        + ", customerId: "
                        + customerId);
                    System.out.println("SamplePmtResult.ProcessPmtRslt returning status value to BPW: " + status);
                    result.addElement(pmtRslt);
                }
            }


            // create the parameters for the com.galtezo.ffs.bpw.master.BPWExternalProcessor.processPmtTrnRslt() method

            try
            {
                // An empty file still produces a call with a zero-length array.
                PmtTrnRslt[] pmtRsltArray = (PmtTrnRslt[])result.toArray(new PmtTrnRslt[0]);
                BPWExternalProcessor bpw = new BPWExternalProcessor();
                bpw.processPmtTrnRslt(pmtRsltArray);

            }
            catch (Exception e)
            {
                // A failure while reporting to BPW is printed and passed on to the caller; the
                // perf log is stopped by the catch below.
                e.printStackTrace();
                throw e;
            }
            PerfLoggerUtil.doPerformanceLogging(method, start, true);
            PerfLog.stopLog(method, start, uniqueIndex, true, false);
        }
        catch (Exception e)
        {
            PerfLoggerUtil.doPerformanceLogging(method, start, true);
            PerfLog.stopLog(method, start, uniqueIndex, true, false);
            throw e;
        }
        finally
        {
            // Closing errors are ignored so that they cannot hide an exception thrown from the
            // try.
            if (null != reader)
            {
                try
                {
                	reader.close();
                }
                catch (Exception ex)
                {
                }
            }
            if (null != fr)
            {
            	try
                {
                	fr.close();
                }
                catch (Exception ex)
                {
                }
            }
        }
    }


    /**
     * Only a memo equal to "ERROR", ignoring case, maps to 2000. A null, blank or any other memo
     * maps to 0, so -1 is never returned.
     */
    int getStatusFromMemo(String memo)
    {
        final int SUCCESS = 0;
        final int ERROR = 2000;

        int status = -1;
        if ((memo == null) || (memo.trim().length() == 0))
        {
            status = SUCCESS;
        }
        else if (memo.equalsIgnoreCase("ERROR"))
        {
            status = ERROR;
        }
        else
        {
            status = SUCCESS;
        }

        return status;
    }
}
