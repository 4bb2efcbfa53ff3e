// Stand-in for the host's generated IFX 1.4 message type TypeSignonRs_1.
package com.galtezo.msgbroker.generated.MessageBroker.mdf.IFX14;

public class TypeSignonRs_1
{
    public boolean CustIdExists;
    public TypeCustId CustId;
    public boolean StatusExists;
    public TypeStatus Status;
}
