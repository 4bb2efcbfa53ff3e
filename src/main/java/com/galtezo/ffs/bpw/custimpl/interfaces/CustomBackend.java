package com.galtezo.ffs.bpw.custimpl.interfaces;

/**
 * Hook for custom backend processing.
 */
public interface CustomBackend
{
    /**
     * Takes no input and returns nothing; a failure shows only as the thrown exception.
     */
    void processCustomImpl() throws Exception;
}
