// Stand-in for the host's type: the ACH batch control record (type 8);
// public fields named as the NACHA fields, formatted into the 94-character line by ACHAgent.
package com.galtezo.msgbroker.generated.MessageBroker.mdf.ACHMsgSet;

public class TypeBatchControlRecord {
    public short Record_Type_Code;
    public short Service_Class_Code;
    public int Entry_Addenda_Count;
    public long Entry_Hash;
    public long Total_Debits;
    public long Total_Credits;
    public String Company_Identification;
    public String Message_Authentication_Code;
    public boolean Message_Authentication_CodeExists;
    public String Reserved6;
    public String Originating_DFI_Identification;
    public int Batch_Number;
}
