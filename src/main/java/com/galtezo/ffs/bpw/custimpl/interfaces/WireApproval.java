package com.galtezo.ffs.bpw.custimpl.interfaces;

import com.galtezo.ffs.bpw.interfaces.WireInfo;

import java.util.Hashtable;

/**
 * Approves the funds of wires: in batch (results go to BPW), immediately (results are returned)
 * and reverts them.
 */
public interface WireApproval {

    /**
     * Batch approval returns nothing; its results reach BPW later through WireApprovalResult.
     */
    void addWiresApproval(WireInfo[] wires, Hashtable extInfo) throws Exception;

    void revertWireApproval(WireInfo[] wires, Hashtable extInfo) throws Exception;

    /**
     * Immediate approval returns the wires with their results set.
     */
    WireInfo[] processWireApprovals(WireInfo[] wires, Hashtable extInfo) throws Exception;
}
