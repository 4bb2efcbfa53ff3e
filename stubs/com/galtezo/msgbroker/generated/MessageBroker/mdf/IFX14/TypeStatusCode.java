// Stand-in for the host's generated IFX 1.4 message type TypeStatusCode.
package com.galtezo.msgbroker.generated.MessageBroker.mdf.IFX14;

public class TypeStatusCode
{
    public String data;
}
