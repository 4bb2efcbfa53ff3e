package com.galtezo.ffs.bpw.custimpl;

import com.galtezo.ffs.bpw.custimpl.interfaces.CustomDateProvider;
import com.galtezo.ffs.bpw.interfaces.PmtInfo;
import com.galtezo.ffs.bpw.interfaces.TransferInfo;

/**
 * This is a sample implementation of CustomDateProvider.
 *
 */
public class CustomDateProviderImpl implements CustomDateProvider
{
    /**
     * Gives a chance not to use the system calculated transfer due date.
     *
     * @param transferInfo - TransferInfo object.
     * @param systemCalculatedDueDate - system calculated due date
     * @return custom due date, or null to keep the system calculated one.
     */
    public String getValidTransferDueDate( TransferInfo transferInfo, String systemCalculatedDueDate)
    {
        return null;
    }

    /**
     * Gives a chance not to use the system calculated pmt due date.
     *
     * @param pmtInfo - PmtInfo object.
     * @param systemCalculatedDueDate - system calculated due date
     * @return custom due date, or null to keep the system calculated one.
     */
    public String getValidPaymentDueDate( PmtInfo pmtInfo, String systemCalculatedDueDate)
    {
        return null;
    }

    
	/**
	 * Get the type of the Banking backend.
	 */
	 public String getBankingBackendType(){
	  return "banksim";
	 }
}
