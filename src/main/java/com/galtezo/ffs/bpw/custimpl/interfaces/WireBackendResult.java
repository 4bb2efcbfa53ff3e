package com.galtezo.ffs.bpw.custimpl.interfaces;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Reads the results the wire backend returns and reports them to BPW.
 */
public interface WireBackendResult {

    void setScheduleFIIDList(ArrayList fiIdList);

    /**
     * Keyed by dbTransKey, where the other result readers take a batch key.
     */
    void processWireRslt(String dbTransKey, Hashtable extInfo) throws Exception;
}
