// Stand-in for the host's funds allocation interface, which the plug-in's FundsAllocatorImpl implements.
package com.galtezo.ffs.bpw.interfaces;

public interface FundsAllocator
{
    void addFundsVerification(FundsAllocInfo[] fundsAllocArray) throws Exception;

    void revertFundsAllocation(FundsAllocInfo[] fundsAllocArray) throws Exception;

    int processFundsAllocation(FundsAllocInfo fundsAlloc) throws Exception;

    int processRevertFundsAllocation(FundsAllocInfo fundsAlloc) throws Exception;
}
