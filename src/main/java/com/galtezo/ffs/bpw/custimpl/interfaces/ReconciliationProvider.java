package com.galtezo.ffs.bpw.custimpl.interfaces;

import com.galtezo.ffs.bpw.interfaces.ReconciliationConfig;

/**
 * Hands out the reconciliation config of one banking backend type.
 */
public interface ReconciliationProvider
{
    /**
     * In the tests, every id this config gives holds a type prefix and today's date, 32 characters
     * long.
     */
    ReconciliationConfig getReconciliationConfigInstance();

    /** The banking backend type this provider belongs to. */
    String getBankingBackendType();
}
