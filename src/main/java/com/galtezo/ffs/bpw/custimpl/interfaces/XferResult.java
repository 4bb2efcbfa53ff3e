package com.galtezo.ffs.bpw.custimpl.interfaces;

import java.util.ArrayList;

/**
 * Reads the intrabank transfer results of the backend and hands them to BPW.
 */
public interface XferResult
{
    /** Sets the FI ids of the schedule run that the next result call belongs to. */
    void setScheduleFIIDList(ArrayList fiIdList);

    /**
     * In the tests, each result handed on gets this key as its dbTransKey.
     */
    void ProcessXferRslt(String batchKey) throws Exception;
}
