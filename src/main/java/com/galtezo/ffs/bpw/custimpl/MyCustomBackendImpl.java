/*
 * Overrides processCustomImpl only to print one marker line to standard output.
 */
package com.galtezo.ffs.bpw.custimpl;

public class MyCustomBackendImpl extends CustomBackendImpl {

	@Override
	public void processCustomImpl() throws Exception {
		System.out.println("+++ MyCustomBackend.processCustomImpl() ");		
	}
	

}
