package com.galtezo.ffs.bpw.custimpl;

import com.galtezo.ffs.bpw.custimpl.interfaces.FailedWire;
import com.galtezo.ffs.bpw.interfaces.BPWResource;
import com.galtezo.ffs.bpw.interfaces.DBConsts;
import com.galtezo.ffs.bpw.interfaces.WireInfo;
import com.galtezo.ffs.util.FFSConst;
import com.galtezo.ffs.util.FFSDebug;

import java.util.Hashtable;

/**
 * Default implementation of the {@link FailedWire} interface. This simple sample
 * implementation only logs the failed wires and can be replaced with a custom one.
 */
public class FailedWireImpl implements BPWResource, FFSConst, DBConsts, FailedWire {
	/**
	 * Default constructor.
	 */
	public FailedWireImpl() {
		// There should be no code here
	}

	/**
	 * Process failed wires. Each failed wire is logged with its server TID and processing status.
	 * 
	 * @param failedWires Failed wire transfers.
	 * @param extInfo Extra information; not used by this implementation.
	 */
	public void processFailedWires(WireInfo[] failedWires, Hashtable extInfo) throws Exception {
		// extInfo is never read. An empty array logs nothing. A null array or a null element
		// throws NullPointerException, and the remaining wires are then not logged.
		for (int i = 0; i < failedWires.length; i++) {
			FFSDebug.log("FailedWire.processFailedWires: SrvrTID=" + failedWires[i].getSrvrTid() + ",Status=" + failedWires[i].getPrcStatus(), 6);
		}
	}

}
