package com.galtezo.ffs.bpw.custimpl;

import com.galtezo.ffs.bpw.interfaces.MacGenerator;

/**
 * MAC generator implementation.
 * 
 */
public class MacGeneratorImpl implements MacGenerator {
    /**
     * Generates a MAC based on the ODFI id. This implementation always returns a single space.
     * 
     * @param odfiId The odfi id.
     * 
     * @return The mac.
     */
    @Override
    public String generateMac(String odfiId) {
        // A single space, not an empty string, is returned for every ODFI ID. odfiId is ignored.
        String mac = " ";
        return mac;
    }
}
