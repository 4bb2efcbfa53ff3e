// Stand-in for the host's generated IFX 1.4 message type TypeSignonRq.
package com.galtezo.msgbroker.generated.MessageBroker.mdf.IFX14;

public class TypeSignonRq
{
    public boolean SignonRq_1Exists;
    public TypeSignonRq_1 SignonRq_1;
}
