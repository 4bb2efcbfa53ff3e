// Stand-in for the host's generated IFX 1.4 message type TypeSignonRq_1.
package com.galtezo.msgbroker.generated.MessageBroker.mdf.IFX14;

public class TypeSignonRq_1
{
    /** Name of the choice member that is set: "SignonPswd" or "SignonCert". */
    public String __memberName;
    public TypeSignonPswd SignonPswd;
    public TypeSignonCert SignonCert;
}
