// Stand-in for the host's type: running counts and sums of the ACH batch being built.
package com.galtezo.ffs.util;

import java.math.BigDecimal;

public class ACHBatchCache {
    public int batchEntryCount;
    public int debitCount;
    public int creditCount;
    public long batchHash;
    public BigDecimal batchDebitSum = BigDecimal.ZERO;
    public BigDecimal batchCreditSum = BigDecimal.ZERO;
}
