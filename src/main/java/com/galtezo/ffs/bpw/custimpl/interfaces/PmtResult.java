package com.galtezo.ffs.bpw.custimpl.interfaces;

import java.util.ArrayList;

/**
 * Reads the bill payment results of the backend and hands them to BPW.
 */
public interface PmtResult
{
    /** Sets the FI ids of the schedule run that the next result call belongs to. */
    void setScheduleFIIDList(ArrayList fiIdList);

    /**
     * Call setScheduleFIIDList first, since the FI list applies to this call.
     */
    void ProcessPmtRslt(String batchKey) throws Exception;
}
