// Stand-in for the host's type: the ACH WEB entry detail record (type 6);
// public fields named as the NACHA fields, formatted into the 94-character line by ACHAgent.
package com.galtezo.msgbroker.generated.MessageBroker.mdf.ACHMsgSet;

public class TypeWEBEntryDetailRecord {
    public short Record_Type_Code;
    public short Transaction_Code;
    public String Receiving_DFI_Identification;
    public int Check_Digit;
    public String DFI_Account_Number;
    public long Amount;
    public String Individual_Identification_Number;
    public boolean Individual_Identification_NumberExists;
    public String Individual_Name;
    public String Payment_Type_Code;
    public short Addenda_Record_Indicator;
    public long Trace_Number;
}
