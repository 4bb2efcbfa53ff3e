package com.galtezo.ffs.bpw.custimpl.interfaces;

import com.galtezo.ffs.bpw.interfaces.WireInfo;

import java.util.Hashtable;

/**
 * Hook called with the wire transfers that failed.
 */
public interface FailedWire
{
    /**
     * extInfo is a raw Hashtable; the tests pass an empty one rather than null.
     */
    void processFailedWires(WireInfo[] failedWires, Hashtable extInfo) throws Exception;
}
