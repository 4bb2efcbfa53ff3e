// Stand-in for the host's funds allocation result processor: records every array it receives, per
// method, and logs one line per item. A test may make it fail (failOn), as the host does when it cannot
// store what it is given.
package com.galtezo.ffs.bpw.master;

import com.galtezo.ffs.bpw.interfaces.FundsAllocRslt;
import com.galtezo.ffs.util.FFSDebug;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FundAllocRsltProcessor
{
    private static final Map<String, List<Object[]>> RECEIVED = new HashMap<>();

    public static void ProcessFundAllocRslt(FundsAllocRslt[] rslts) throws Exception
    {
        synchronized (RECEIVED) {
            if (FAILING.contains("ProcessFundAllocRslt")) {
                throw new Exception("FundAllocRsltProcessor failed in ProcessFundAllocRslt");
            }
            RECEIVED.computeIfAbsent("ProcessFundAllocRslt", k -> new ArrayList<>()).add(rslts);
        }
        for (FundsAllocRslt rslt : rslts) {
            FFSDebug.log("FundAllocRsltProcessor.ProcessFundAllocRslt: " + rslt);
        }
    }

    /** The arrays received by the named method, in order. */
    public static List<Object[]> received(String method)
    {
        synchronized (RECEIVED) {
            return new ArrayList<>(RECEIVED.getOrDefault(method, new ArrayList<>()));
        }
    }

    public static void clearReceived()
    {
        synchronized (RECEIVED) {
            RECEIVED.clear();
            FAILING.clear();
        }
    }

    private static final java.util.Set<String> FAILING = new java.util.HashSet<>();

    /** From now until clearReceived(), the named method throws and records nothing. */
    public static void failOn(String method)
    {
        synchronized (RECEIVED) {
            FAILING.add(method);
        }
    }
}
