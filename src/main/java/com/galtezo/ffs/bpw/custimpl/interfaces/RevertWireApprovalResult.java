package com.galtezo.ffs.bpw.custimpl.interfaces;

import java.util.ArrayList;

/**
 * Reads the results of a wire approval revert batch and reports them to BPW.
 */
public interface RevertWireApprovalResult {

    /**
     * Call before revertWireApprovalRslt; the FI ids apply to the next result call.
     */
    void setScheduleFIIDList(ArrayList fiIdList);

    void revertWireApprovalRslt(String batchKey) throws Exception;
}
