// Stand-in for the host's funds allocation result: keeps what is set.
package com.galtezo.ffs.bpw.interfaces;

public class FundsAllocRslt
{
    public String customerId;
    public String srvrTid;
    public int status;
    public String batchKey;

    public FundsAllocRslt(String customerId, String srvrTid, int status, String batchKey)
    {
        this.customerId = customerId;
        this.srvrTid = srvrTid;
        this.status = status;
        this.batchKey = batchKey;
    }

    public String toString()
    {
        return "FundsAllocRslt[customerId=" + customerId + ", srvrTid=" + srvrTid + ", status=" + status + ", batchKey=" + batchKey + "]";
    }
}
