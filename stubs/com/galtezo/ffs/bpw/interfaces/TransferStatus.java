// Stand-in for the host's intrabank transfer status interface.
package com.galtezo.ffs.bpw.interfaces;

import java.util.HashMap;

public interface TransferStatus
{
    IntraTrnRslt[] getTransferStatus(IntraTrnInfo[] intraTrnInfos, HashMap<String, Object> extraMap) throws Exception;
}
