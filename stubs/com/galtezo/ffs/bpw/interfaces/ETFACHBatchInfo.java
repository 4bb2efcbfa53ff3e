// Stand-in for the host's type: the audit record of an ACH batch of external transfers, handed to
// BPWExternalProcessor's audit calls; it keeps what is set, in order, and prints it.
package com.galtezo.ffs.bpw.interfaces;

import java.util.LinkedHashMap;
import java.util.Map;

public class ETFACHBatchInfo {
    private final Map<String, String> values = new LinkedHashMap<>();

    public String getBatchId() { return values.get("BatchId"); }
    public void setBatchId(String value) { values.put("BatchId", value); }
    public void setFileId(String value) { values.put("FileId", value); }
    public void setCustomerId(String value) { values.put("CustomerId", value); }
    public void setCompanyName(String value) { values.put("CompanyName", value); }
    public void setCompanyIdentification(String value) { values.put("CompanyIdentification", value); }
    public void setStdEntryClassCode(String value) { values.put("StdEntryClassCode", value); }
    public void setEffectiveEntryDate(String value) { values.put("EffectiveEntryDate", value); }
    public void setBatchNumber(String value) { values.put("BatchNumber", value); }
    public void setEntryAddendaCount(String value) { values.put("EntryAddendaCount", value); }
    public void setTotalDebits(String value) { values.put("TotalDebits", value); }
    public void setNumberOfDebits(String value) { values.put("NumberOfDebits", value); }
    public void setTotalCredits(String value) { values.put("TotalCredits", value); }
    public void setNumberOfCredits(String value) { values.put("NumberOfCredits", value); }

    public String toString() { return "ETFACHBatchInfo" + values; }
}
