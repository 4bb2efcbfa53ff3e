// Stand-in for the host's type: the audit record of an ACH entry of an external transfer, handed to
// BPWExternalProcessor's audit calls; it keeps what is set, in order, and prints it.
package com.galtezo.ffs.bpw.interfaces;

import java.util.LinkedHashMap;
import java.util.Map;

public class ETFACHEntryInfo {
    private final Map<String, String> values = new LinkedHashMap<>();

    public String getEntryId() { return values.get("EntryId"); }
    public void setEntryId(String value) { values.put("EntryId", value); }
    public void setBatchId(String value) { values.put("BatchId", value); }
    public void setTransactionCode(String value) { values.put("TransactionCode", value); }
    public void setRecvDFIIdentification(String value) { values.put("RecvDFIIdentification", value); }
    public void setDFIAccountNumber(String value) { values.put("DFIAccountNumber", value); }
    public void setRcvCompIndvName(String value) { values.put("RcvCompIndvName", value); }
    public void setIdentificationNumber(String value) { values.put("IdentificationNumber", value); }
    public void setAmount(String value) { values.put("Amount", value); }
    public void setTraceNumber(String value) { values.put("TraceNumber", value); }
    public void setLogId(String value) { values.put("LogId", value); }
    public void setCategory(String value) { values.put("Category", value); }

    public String toString() { return "ETFACHEntryInfo" + values; }
}
