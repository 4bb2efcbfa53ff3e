package com.galtezo.ffs.bpw.custimpl;

import com.galtezo.ffs.bpw.custimpl.interfaces.ReconciliationProvider;
import com.galtezo.ffs.bpw.interfaces.ReconciliationConfig;

/**
 * This class is an implementation of ReconciliationProvider
 * and intended to be a default implementation.
 */
public class ReconciliationProviderImpl implements ReconciliationProvider {

    /* This method provides the instance (implementation name) of the Reconciliation Config
      * @see com.galtezo.ffs.bpw.custimpl.interfaces.ReconciliationProvider#getReconciliationConfigInstance()
      */
    public ReconciliationConfig getReconciliationConfigInstance() {
        // A new config instance is made on every call; none is cached.
        return new ReconciliationConfigImpl();
    }

    /* This method provides the banking backend type
      * @see com.galtezo.ffs.bpw.custimpl.interfaces.ReconciliationProvider#getBankingBackendType()
      */
    public String getBankingBackendType() {
        // Fixed backend type string returned regardless of configuration.
        return "banksim";
    }

}
