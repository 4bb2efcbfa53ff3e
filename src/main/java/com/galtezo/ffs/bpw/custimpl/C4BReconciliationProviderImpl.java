/*
 * Tags reconciliation support as "C4B" and returns a new ReconciliationConfigImpl on every
 * request.
 */
package com.galtezo.ffs.bpw.custimpl;

import com.galtezo.ffs.bpw.custimpl.interfaces.ReconciliationProvider;
import com.galtezo.ffs.bpw.interfaces.ReconciliationConfig;

public class C4BReconciliationProviderImpl implements ReconciliationProvider {

	public ReconciliationConfig getReconciliationConfigInstance() {
		return new ReconciliationConfigImpl();
	}

	public String getBankingBackendType() {
		return "C4B";
	}


}
