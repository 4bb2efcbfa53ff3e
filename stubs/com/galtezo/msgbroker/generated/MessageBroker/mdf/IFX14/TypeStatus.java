// Stand-in for the host's generated IFX 1.4 message type TypeStatus.
package com.galtezo.msgbroker.generated.MessageBroker.mdf.IFX14;

public class TypeStatus
{
    public TypeStatusCode StatusCode;
    public TypeSeverity Severity;
}
