package com.galtezo.ffs.bpw.custimpl.interfaces;

import java.util.ArrayList;

/**
 * Reports the results of reverted funds allocations to BPW.
 */
public interface RevertFundsAllocResult
{
    /** Sets the FI ids of the schedule run that the next result call belongs to. */
    void setScheduleFIIDList(ArrayList fiIdList);

    /**
     * Call setScheduleFIIDList first; the FI list set there applies to this batch.
     */
    void ProcessRevertFundsAllocRslt(String batchKey) throws Exception;
}
