package com.galtezo.ffs.bpw.custimpl.interfaces;

import com.galtezo.ffs.bpw.interfaces.WireInfo;

import java.util.Hashtable;

/**
 * Sends wires to the wire backend: in batch (results go to BPW) or immediately (results are
 * returned).
 */
public interface WireBackendHandler {

    /**
     * Batch send returns nothing; the results come later through WireBackendResult.
     */
    void processWire(WireInfo[] wires, Hashtable extInfo) throws Exception;

    WireInfo[] processWiresImmediate(WireInfo[] wires, Hashtable extInfo) throws Exception;
}
