package com.galtezo.ffs.bpw.custimpl.interfaces;

import com.galtezo.ffs.bpw.interfaces.PmtInfo;
import com.galtezo.ffs.bpw.interfaces.TransferInfo;

/**
 * Lets the bank replace the due dates that the system calculates.
 */
public interface CustomDateProvider
{
    /** @return the custom due date, or null to keep the system calculated one. */
    String getValidTransferDueDate(TransferInfo transferInfo, String systemCalculatedDueDate);

    /** @return the custom due date, or null to keep the system calculated one. */
    String getValidPaymentDueDate(PmtInfo pmtInfo, String systemCalculatedDueDate);

    /** The banking backend type this provider belongs to. */
    String getBankingBackendType();
}
