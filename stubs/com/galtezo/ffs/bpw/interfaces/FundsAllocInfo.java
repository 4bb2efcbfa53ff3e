// Stand-in for the host's funds allocation data holder: keeps what is set.
package com.galtezo.ffs.bpw.interfaces;

public class FundsAllocInfo
{
    public String customerId;
    public String srvrTid;
    public String batchKey;
    public String fiId;
    public String bankId;
    public String acctDebitId;
    public String acctDebitType;
    public String acctCreditId;
    public String amount;
    public String curDef;
    public String payeeID;
    public String payeeName;
    public int eventSequence;
    public boolean possibleDuplicate;
}
