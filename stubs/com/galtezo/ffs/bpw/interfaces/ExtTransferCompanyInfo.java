// Stand-in for the host's type: the company an external transfer is originated for.
package com.galtezo.ffs.bpw.interfaces;

public class ExtTransferCompanyInfo {
    private String compACHId;
    private String compName;
    private String compDescription;

    public String getCompACHId() { return compACHId; }
    public void setCompACHId(String compACHId) { this.compACHId = compACHId; }
    public String getCompName() { return compName; }
    public void setCompName(String compName) { this.compName = compName; }
    public String getCompDescription() { return compDescription; }
    public void setCompDescription(String compDescription) { this.compDescription = compDescription; }
}
