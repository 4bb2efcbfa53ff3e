/*
 * Fetches the FileHandlerProvider bean from OSGIUtil so callers get it through one static helper.
 */
package com.galtezo.ffs.bpw.custimpl.util;

import com.galtezo.ffs.bpw.custimpl.OSGIUtil;
import com.sap.banking.io.provider.interfaces.FileHandlerProvider;

public class BPWCustImplUtils {
	public static FileHandlerProvider getFileHandlerProvider(){
		return OSGIUtil.getBean(FileHandlerProvider.class);
	}	
}
