// Stand-in for the host's bill payment status interface.
package com.galtezo.ffs.bpw.interfaces;

import java.util.HashMap;

public interface PaymentStatus
{
    PmtTrnRslt[] getPaymentStatus(PmtInfo[] pmtInfos, HashMap<String, Object> extraMap) throws Exception;
}
