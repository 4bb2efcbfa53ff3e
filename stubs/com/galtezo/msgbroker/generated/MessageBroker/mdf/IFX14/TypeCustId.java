// Stand-in for the host's generated IFX 1.4 message type TypeCustId.
package com.galtezo.msgbroker.generated.MessageBroker.mdf.IFX14;

public class TypeCustId
{
    public String SPName;
    public boolean CustLoginIdExists;
    public String CustLoginId;
    public boolean CustPermIdExists;
    public String CustPermId;
}
