// Stand-in for the host's type: the ACH batch header record (type 5);
// public fields named as the NACHA fields, formatted into the 94-character line by ACHAgent.
package com.galtezo.msgbroker.generated.MessageBroker.mdf.ACHMsgSet;

public class TypeBatchHeaderRecord {
    public short Record_Type_Code;
    public short Service_Class_Code;
    public String Company_Name;
    public String Company_Identification;
    public String Standard_Entry_Class_Code;
    public String Company_Entry_Description;
    public String Effective_Entry_Date;
    public String Originator_Status_Code;
    public String Originating_DFI_Identification;
    public int Batch_Number;
}
