/*
 * Connects intra-bank transfer processing to a real-time banking backend that is chosen at call
 * time. getBankingBackendService fetches the list of services registered under
 * "realTimeBankingBackendServices", reads the configured backend type from CommonConfig and picks
 * the first service that reports that type. processTrans sends the first event of a transfer to
 * that service and turns any failure into a numeric status on the returned IntraTrnRslt. A memo
 * with special text raises a simulated backend error before the service is called. initialized
 * asks the same chosen service whether it is ready, and nothing is cached between calls.
 */
package com.galtezo.ffs.bpw.custimpl;

import com.galtezo.banksim.interfaces.BSException;
import com.galtezo.banksim.interfaces.RealTimeBankingBackend;
import com.galtezo.ffs.bpw.interfaces.BankSimulator;
import com.galtezo.ffs.bpw.interfaces.IntraTrnInfo;
import com.galtezo.ffs.bpw.interfaces.IntraTrnRslt;
import com.galtezo.ffs.util.FFSDebug;
import com.sap.banking.common.bo.interfaces.CommonConfig;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A instance of this class provides the backend connection to the Banking
 * Simulator.
 *
 */
public class BankSimulatorImpl implements BankSimulator
{
    /**
     * Prefix that log and warning add to every message they write.
     */
    private static final String HEAD = " * Banksim: ";
    public static boolean initialized = false;
    private static final String IS_PAYTOCONTACT = "isPayToContact";

    /**
     * Check to see if the Banking Simulator has been initialized.
     *
     * @return true if initialized successfully, false otherwise.
     */
    @Override
    public boolean initialized()
    {
    	RealTimeBankingBackend bankingBackend = null;
        try
        {
        	bankingBackend = getBankingBackendService();
        	// Any failure to find the service, such as a missing bean or an unmatched type, is
        	// logged and reported as false rather than thrown.
        	return bankingBackend.isInitialized();
        }
        catch (Exception e)
        {
             FFSDebug.log(e, "Error in intializing RealTimeBankingBackend Service", 0);
        }
        return false;
    }

    public void log(String s)
    {
        FFSDebug.log(HEAD + s);
    }

    public void log(Throwable t, String s)
    {
        FFSDebug.log(t, HEAD + s);
    }

    public void warning(String s)
    {
        FFSDebug.log("WARNING! " + HEAD + s);
    }

    /**
     * Processes intra-bank transactions within the Banking Simulator.
     *
     * @param info
     * @param transType
     */
    @Override
    public IntraTrnRslt processTrans(IntraTrnInfo info, int transType)
    {
        // Zero means success, and it stays zero unless the simulated error or the backend call
        // throws.
        int status = 0;
        IntraTrnRslt resp = null;
        String memo = null;

        // Only event sequence 1 reaches the backend; for any other sequence nothing is done and
        // null is returned.
        if (info.eventSequence == 1)
        {
            FFSDebug.log("From account id " + info.acctIdFrom, 6);
            FFSDebug.log("To account id " + info.acctIdTo, 6);
            FFSDebug.log("Amount = " + info.amount, 6);
            try {
            	RealTimeBankingBackend bankingBackend = getBankingBackendService();
				Object extra = info.extraFields;
            	String memoFieldKey = null;
            	// The memo is read only when extraFields is a Map holding a String under "Memo".
            	// Any other shape leaves memo null and skips error simulation.
            	if(extra instanceof Map){
            		Map extraMap = (Map)extra;
            		if(extraMap != null && extraMap.containsKey("Memo")){
            			memoFieldKey = "Memo";
            			Object objMemo = extraMap.get(memoFieldKey);
            			if(objMemo instanceof String){
            		    	memo = (String)objMemo;
            			}
            		}
            	}
            	
            	if(memo !=null){
            		// This runs before addBPWTransfer, so a matching memo stops the transfer from
            		// being added at all.
            		simulateError(memo);
            	}
                bankingBackend.addBPWTransfer(info, transType);
            }

            catch(BSException bsExp) {
				FFSDebug.log(bsExp, "Failed Adding Transfer", 0);
				// 1009: insufficient funds reported by the backend
				if(bsExp.getErrorCode() == 1009){
					status = 10504;
				}else{
					status = 2000;
				}
			}
            catch(Throwable t)
            {
                FFSDebug.log(t, "Failed Adding Transfer", 0);
                status = 2000;
            }

            // The result is built on success and on failure alike, carrying the status and echoing
            // the server id, event sequence and batch key.
            resp = new IntraTrnRslt(info.srvrTid,
                             status,
                             info.eventSequence,
                             info.batchKey);
            
            // In case of PToC transfer, set the confirmation number in the response
            if (info.extraFields != null && ((HashMap) info.extraFields).get(IS_PAYTOCONTACT) != null && ((HashMap) info.extraFields).get(IS_PAYTOCONTACT).equals("true"))
            {
               resp.confirmationNum = info.getConfirmNum();
            }

            // Status 0 sets no message.
            if(status == 10504)
            	resp.setStatusMsg("Insufficient Funds");
            else if (status == 2000)
            	resp.setStatusMsg("Backend Error");
        }
        return resp;
    }

	/**
	 * Compares the memo ignoring case. Text that matches none of the three phrases returns without
	 * throwing, and the transfer then proceeds normally.
	 */
	private static void simulateError(String memo) throws BSException  {
		String OCB_ERR_ACC_NOT_EXIT = "OCB NO ACCOUNT";
		String OCB_ERR_ACC_NO_FUNDS = "OCB NO FUNDS";
		String OCB_ERR = "OCB ERROR";
		
		if(memo != null){
			if (OCB_ERR_ACC_NOT_EXIT.equalsIgnoreCase(memo)){
				throw new BSException(1011, "Error From Account Doesnot Exist");
			}else if(OCB_ERR_ACC_NO_FUNDS.equalsIgnoreCase(memo)){
				throw new BSException(1009, "Error From Account and To Account are same");
			}else if(OCB_ERR.equalsIgnoreCase(memo)){
				throw new BSException(1, "General Exception");
			}
		}
	}

	
	/**
	* This method returns the instance of RealTimeBankingBackend 
	* @return the instance of RealTimeBankingBackend
	*/
	protected RealTimeBankingBackend getBankingBackendService() throws Exception
	{
		RealTimeBankingBackend realTimeBankingBackend = null;
		String backendType = null;

		// The bean is looked up on every call, so a change in the registered services or the
		// configured type applies to the next request.
		Object obj = OSGIUtil.getBean("realTimeBankingBackendServices");

		if (obj != null && obj instanceof List)
		{
			List bankingBackends = (List) obj;
			CommonConfig commonConfigBO = OSGIUtil.getBean(CommonConfig.class);
			backendType = getBankingBackendType(commonConfigBO);
			if (bankingBackends != null && !bankingBackends.isEmpty())
			{
				for (Iterator iteratorBankingBackend = bankingBackends.iterator(); iteratorBankingBackend.hasNext();)
				{
					RealTimeBankingBackend bankingBackendService = (RealTimeBankingBackend) iteratorBankingBackend.next();
					// The first service whose type equals the configured type exactly, case
					// included, is used, and any later matches are ignored.
					if ((backendType != null) && (backendType.equals(bankingBackendService.getBankingBackendType())))
					{
						realTimeBankingBackend = bankingBackendService;
						break;
					}
				}
			}			 
		}

		// Reached when the bean is not a List, the list is empty, the type is null or no service
		// matches. A null type makes the message read "Invalid backend type.null".
		if (realTimeBankingBackend == null)
		{
			FFSDebug.log("Invalid backend type." + backendType, 0);
			throw new Exception("Invalid backend type." + backendType);
		}

		return realTimeBankingBackend;
	}

	/**
	 * Swallows any exception from the config, including the one a null commonConfigBO causes, and
	 * returns null. That null then makes the lookup fail with its invalid-type exception.
	 */
	private String getBankingBackendType(CommonConfig commonConfigBO)
	{
		String backendType = null;
		try
		{
			backendType = commonConfigBO.getBankingBackendType();
		}
		catch (Exception e)
		{
			FFSDebug.log("==== getBankingBackendType", e);
		}

		return backendType;
	}
}
