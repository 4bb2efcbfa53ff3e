// Stand-in for the host's MAC generator interface, looked up by type for ACH batch control records.
package com.galtezo.ffs.bpw.interfaces;

public interface MacGenerator
{
    String generateMac(String odfiId);
}
