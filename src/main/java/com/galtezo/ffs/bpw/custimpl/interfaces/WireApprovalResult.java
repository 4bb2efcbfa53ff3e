package com.galtezo.ffs.bpw.custimpl.interfaces;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Reads the results of a wire approval batch and reports them to BPW.
 */
public interface WireApprovalResult {

    /**
     * Call before processWireApprovalRslt; the FI ids apply to the next result call.
     */
    void setScheduleFIIDList(ArrayList fiIdList);

    void processWireApprovalRslt(String batchKey, Hashtable extInfo) throws Exception;
}
