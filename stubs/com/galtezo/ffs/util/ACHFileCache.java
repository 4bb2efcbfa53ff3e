// Stand-in for the host's type: running counts and sums of the ACH file being built, read by
// ACHAdapterUtil.writeFileControl.
package com.galtezo.ffs.util;

import java.math.BigDecimal;

public class ACHFileCache {
    public boolean batchHeaderFound;
    public boolean batchCtrlFound;
    public ACHBatchCache batchCache = new ACHBatchCache();
    public int recCount;
    public int fileEntryCount;
    public int fileBatchCount;
    public int debitCount;
    public int creditCount;
    public long fileHash;
    public BigDecimal fileDebitSum = BigDecimal.ZERO;
    public BigDecimal fileCreditSum = BigDecimal.ZERO;
}
