/*
 * Sends a batch of transfers to a backend chosen at call time. It reads the banking backend type
 * from the CommonConfig bean, looks up a provider bean by name based on that type, and passes the
 * whole array to the provider's ToBackend.
 */
package com.galtezo.ffs.bpw.custimpl.transfers;

import com.galtezo.ffs.bpw.custimpl.OSGIUtil;
import com.galtezo.ffs.bpw.custimpl.interfaces.BackendProvider;
import com.galtezo.ffs.bpw.interfaces.ToBackend;
import com.galtezo.ffs.bpw.interfaces.TransferInfo;
import com.galtezo.ffs.util.FFSDebug;
import com.sap.banking.common.bo.interfaces.CommonConfig;

import java.util.HashMap;
import java.util.logging.Level;

/**
 * <p>Transfer backend handler that passes transfer transactions to the
 * ToBackend of the configured backend provider</p>
 * 
 * 
 */
public class CustomTransferBackendHandler extends AbstractTransferBackendHandler {
	public void processTransfer(TransferInfo[] transfers, HashMap hash) throws Exception {
		CommonConfig commonConfigBO = OSGIUtil.getBean(CommonConfig.class); 
		String backendType = getBankingBackendType(commonConfigBO);
		BackendProvider backendProvider = null;
		// Only the exact string "C4B" selects the C4B provider; null, any other value, or a
		// different case such as "c4b" falls back to backendProviderImpl.
		if (backendType != null && backendType.equals("C4B")) {
			backendProvider = (BackendProvider)OSGIUtil.getBean("c4bBackendProviderImpl");
		} else {
			backendProvider = (BackendProvider)OSGIUtil.getBean("backendProviderImpl");
		}
		
		// The ToBackend comes from whichever provider was chosen, so both the C4B and default
		// paths share the same processExtTrn call.
		ToBackend _toBackend = backendProvider.getToBackendInstance();
		_toBackend.processExtTrn(transfers);
	}
	
	private String getBankingBackendType(CommonConfig commonConfigBO) {
		String backendType = null;
		try {
			backendType = commonConfigBO.getBankingBackendType();
		} catch (Exception e) {
			FFSDebug.log(Level.SEVERE, "==== getBankingBackendType", e);
		}    	    	
		return backendType;
	}

}
