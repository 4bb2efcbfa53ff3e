// Stand-in for the host's generated IFX 1.4 message type TypeRecXferAudRs.
package com.galtezo.msgbroker.generated.MessageBroker.mdf.IFX14;

public class TypeRecXferAudRs
{
}
