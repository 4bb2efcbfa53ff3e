// Stand-in for the host's type: the audit record of an ACH file of external transfers, handed to
// BPWExternalProcessor's audit calls; it keeps what is set, in order, and prints it.
package com.galtezo.ffs.bpw.interfaces;

import java.util.LinkedHashMap;
import java.util.Map;

public class ETFACHFileInfo {
    private final Map<String, String> values = new LinkedHashMap<>();

    public String getFileId() { return values.get("FileId"); }
    public void setFileId(String value) { values.put("FileId", value); }
    public void setCreateDate(String value) { values.put("CreateDate", value); }
    public void setProcessId(String value) { values.put("ProcessId", value); }
    public void setFileStatus(String value) { values.put("FileStatus", value); }
    public void setExportFileName(String value) { values.put("ExportFileName", value); }
    public void setBatchCount(String value) { values.put("BatchCount", value); }
    public void setRecordCount(String value) { values.put("RecordCount", value); }
    public void setTotalDebits(String value) { values.put("TotalDebits", value); }
    public void setNumberOfDebits(String value) { values.put("NumberOfDebits", value); }
    public void setTotalCredits(String value) { values.put("TotalCredits", value); }
    public void setNumberOfCredits(String value) { values.put("NumberOfCredits", value); }

    public String toString() { return "ETFACHFileInfo" + values; }
}
