/*
 * Answers a transfer status query by building one result per given transfer, all with the same
 * fixed status values. The work runs between a perf log start and stop that share one index.
 */
package com.galtezo.ffs.bpw.custimpl;

import com.galtezo.ffs.bpw.interfaces.IntraTrnInfo;
import com.galtezo.ffs.bpw.interfaces.IntraTrnRslt;
import com.galtezo.ffs.bpw.interfaces.TransferStatus;
import com.galtezo.ffs.util.FFSDebug;
import com.galtezo.util.ThreadContext;
import com.galtezo.util.logging.PerfLog;
import com.galtezo.util.logging.PerfLogContext;
import com.sap.banking.common.interceptors.PerfLoggerUtil;

import java.util.HashMap;

public class TransferStatusImpl implements TransferStatus
{


    public IntraTrnRslt[] getTransferStatus(IntraTrnInfo[] intraTrnInfos, HashMap<String, Object> extraMap ) 
		    																					throws Exception
    {
        final String thisMethod = "TransferStatusImpl.getTransferStatus";
        
        long start = System.currentTimeMillis();

        // This value is replaced by what populatePerfLogContext returns, and that returned index
        // must be passed to both startLog and stopLog.
        int uniqueIndex = 1;        //this is needed in case this method is called in a loop. We need to differentiate each call

        // Create metrics context 
        PerfLogContext perfLogContext = ThreadContext.getPerfLogContext();

        // Populate Metrics Context
        uniqueIndex = PerfLoggerUtil.populatePerfLogContext(thisMethod, perfLogContext, uniqueIndex, null, null);

        PerfLog.startLog(thisMethod, start, uniqueIndex, false);
        
        IntraTrnRslt[] intraTrnRslts = null;
        // For null or empty input the method returns null rather than an empty array, and it still
        // stops the perf log.
        if (intraTrnInfos != null && intraTrnInfos.length > 0)
        {
            intraTrnRslts = new IntraTrnRslt[intraTrnInfos.length];

            // Every element must be non-null, since its srvrTid is read before the result is
            // built.
            for (int idx = 0; idx < intraTrnInfos.length; idx++)
            {
                //Sample backend: every transfer is reported with status 0 and processed state 1
                FFSDebug.log( thisMethod + " : Getting transaction status from the backend for srvrTid : "
                    + intraTrnInfos[idx].srvrTid );
                // The result is stored at the same index as its input, so for three inputs, result
                // 2 belongs to input 2. It copies that input's srvrTid and batchKey.
                intraTrnRslts[idx] = new IntraTrnRslt(
                    intraTrnInfos[idx].srvrTid ,
                    0,
                    1,
                    intraTrnInfos[idx].batchKey);
            }
            
        }
        
        // These calls are reached only on a normal return, after the loop.
        PerfLoggerUtil.doPerformanceLogging(thisMethod, start, true);
        PerfLog.stopLog(thisMethod, start, uniqueIndex, true, false);
        
        return intraTrnRslts;
    }

}
