// Stand-in for the host's external transfer status interface.
package com.galtezo.ffs.bpw.interfaces;

import java.util.HashMap;

public interface ExtTransferStatus
{
    TransferInfo[] getExernalTransferStatus(TransferInfo[] transArray, HashMap<String, Object> extrafields) throws Exception;
}
