/*
 * Turns a WalletException into a KeyValue pairing a numeric error code with a display message.
 */
package com.galtezo.ffs.bpw.custimpl.util;

import com.galtezo.beans.util.KeyValue;
import com.sap.banking.mwallet.api.WalletException;

public class SVAStatusMapper {

	public static KeyValue getErrorCode(WalletException ex){
		KeyValue result = null;		
		int code=0;
		String msg = null;
		// Response code -6 maps to 10504 "Insufficient Funds"; any other code, such as -1, falls
		// through to 2000 "Backend Error".
		switch(ex.getResponseCode()) {
		case -6:
			code = 10504;
			msg = "Insufficient Funds";
			break;
		default:
			code = 2000;
			msg = "Backend Error";
			break;
		}
		result = new KeyValue(code, msg);		
		return result;
	}
}
