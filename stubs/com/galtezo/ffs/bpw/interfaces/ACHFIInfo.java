// Stand-in for the host's type: the ACH settings of a financial institution: its originating
// (ODFI) routing id and name and the ACH operator the files go to.
package com.galtezo.ffs.bpw.interfaces;

public class ACHFIInfo {
    private String ODFIACHId;
    private String ODFIName;
    private String RDFIACHId;
    private String RDFIName;

    public String getODFIACHId() { return ODFIACHId; }
    public void setODFIACHId(String ODFIACHId) { this.ODFIACHId = ODFIACHId; }
    /** The first 8 digits of the ODFI routing number (without check digit). */
    public String getODFIACHId8() { return ODFIACHId.substring(0, 8); }
    public String getODFIName() { return ODFIName; }
    public void setODFIName(String ODFIName) { this.ODFIName = ODFIName; }
    public String getRDFIACHId() { return RDFIACHId; }
    public void setRDFIACHId(String RDFIACHId) { this.RDFIACHId = RDFIACHId; }
    public String getRDFIName() { return RDFIName; }
    public void setRDFIName(String RDFIName) { this.RDFIName = RDFIName; }
}
