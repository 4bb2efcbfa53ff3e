// Stand-in for the host's type: the ACH CCD addenda record (type 7);
// public fields named as the NACHA fields, formatted into the 94-character line by ACHAgent.
package com.galtezo.msgbroker.generated.MessageBroker.mdf.ACHMsgSet;

public class TypeCCDAddendaRecord {
    public short Record_Type_Code;
    public short Addenda_Type_Code;
    public String Payment_Related_Information;
    public boolean Payment_Related_InformationExists;
    public int Addenda_Sequence_Number;
    public long Entry_Detail_Sequence_Number;
}
