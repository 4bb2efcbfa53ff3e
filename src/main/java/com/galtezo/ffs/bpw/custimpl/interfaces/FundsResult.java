package com.galtezo.ffs.bpw.custimpl.interfaces;

import java.util.ArrayList;

/**
 * Reports funds allocation results of the backend to BPW.
 */
public interface FundsResult
{
    /** Sets the FI ids of the schedule run that the next result call belongs to. */
    void setScheduleFIIDList(ArrayList fiIdList);

    /**
     * In the tests, each result reported carries this batchKey as its own.
     */
    void ProcessFundsRslt(String batchKey) throws Exception;
}
