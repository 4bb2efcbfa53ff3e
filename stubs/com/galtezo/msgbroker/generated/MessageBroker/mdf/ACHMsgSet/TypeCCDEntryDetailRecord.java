// Stand-in for the host's type: the ACH CCD entry detail record (type 6);
// public fields named as the NACHA fields, formatted into the 94-character line by ACHAgent.
package com.galtezo.msgbroker.generated.MessageBroker.mdf.ACHMsgSet;

public class TypeCCDEntryDetailRecord {
    public short Record_Type_Code;
    public short Transaction_Code;
    public String Receiving_DFI_Identification;
    public int Check_Digit;
    public String DFI_Account_Number;
    public long Amount;
    public String Identification_Number;
    public boolean Identification_NumberExists;
    public String Receiving_Company_Name;
    public short Addenda_Record_Indicator;
    public long Trace_Number;
}
