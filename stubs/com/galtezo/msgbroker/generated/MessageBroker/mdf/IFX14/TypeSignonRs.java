// Stand-in for the host's generated IFX 1.4 message type TypeSignonRs.
package com.galtezo.msgbroker.generated.MessageBroker.mdf.IFX14;

public class TypeSignonRs
{
    public TypeSignonRs_1 SignonRs_1;
}
