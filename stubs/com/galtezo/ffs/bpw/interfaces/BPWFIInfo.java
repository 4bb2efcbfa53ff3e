// Stand-in for the host's type: a financial institution served by the payment host.
package com.galtezo.ffs.bpw.interfaces;

public class BPWFIInfo {
    private String FIId;
    private String FIRTN;

    public String getFIId() { return FIId; }
    public void setFIId(String FIId) { this.FIId = FIId; }
    public String getFIRTN() { return FIRTN; }
    public void setFIRTN(String FIRTN) { this.FIRTN = FIRTN; }
}
