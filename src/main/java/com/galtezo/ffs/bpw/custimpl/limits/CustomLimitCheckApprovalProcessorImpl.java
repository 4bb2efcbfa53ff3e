package com.galtezo.ffs.bpw.custimpl.limits;

import com.galtezo.csil.approvalbackend.interfaces.ApprovalBackend;
import com.galtezo.csil.beans.entitlements.Entitlement;
import com.galtezo.csil.beans.entitlements.EntitlementGroup;
import com.galtezo.csil.beans.entitlements.EntitlementGroupMember;
import com.galtezo.csil.beans.entitlements.EntitlementGroups;
import com.galtezo.csil.beans.entitlements.EntitlementProfile;
import com.galtezo.csil.beans.entitlements.EntitlementProfiles;
import com.galtezo.csil.beans.entitlements.Limits;
import com.galtezo.csil.beans.entitlements.MultiEntitlement;
import com.galtezo.ffs.bpw.db.BPWFI;
import com.galtezo.ffs.bpw.db.Customer;
import com.galtezo.ffs.bpw.db.DBUtil;
import com.galtezo.ffs.bpw.enums.UserType;
import com.galtezo.ffs.bpw.interfaces.ACHBatchInfo;
import com.galtezo.ffs.bpw.interfaces.BPWFIInfo;
import com.galtezo.ffs.bpw.interfaces.BPWInfoBase;
import com.galtezo.ffs.bpw.interfaces.CCEntryInfo;
import com.galtezo.ffs.bpw.interfaces.CustomLimitCheckApprovalProcessor;
import com.galtezo.ffs.bpw.interfaces.CustomerInfo;
import com.galtezo.ffs.bpw.interfaces.DBConsts;
import com.galtezo.ffs.bpw.interfaces.IntraTrnInfo;
import com.galtezo.ffs.bpw.interfaces.PagingInfo;
import com.galtezo.ffs.bpw.interfaces.PmtInfo;
import com.galtezo.ffs.bpw.interfaces.TransferInfo;
import com.galtezo.ffs.bpw.interfaces.WireHistoryInfo;
import com.galtezo.ffs.bpw.interfaces.WireInfo;
import com.galtezo.ffs.bpw.master.LimitCheckApprovalProcessor;
import com.galtezo.ffs.bpw.util.OSGIUtil;
import com.galtezo.ffs.db.FFSConnectionHolder;
import com.galtezo.ffs.interfaces.FFSException;
import com.galtezo.ffs.util.FFSConst;
import com.galtezo.ffs.util.FFSDebug;
import com.galtezo.services.entitlements.interfaces.EntitlementsAdminService;
import com.galtezo.services.entitlements.interfaces.EntitlementsProfileService;
import com.galtezo.services.entitlements.interfaces.EntitlementsService;
import com.galtezo.util.beans.PagingContext;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

/**
 * This class provides out-of-the box implementations of LimitCheckApprovalProcessor methods.
 *
 */
public final class CustomLimitCheckApprovalProcessorImpl implements DBConsts, FFSConst, CustomLimitCheckApprovalProcessor
{ 
	// Map fi ids to fi infos.
	private final HashMap _fiList = new HashMap();
		
	public String mapToStatus (int errorCode)
	{ 
		return LimitCheckApprovalProcessor.mapToStatus(errorCode);
	}

	public int processACHBatchAdd (FFSConnectionHolder dbh, ACHBatchInfo batchInfo, HashMap options) throws FFSException
	{
		String mName = "CustomLimitCheckApprovalProcessor.processACHBatchAdd: ";
		FFSDebug.log (mName, ": Starts ...", 6);
		return ACHLimitCheckApprovalProcessor.processACHBatchAdd(dbh, batchInfo, options);
	}
	
	public int processACHBatchReject(FFSConnectionHolder dbh, ACHBatchInfo batchInfo, HashMap options) throws FFSException
	{
		String mName = "CustomLimitCheckApprovalProcessor.processACHBatchReject: ";
	    FFSDebug.log (mName + ":Starts  ....", 6);
	    return ACHLimitCheckApprovalProcessor.processACHBatchReject(dbh, batchInfo, options);
	}
	
	public int processACHBatchDelete(FFSConnectionHolder dbh, ACHBatchInfo batchInfo, HashMap options) throws FFSException
	{
		String mName = "CustomLimitCheckApprovalProcessor.processACHBatchDelete: ";
	    FFSDebug.log (mName + ":Starts  ....", 6);
	    return ACHLimitCheckApprovalProcessor.processACHBatchDelete(dbh, batchInfo, options);
	}	

	public int processCCEntryAdd (FFSConnectionHolder dbh, CCEntryInfo entry, HashMap options) throws FFSException
	{
		String mName = "CustomLimitCheckApprovalProcessor.processCCEntryAdd: ";
		FFSDebug.log (mName, ": Starts ...", 6);
		return CashConLimitCheckApprovalProcessor.processCCEntryAdd(dbh, entry, options);
	}
	
	public int processCCEntryReject(FFSConnectionHolder dbh, CCEntryInfo entry, HashMap options) throws FFSException
	{
		String mName = "CustomLimitCheckApprovalProcessor.processCCEntryReject: ";
	    FFSDebug.log (mName + ":Starts  ....", 6);
	    return CashConLimitCheckApprovalProcessor.processCCEntryReject(dbh, entry, options);
	}
	
	public int processCCEntryDelete(FFSConnectionHolder dbh, CCEntryInfo entry, HashMap options) throws FFSException
	{
		String mName = "CustomLimitCheckApprovalProcessor.processCCEntryDelete: ";
	    FFSDebug.log (mName + ":Starts  ....", 6);
	    return CashConLimitCheckApprovalProcessor.processCCEntryDelete(dbh, entry, options);
	}	

	
	public int processWireAdd (FFSConnectionHolder dbh, WireInfo wire, HashMap options) throws FFSException
	{
		String mName = "CustomLimitCheckApprovalProcessor.processWireAdd: ";
		FFSDebug.log (mName, "Starts  ....", 6);				
		return WireLimitCheckApprovalProcessor.processWireAdd(dbh, wire, options);
	}
	
	public int processWireReject(FFSConnectionHolder dbh, WireInfo wire, HashMap options) throws FFSException
	{
		String mName = "CustomLimitCheckApprovalProcessor.processWireReject: ";
	    FFSDebug.log (mName, "Starts  ....", 6);
	    return WireLimitCheckApprovalProcessor.processWireReject(dbh, wire, options);	
	}
	
	public int processWireDelete(FFSConnectionHolder dbh, WireInfo wire, HashMap options) throws FFSException
	{
		String mName = "CustomLimitCheckApprovalProcessor.processWireDelete: ";
	    FFSDebug.log (mName, "Starts  ....", 6);
	    return WireLimitCheckApprovalProcessor.processWireDelete(dbh, wire, options);	    
	}
	
	public int processPmtAdd (FFSConnectionHolder dbh, PmtInfo payment, HashMap options) throws FFSException
	{
		String mName = "CustomLimitCheckApprovalProcessor.processPmtAdd: "; 
		FFSDebug.log (mName , "Starts  ....", 6);
	    return PmtLimitCheckApprovalProcessor.processPmtAdd(dbh, payment, options);
	}	
	
	public int processPmtReject(FFSConnectionHolder dbh, PmtInfo payment, HashMap options) throws FFSException
	{
		String mName = "CustomLimitCheckApprovalProcessor.processPmtReject: "; 
		FFSDebug.log (mName , "Starts  ....", 6);
	    return PmtLimitCheckApprovalProcessor.processPmtReject(dbh, payment, options);
	}
	
	public int processPmtDelete(FFSConnectionHolder dbh, PmtInfo payment, HashMap options) throws FFSException
	{
		String mName = "CustomLimitCheckApprovalProcessor.processPmtDelete: ";
		FFSDebug.log (mName, "Starts  ....", 6);
		return PmtLimitCheckApprovalProcessor.processPmtDelete(dbh, payment, options);	
	}
	
	public boolean checkEntitlementACHBatch (ACHBatchInfo batchInfo, HashMap options) throws FFSException
	{
		String methodName = "CustomLimitCheckApprovalProcessor.checkEntitlementACHBatch: ";
		FFSDebug.log (methodName, ": Starts ...", 6);
		return ACHLimitCheckApprovalProcessor.checkEntitlementACHBatch(batchInfo, options);
	}

	public boolean checkEntitlementPmt (PmtInfo pmtInfo, HashMap options) throws FFSException
	{
		String methodName = "CustomLimitCheckApprovalProcessor.checkEntitlementPmt: ";
		FFSDebug.log(methodName, ": Starts ...", 6);
		return PmtLimitCheckApprovalProcessor.checkEntitlementPmt (pmtInfo, options);
	}
	
	public boolean checkEntitlementIntra(IntraTrnInfo intraTranInfo, HashMap options) throws FFSException
	{
		String methodName = "CustomLimitCheckApprovalProcessor.checkEntitlementIntra: ";
		FFSDebug.log (methodName, ": Starts ...", 6);
		return IntraTrnLimitCheckApprovalProcessor.checkEntitlementIntra(intraTranInfo, options);
	}
	
	public boolean checkEntitlementWire(FFSConnectionHolder dbh, WireInfo wireInfo, HashMap options) throws FFSException
	{
		String methodName = "CustomLimitCheckApprovalProcessor.checkEntitlementWire";
		FFSDebug.log (methodName, ": Starts ...", 6);
		return WireLimitCheckApprovalProcessor.checkEntitlementWire(dbh, wireInfo, options);
	}
	
	
	public boolean checkEntitlementExtTrn (TransferInfo trnInfo, HashMap options) throws FFSException
	{
		String methodName = "CustomLimitCheckApprovalProcessor.checkEntitlementExtTrn";
		FFSDebug.log (methodName, ": Starts ...", 6);
		return ExtTrnLimitCheckApprovalProcessor.checkEntitlementExtTrn (trnInfo, options);
	}


	public int processIntraTrnAdd (FFSConnectionHolder dbh, IntraTrnInfo intraTranInfo, HashMap options) throws FFSException
	{
		String mName = "CustomLimitCheckApprovalProcessor.processIntraTrnAdd: "; 
		FFSDebug.log (mName, "Starts  ....", 6);				
		return IntraTrnLimitCheckApprovalProcessor.processIntraTrnAdd(dbh, intraTranInfo, options);	
	}
	
	public int processIntraTrnReject(FFSConnectionHolder dbh, IntraTrnInfo intraTranInfo, HashMap options) throws FFSException
	{
		String mName = "CustomLimitCheckApprovalProcessor.processIntraTrnReject: "; 
	    FFSDebug.log (mName, "Starts  ....", 6);
	    return IntraTrnLimitCheckApprovalProcessor.processIntraTrnReject(dbh, intraTranInfo, options);
	}
	
	public int processIntraTrnDelete	(FFSConnectionHolder dbh, IntraTrnInfo intraTranInfo, HashMap options) throws FFSException
	{
		String mName = "CustomLimitCheckApprovalProcessor.processIntraTrnDelete: "; 
	    FFSDebug.log (mName, "Starts  ....", 6);
	    return IntraTrnLimitCheckApprovalProcessor.processIntraTrnDelete (dbh, intraTranInfo, options);	
	}
	
	public int processExternalTransferAdd (FFSConnectionHolder dbh, TransferInfo transferInfo, HashMap options) throws FFSException
	{
		String mName = "CustomLimitCheckApprovalProcessor.processExternalTransferAdd: ";
		FFSDebug.log (mName, "Starts  ....", 6);				
		return ExtTrnLimitCheckApprovalProcessor.processExternalTransferAdd(dbh, transferInfo, options);		
	}
	
	public int processExternalTransferReject (FFSConnectionHolder dbh, TransferInfo transferInfo, HashMap options) throws FFSException
	{
		String mName = "CustomLimitCheckApprovalProcessor.processExternalTransferReject: ";
	    FFSDebug.log (mName, "Starts  ....", 6);
	    return ExtTrnLimitCheckApprovalProcessor.processExternalTransferReject(dbh, transferInfo, options);	
	}
	
	public int processExternalTransferDelete (FFSConnectionHolder dbh, TransferInfo transferInfo, HashMap options) throws FFSException
	{
		String mName = "CustomLimitCheckApprovalProcessor.processExternalTransferDelete: ";
	    FFSDebug.log (mName, "Starts  ....", 6);
	    return ExtTrnLimitCheckApprovalProcessor.processExternalTransferDelete(dbh, transferInfo, options);
	}	
	
	/**
	 * doApproval - Invoke the workflow manager to process a transaction which should follow the
	 * normal (long) approval path. If the workflow manager fails with any ffsException error
	 * Indicate a run error.
	 *         
	 * @param customerId cid of customer creating a transaction
	 * @param transaction	the BPWInfoBase of the transaction being approved
	 * @param exceededLimits - the limits that were exceeded by the transaction
	 * @param options -  passed through to the approval backend
	 * 
	 * @return int - 1 when the workflow is successfully entered, else 3 (run error)
	 */	
	public int doApproval(String customerId, BPWInfoBase transaction, Limits exceededLimits, HashMap options)
	{
		String mName = "CustomLimitCheckApprovalProcessor.doApproval: ";
		
		FFSDebug.log (mName, "Starts  ....", 6);
		
		ApprovalBackend approvalHandler = null;
		
		try	       
		{          
			approvalHandler = getApprovalHandler();
			// Integer.parseInt throws on a non-numeric customer id; the generic catch below turns
			// that into status 17522 and a return of 3.
			approvalHandler.createApprovalItem(        
										Integer.parseInt(customerId),
										1,   // New item (0=cancel or reject )
										transaction,
										exceededLimits,
										options );
			
		}          
		catch( FFSException ex )	       
		{
			FFSDebug.log (mName + " FFSException:" + FFSDebug.stackTrace(ex),
							0);
			
			// Backend error codes 10000 to 10003 map to specific status codes; any other
			// FFSException gets the generic 17522.
			if(ex.getErrCode() == 10000)
			{
				transaction.setStatusCode(17523);
				transaction.setStatusMsg ("Approval failed because no flow defined");
			}
			else	if(ex.getErrCode() == 10001)
			{
				transaction.setStatusCode(17524);
				transaction.setStatusMsg ("Approval failed because create item restricted");
			}
			else	if(ex.getErrCode() == 10002)
			{
       	   	transaction.setStatusCode(17544);
           		transaction.setStatusMsg ("Approval failed because a workflow item had no valid"
                                              + " approvers");
     		}
    	      	else if (ex.getErrCode() == 10003)
            	{
               transaction.setStatusCode(17545);
           		transaction.setStatusMsg ("Approval failed because a stall condition exists");      	   	
           	}	
			else
			{		
		   	   	transaction.setStatusCode (17522);
		   		transaction.setStatusMsg ("Approval Failed");
			}
			return 3;
		}
		catch( Exception e )	       
		{
			FFSDebug.log (mName + " ERROR:" + FFSDebug.stackTrace(e), 
							0);
		   	
	   	   	transaction.setStatusCode (17522);
	   		transaction.setStatusMsg ("Approval Failed");
			return 3;
		}          
		// Success sets status 0 only after the backend call has returned without throwing.
		transaction.setStatusCode(0);
		transaction.setStatusMsg ("Success");  		
		FFSDebug.log (mName, "Done.", 6);
		return 1;
	}
	
	/**
	 * doRequiresApproval - Invoke the workflow manager  to process a transaction which  should  
	 * follow the approval passed extrenal to the midtier for path.
	 * If the workflow manager  fails with any ffsException error Indicate a run error.
	 *      
	 *   
	 * @param customerId cid of customer creating a transaction
	 * @param transaction	the BPWInfoBase of the transaction being approved
	 * @param options -  passed through to the approval backend
	 * 
	 * @return int - 1 when the workflow is successfully entered, else 3 (run error)
	 */
	public int doRequiresApproval(String customerId, BPWInfoBase transaction, HashMap options)
	{
		String mName = "CustomLimitCheckApprovalProcessor.doRequiresApproval: ";
		FFSDebug.log (mName, "Starts  ....", 6);
		
		ApprovalBackend approvalHandler = null;
		
		try	       
		{          			
			approvalHandler = getApprovalHandler();
			approvalHandler.createRequiresApprovalItem(      
										Integer.parseInt(customerId),
										1,   // New item (0=cancel or reject )
										transaction,
										options );
		}          
		catch( FFSException ex )	       
		{
			FFSDebug.log (mName + " FFSException:" + FFSDebug.stackTrace(ex), 
							0);
			
			if(ex.getErrCode() == 10000)
			{
				transaction.setStatusCode(17541);
				transaction.setStatusMsg ("Approval failed because no flow defined");
			}
			else	if(ex.getErrCode() == 10001)
			{

				// Code 10001 is read as a delete restriction only when the transaction's approval
				// result is "Deletion"; otherwise it is read as a create restriction.
				if ("Deletion".equals( transaction.getResultOfApproval()))
				{
		  			transaction.setStatusCode(17542);
					transaction.setStatusMsg ("Approval failed because delete item restricted");
				}
				else
				{
					transaction.setStatusCode(17543);
					transaction.setStatusMsg ("Approval failed because create item restricted");
	                                }
			}
			else	if(ex.getErrCode() == 10002)
			{
           		 	transaction.setStatusCode(17544);
               		 	transaction.setStatusMsg ("Approval failed because a workflow item had no valid"
					   + " approvers");
     		 	}
			else if (ex.getErrCode() == 10003)
                        {
                		transaction.setStatusCode(17545);
                		transaction.setStatusMsg ("Approval failed because a stall condition exists");
                        }
						else
			{		
		   	   	transaction.setStatusCode (17522);
		   		transaction.setStatusMsg ("Approval Failed");
			}
			return 3;
		}
		catch( Exception e )	       
		{
			FFSDebug.log (mName + " ERROR:" + FFSDebug.stackTrace(e), 
							0);
		   	
	   	   	transaction.setStatusCode (17522);
	   		transaction.setStatusMsg ("Approval Failed");
			return 3;
		}          
		transaction.setStatusCode(0);
		transaction.setStatusMsg ("Success");  		
		FFSDebug.log (mName, "Done.", 6);
		return 1;
	}
	
	/**
	 * canCreateRequiresApprovalItem - query the workflow manager to see if could
	 * create an transactin item which  should  follow the approval passed
	 * extrenally
	 *      
	 *   
	 * @param customerId cid of customer creating a transaction
	 * @param transaction	the BPWInfoBase of the transaction being approved
	 * @param options -  passed through to the approval backend
	 * 
	 * @return boolean - true when the workflow manager says that it could create
	 * the transaction as passed in, false otherwise
	 */
	public boolean canCreateRequiresApprovalItem(String customerId, BPWInfoBase transaction, HashMap options)
	{
		String mName = "CustomLimitCheckApprovalProcessor.canCreateRequiresApprovalItem: ";
		// Starts as true so a success reply from the backend sets status 0, while any exception
		// forces false and keeps the error status set below.
		boolean bRet = true;
		FFSDebug.log (mName, "Starts  ....", 6);
		
		ApprovalBackend approvalHandler = null;
		
		try	       
		{          			
			approvalHandler = getApprovalHandler();
			bRet = approvalHandler.canCreateRequiresApprovalItem(      
										Integer.parseInt(customerId),
										1,   // New item (0=cancel or reject )
										transaction,
										options );
		}          
		catch( FFSException ex )	       
		{
			FFSDebug.log (mName + " FFSException:" + FFSDebug.stackTrace(ex), 
							0);
			
			if(ex.getErrCode() == 10000)
			{
				transaction.setStatusCode(17541);
				transaction.setStatusMsg ("Approval failed because no flow defined");
			}
			else	if(ex.getErrCode() == 10001)
			{
	  			transaction.setStatusCode(17542);
				transaction.setStatusMsg ("Approval failed because delete item restricted");
			}
			else	if(ex.getErrCode() == 10002)
			{
               	transaction.setStatusCode(17544);
               	transaction.setStatusMsg ("Approval failed because a workflow item had no valid"
                                      + " approvers");
     		}
			else
			{		
		   	   	transaction.setStatusCode (17522);
		   		transaction.setStatusMsg ("Approval Failed");
			}
			bRet = false;
		}
		catch( Exception e )	       
		{
			FFSDebug.log (mName + " ERROR:" + FFSDebug.stackTrace(e), 
							0);
		   	
	   	   	transaction.setStatusCode (17522);
	   		transaction.setStatusMsg ("Approval Failed");
			bRet = false;
		}          
		if(bRet)
		{
			transaction.setStatusCode(0);
			transaction.setStatusMsg ("Success");  		
		}
		FFSDebug.log (mName, "Done.", 6);
		return bRet;
	}
	
	/**
	 * getApprovalResult - Query the approval database for status of transaction
	 *                     
	 *      
	 *   
	 * @param customerId cid of customer creating a transaction
	 * @param transaction	The constructed BPWInfoBased type of class
	 * 						used as key to properly query approval db.
	 * @param options -  passed through to the approval backend
	 * 
	 * @return String contains the approval result code from the approval backend,
	 *          or null if the query failed.
	 */
	public String getApprovalResult(String customerId, BPWInfoBase transaction, HashMap options)
	{
		String mName = "CustomLimitCheckApprovalProcessor.getApprovalResult: ";
		String result = null;
		FFSDebug.log (mName, "Starts  ....", 6);
		
		ApprovalBackend approvalHandler = null;
		
		try	       
		{          			
			approvalHandler = getApprovalHandler();
			result = approvalHandler.getApprovalResult(
										Integer.parseInt(customerId),
										transaction,
										options );
		}          
		catch( Exception e )	       
		{
			FFSDebug.log (mName + " ERROR:" + FFSDebug.stackTrace(e), 
							0);
		}          
		
		FFSDebug.log (mName, "Done.", 6);
		return result;
	}
	
	/**
	 * cancelApproval - cancel  a transaction that is currently waiting
	 *                  for approval. 
	 *                     
	 *      
	 *   
	 * @param customerId cid of customer creating a transaction
	 * @param approvalItemId	approval item id - approval item id
	 * @param options -  passed through to the approval backend
	 */
	public void cancelApproval(String customerId, String approvalItemId, HashMap options)
	{
		String mName = "CustomLimitCheckApprovalProcessor.cancelApproval: ";
		
		FFSDebug.log (mName, "Starts  ....", 6);
		
		ApprovalBackend approvalHandler = null;
		
		try	       
		{          			
			approvalHandler = getApprovalHandler();
			// The second argument is 1 here as well, the value the create calls mark as a new
			// item. Failures are only logged, so callers are never told when a cancel fails.
			approvalHandler.removeApprovalItem(
										Integer.parseInt(customerId),
										1,
										approvalItemId,
										options );
		}          
		catch( Exception e )	       
		{
			FFSDebug.log (mName + " ERROR:" + FFSDebug.stackTrace(e), 
							0);
		}          
		
		FFSDebug.log (mName, "Done.", 6);
	}
		
	public String getEntitlementObjectId(String routingNumber, String accountID )
	{
		String objectId;
		
		// With no routing number the account id alone is used; otherwise the id has the form
		// "routing-account", for example "123-456".
		if( (routingNumber == null) || (routingNumber.length() == 0))	
		{
			objectId  = accountID;
		}
		else
		{
			objectId = routingNumber + '-' + accountID;
		}
		FFSDebug.log ("CustomLimitCheckApprovalProcessor.getEntitlementObjectId: objectId: ", 
						objectId,
						6);
		return objectId;
	}
	
	/*
	 * Get Smart Date 
	 */
	public Date getSmartDate ( String appDate, String payDate)
	{
		// DBUtil.getPayday must return a yyyyMMdd string; any exception, including a parse
		// failure, yields null.
		SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyyMMdd");
		try
		{
			String smartDateStr = DBUtil.getPayday (appDate,payDate);
			return dateFormatter.parse(smartDateStr);
		}
		catch (Exception e)
		{
		  	return null;
		}
	}
	
	
	/**
	 * getApprovalHandler - looks up the approval handler bean. 
	 */
	private ApprovalBackend getApprovalHandler () throws Exception
	{
		// The backend is looked up again on every call, so each call uses whichever bean the OSGi
		// registry currently supplies.
		return OSGIUtil.getBean(ApprovalBackend.class);
	}
	
	public String getRTN(String fiId) throws FFSException
	{
		String rtn = null;
	
		if (fiId == null || fiId.length() == 0)
		{
		    rtn = null;
		}
		else
		{
		    // Lookups use only the _fiList cache, so this returns null for every id until loadFIs
		    // has run, and also for an unknown FI.
		    BPWFIInfo fi = (BPWFIInfo) _fiList.get(fiId);
	            if (fi == null)
	            {
		        rtn = null;
	            }
		    else
		    {
		        rtn = fi.getFIRTN();
	            }
		}
		return rtn;
	}
	
	/**
     * loadFIs: 
     * load the fis from DB into the cache used by getRTN.
     */
    public void loadFIs() throws FFSException 
    {
    	FFSConnectionHolder dbh = new FFSConnectionHolder ();

        dbh.conn = DBUtil.getConnection();
        if (dbh.conn == null)
		{
            throw new FFSException ("CustomLimitCheckApprovalProcessor.getRTN: " +
					"Can not get DB Connection.");
        }
        try
        {
        	// The cache is filled without being cleared, so a reload keeps FIs that were since
        	// removed and overwrites those still present.
        	String[] ids = BPWFI.getAllBPWFIIds(dbh);
        	if (ids!=null) {
        		for (int i=0; i<ids.length; i++) {
        			BPWFIInfo fi = BPWFI.getBPWFIInfo(dbh, ids[i]);
        			if (fi !=null) {
        				_fiList.put(ids[i], fi);
        			}
        		}
        	}
        	dbh.conn.commit();
        	
        }
        catch (Exception exc)
        {
        	// A load failure is logged and thrown, so callers can tell an empty cache from a
        	// failed load.
        	dbh.conn.rollback();
        	String msg = "CustomLimitCheckApprovalProcessor.getRTN failed:  " +
        	      "Error: " + FFSDebug.stackTrace(exc);

        	FFSDebug.log(msg, 0);
        	throw new FFSException(exc, msg);
        }
        finally
        {
        	DBUtil.freeConnection (dbh.conn);
        }
    }

    /**
     * Checks whether the customer is a USER or BUSINESS and gets the
     * Entitlement Group Id from a entitlement group member
     * @param customerId  the customerId
     * @return        entitlement group id, or -1 if none was found
     */
    public int getCustomerEntGroupId(String customerId) throws FFSException {
        String methodName = "CustomLimitCheckApprovalProcessor.getCustomerEntGroupId";

        FFSConnectionHolder dbh = new FFSConnectionHolder();
        //Get the connection
        dbh.conn = DBUtil.getConnection();
        if (dbh.conn == null)
        {
            throw new FFSException ("CustomLimitCheckApprovalProcessor.getCustomerEntGroupId: " +
                                    "Can not get DB Connection.");
        }
        
           
        try {
            EntitlementGroupMember entMember = new EntitlementGroupMember();
            entMember.setId(customerId);

            // A missing customer record falls through to USER with subtype "1", the same as a
            // consumer.
            CustomerInfo customerInfo = Customer.getCustomerInfo(customerId, dbh, null);
            boolean isBusiness = false;
            if (customerInfo != null && customerInfo.getResolvedUserType().equals(UserType.BUSINESS)){
                isBusiness = true;
            }
            if (isBusiness){
                entMember.setMemberType("BUSINESS");
                entMember.setMemberSubType("0");
            }else{
                entMember.setMemberType("USER");
                entMember.setMemberSubType("1");
            }

            //get the entitlements bean
            EntitlementsAdminService entitlementsAdminService =
                OSGIUtil.getBean(EntitlementsAdminService.class);

            EntitlementsProfileService entitlementsProfileService =
                OSGIUtil.getBean(EntitlementsProfileService.class);

            // When profiles exist, only the first is used for the group and profile id; the admin
            // service lookup is used only when there are none.
            EntitlementProfiles profiles = entitlementsProfileService.getAllEntitlementProfiles(entMember);
            if (profiles != null && !profiles.isEmpty()) {
                for (Iterator iterator = profiles.iterator(); iterator.hasNext();) {
                    EntitlementProfile entProfile = (EntitlementProfile) iterator.next();
                    entMember.setEntitlementGroupId(entProfile.getProfileIdValue());
                    entMember.setEntitltmentProfileId(entProfile.getProfileId());

                    break;
                }
            } else {
                entMember = entitlementsAdminService.getMember(entMember);
            }
            // A consumer's member group id is returned directly; a business instead returns the id
            // of the first child group of type "Business".
            if (!isBusiness) {
                return entMember.getEntitlementGroupId();
            }

            EntitlementGroups groups = entitlementsAdminService.getChildrenByGroupType(entMember.getEntitlementGroupId(), "Business");
            if (groups != null && groups.size() > 0) {
                EntitlementGroup busGroup = groups.getGroup(0);
                return busGroup.getGroupId();
            }
        } catch (Exception e) {
            String errorMsg = methodName + ": Can not find entitlement group id for customerId: " + customerId + ". Error: " + e.toString();
            FFSDebug.log(errorMsg, 6);
            throw new FFSException(errorMsg);
        } finally {
            // The connection is freed on every path, including the early returns inside the try.
            DBUtil.freeConnection (dbh.conn);
        }


        String errorMsg = methodName + ": Can not find entitlement group id for customerId: " + customerId + ".";
        FFSDebug.log(errorMsg, 6);
        return -1;
    }
	
	public boolean checkEntitlementCCEntry (CCEntryInfo entryInfo, String customerID, HashMap options) throws FFSException
	{
		String		methodName = "CustomLimitCheckApprovalProcessor.checkEntitlementCCEntry: ";
		FFSDebug.log (methodName, "starts. CustomerId: " + customerID, 6);
		
		return CashConLimitCheckApprovalProcessor.checkEntitlementCCEntry(entryInfo, customerID, options);
	}
	
	public boolean checkEntitlementACHBatchViewing (ACHBatchInfo batchInfo, EntitlementGroupMember entGroupMember, HashMap options) throws FFSException
	{
		String methodName = "CustomLimitCheckApprovalProcessor.checkEntitlementACHBatchViewing: ";
		FFSDebug.log(methodName, ": Starts ...", 6);
		return ACHLimitCheckApprovalProcessor.checkEntitlementACHBatchViewing(batchInfo, entGroupMember, options);
	}
	
	public boolean checkEntitlementCCEntryViewing (CCEntryInfo entryInfo, EntitlementGroupMember entGroupMember, HashMap options) throws FFSException
	{
		String methodName = "CustomLimitCheckApprovalProcessor.checkEntitlementCCEntryViewing: ";
		FFSDebug.log(methodName, ": Starts ...", 6);
		return CashConLimitCheckApprovalProcessor.checkEntitlementCCEntryViewing(entryInfo, entGroupMember, options);
	}
	
	/**
     * Get the Entitlement Group Member. Here it create an entitlement group
     * member and mimic the original logic 
     * @param memberId  the member Id
     * @param channelId  the channel Id
     * @return the entitlement group member.
     * @exception FFSException if an error occurs.
     */
    public EntitlementGroupMember getEntitlementGroupMember(String memberId,String channelId)
        throws FFSException 
    {
    	String methodName = "CustomLimitCheckApprovalProcessor.getEntitlementGroupMember: ";
        FFSDebug.log(methodName + " start.",6);

        // Create a new instance
        EntitlementGroupMember entMember = new EntitlementGroupMember();
        // User ID
        entMember.setId(memberId);
        // retail user so the group type is USER
        entMember.setMemberType("USER");
        entMember.setMemberSubType("1");
        entMember.setChannelId(channelId);
        EntitlementGroupMember entMemberTemp = null;
        try 
        {
            EntitlementsAdminService entitlementsAdminService = OSGIUtil.getBean(EntitlementsAdminService.class);

            //get the profile form entitlement service
            EntitlementsProfileService entitlementsProfileService = OSGIUtil.getBean(EntitlementsProfileService.class);
            
            //entMemberTemp should be fetched only for Retail User. So check for the channel Id
            if(channelId != null)
            {
            	entMemberTemp = entitlementsProfileService.getEntitlementProfileAsMember(entMember);
            }
            
            // no profile found, so get the member from the entitlement admin service
            if(entMemberTemp == null || entMemberTemp.getEntProfileId() == null)
            {
            	entMember = entitlementsAdminService.getMember(entMember);
			} 
            else
            {
            	entMember = entMemberTemp;
            }
        }
        catch (Exception e) 
        {
			String errMsg = "Failed to get Entitlement Group Member of a user" + memberId;
			FFSDebug.log(methodName + errMsg, 0);
			// Every lookup failure is mapped to error code 27011, and the cause appears only in
			// the log.
			throw new FFSException(27011, errMsg);
		}

        FFSDebug.log(methodName + " done. Entitlement Group Id: " + entMember.getEntitlementGroupId(),6);
        
        return entMember;
    }
    
    public boolean checkRequiresApproval(EntitlementGroupMember member, String[] operationNames) throws FFSException
    {
        String mName = "CustomLimitCheckApprovalProcessor.checkRequiresApproval: ";
        FFSDebug.log (mName, "Starts  ....", 6);
        ApprovalBackend approvalHandler = null;
        try
        {
            approvalHandler = getApprovalHandler();
            return approvalHandler.checkRequiresApproval(member.getId(), member.getMemberType(), member.getMemberSubType(), member.getEntitlementGroupId(), operationNames);
        }
        catch (FFSException ffse)
        {
            throw ffse;
        }
        catch (Exception e)
        {
            FFSDebug.log (mName + " ERROR:" + FFSDebug.stackTrace(e),  0);
            throw new FFSException (17510, "Limit Check Failed");
        }
    }

    /**
     * check if this transaction requires limit checking. Passes to the TAS backend
     * @param channelGroup The channel group of the transaction
     * @param operationNames The operations that need to be checked
     * @return True if approval is required, false if not
     * @exception FFSException If an error occurs during the requires approval check
    */
    public boolean checkRequiresApproval(int channelGroup, String[] operationNames) throws FFSException
    {                   
        String mName = "CustomLimitCheckApprovalProcessor.checkRequiresApproval: ";        
        FFSDebug.log (mName, "Starts  ....", 6);
        ApprovalBackend approvalHandler = null;
        try
        {       
            approvalHandler = getApprovalHandler();
            return approvalHandler.checkRequiresApproval(channelGroup, operationNames);
        }
        catch (FFSException ffse)
        {
            throw ffse;
        }
        catch (Exception e)
        {
            FFSDebug.log (mName + " ERROR:" + FFSDebug.stackTrace(e),  0);
            throw new FFSException (17510, "Limit Check Failed");
        }
    }
    
    
    /**
     * Decides whether the limits of an external transfer should be checked.
     * Delegates to ExtTrnLimitCheckApprovalProcessor.
     */
    public boolean shouldCheckExtTransferLimits (FFSConnectionHolder dbh, 
    											TransferInfo transferInfo, 
    											HashMap options,
    											String mName, boolean isBpwManagedCustomer) throws FFSException
    {
    	return ExtTrnLimitCheckApprovalProcessor.shouldCheckExtTransferLimits
    				(dbh, transferInfo, options, mName, isBpwManagedCustomer);
    }
    
	/**
	 * Builds the member only from the paging context, with no service lookup, so its group id and
	 * business id are only as current as that context.
	 */
	public EntitlementGroupMember getEntitlementGroupMember(PagingContext context){
		String methodName="CustomLimitCheckApprovalProcessor.getEntitlementGroupMember";
		FFSDebug.log(methodName + " : start",6);
		EntitlementGroupMember member = new EntitlementGroupMember();
		member.setId(Integer.toString(context.getUserProfileId()));
		member.setMemberType("USER");
		// The member subtype comes from the user type in the context, not a fixed "1" as in the
		// other getEntitlementGroupMember.
		member.setMemberSubType(Integer.toString(context.getUserType()));
		member.setEntitlementGroupId(context.getUserEntitlementId());
		member.setBusinessID(context.getUserBusinessId());
		FFSDebug.log(methodName + " : end",6);
		return member;
	}


	/**
	 * check the account based entitlement
	 * @param dbh db connection
	 * @param member the Entitlement Group member (user or business)
	 * @param multiEnt objects and operations specified
	 * @param businessDirectoryId directory id for shared accounts 
	 * @return true if the has access to given accountId/accessKey
	 */
	public boolean checkAccountEntitlement(FFSConnectionHolder dbh,
					       EntitlementGroupMember member, 
					       MultiEntitlement multiEnt, 
					       int businessDirectoryId, 
					       HashMap options)
								throws FFSException 
	{
		String methodName = "CustomLimitCheckApprovalProcessor.checkAccountEntitlement";
		boolean isEntitled = false;
		// get the entitlement group id
		int entGroupId = member.getEntitlementGroupId();
		try 
		{
			// A group id of -1 is what getCustomerEntGroupId returns when no group is found, so it
			// is treated as no entitlement rather than passed to the service.
			if(entGroupId == -1)
			{
				FFSDebug.log(methodName + ": Can not find entitlement group id for this user. Id: " + businessDirectoryId, 0);
				return false;
			}
			
			EntitlementsService entitlementsService = OSGIUtil.getBean(EntitlementsService.class);
		
			// A null result means no entitlement failed, so the member is entitled; a non-null
			// Entitlement is taken as a denial.
			Entitlement resultEnt = entitlementsService.checkAccountEntitlement(member, multiEnt, businessDirectoryId);
			if(resultEnt == null)
			{
				isEntitled = true;
			}
		}
		catch (Exception e) 
		{
			String errorMsg = methodName + ": Can not check entitlement for group id: " + entGroupId + ". Error: " + e.toString();
			FFSDebug.log(errorMsg, 0);
			throw new FFSException(errorMsg);
		} 
		
		return isEntitled;
	}

	/**
	 * check the account based entitlement for both accounts of a transfer
	 * @param dbh db connection
	 * @param pInfo paging info holding the context of the user
	 * @param transfer object for which the entitlement check is sought
	 * @param fromAccountId the from account id
	 * @param toAccountId the to account id
	 * @return true if the user has access to both accounts
	 */
	public boolean checkTransferAccountEntitlement(FFSConnectionHolder dbh,
						       PagingInfo pInfo,
						       TransferInfo transfer,
						       String fromAccountId, 
						       String toAccountId)
	{
		// Both accounts are always checked, even after the first fails, so a log entry is written
		// for each failing side.
		boolean isEntitled = true;
		//the from account
		if(!checkTransferAccountEntitlement(pInfo, transfer, dbh, fromAccountId, true))
		{
			isEntitled = false;
		}
		//the to account
		if(!checkTransferAccountEntitlement(pInfo, transfer, dbh, toAccountId, false))
		{
			isEntitled = false;
		}
		return isEntitled;
	}
	/**
	 * checks the account based entitlement for TransferHistSO objects based
	 * on the type of the transfer and the isFromAccount boolean
	 * @param transferHistInfo transfer history being viewed or acted upon
	 * @param isFromAccount if true, from account based entitlements are checked
	 * else to account based entitlemnts are checked
	 * @return true if the user has access to the required operations for a given acoount
	 */	
	public boolean checkTransferAccountEntitlement(PagingInfo pInfo, 
							TransferInfo transferHistInfo, 
							FFSConnectionHolder dbh, 
							String formattedAcctId,
							boolean isFromAccount)
	{
		String methodName = "CustomLimitCheckApprovalProcessor.checkTransferAccountEntitlement";
		FFSDebug.log(methodName + " : start",6);
		boolean isEntitled = false;
		EntitlementGroupMember member = getEntitlementGroupMember(pInfo.getPagingContext());
		MultiEntitlement entToCheck = new MultiEntitlement();
		// get operations for this flowtype
		String entitlementName = getEntitlementName(transferHistInfo.getTransferDest(),isFromAccount, transferHistInfo.getTransferType());
		String[] entitlements = new String[1];
		entitlements[0] = entitlementName;
		entToCheck.setOperations(entitlements);
		// object name for account
		String[] objectType = { "Account" };
		String[] objectId = new String[1];
		try
		{
			if(isFromAccount)
			{
				// Here the object id always has the form "rtn-account", even when the RTN is null
				// or empty, unlike getEntitlementObjectId, which drops an empty routing number.
				objectId[0] = transferHistInfo.getBankFromRtn() + "-" + formattedAcctId;
			}
			else
			{
				objectId[0] = transferHistInfo.getBankToRtn() + "-" + formattedAcctId;
			}
			
			entToCheck.setObjects(objectType, objectId);
			// check the entitlement if entitlements are present
			if(checkAccountEntitlement(dbh, member, entToCheck, pInfo.getPagingContext().getUserBusinessId(), null))
			{
				isEntitled = true;
			}
		} 
		catch (Exception ex) //also handle SQL Exception here
		{
			FFSDebug.log(methodName + " failed to check Per Account Entitlement for Transfer Account " + FFSDebug.stackTrace(ex),0);
		}
		FFSDebug.log(methodName + " : end",6);
		return isEntitled;
	}
	/**
	 * returns the account based entitlement name based upon the transfer type
	 * and isFromAccount flag
	 * @param destination transfer destination ITOI, ITOE, ETOI, ETOE, INTERNAL, EXTERNAL
	 * @param isFromAccount true if the account being accessed is the fromAccount
	 * false otherwise
	 * @param transferType transfer type, templates get their own entitlement
	 * @return entitlement name for the given method and transfer type
	 */
	private String getEntitlementName(String destination, boolean isFromAccount, String transferType)
	{
		// Any destination not listed below leaves the name empty, and the entitlement check then
		// runs with an empty operation name.
		String entToCheck = "";
		// templates use a single entitlement name
		if("TEMPLATE".equals(transferType) || "RECTEMPLATE".equals(transferType))
		{
			entToCheck = "Transfers Template"; 
		} 
		else
                {
			if(isFromAccount)
			{
					// INTERNAL and ITOI count as internal on both sides. ITOE is internal on the
					// from side only, and ETOI is internal on the to side only.
					if("ITOE".equals(destination) || "INTERNAL".equals(destination) || "ITOI".equals(destination))
					{
						entToCheck = "Transfers From";
					}
					else if("ETOI".equals(destination) ||
							"ETOE".equals(destination) ||
							"EXTERNAL".equals(destination)
							)
					{
						entToCheck = "External Transfers From";
					}
			}
			else
			{
					if("ETOI".equals(destination) || "INTERNAL".equals(destination) || "ITOI".equals(destination))
					{
						entToCheck = "Transfers To";
					}
					else if("ITOE".equals(destination) ||
							"ETOE".equals(destination) ||
							"EXTERNAL".equals(destination)
							)
					{
						entToCheck = "External Transfers To";
					}
			}
		}
		
		return entToCheck;
		
	}
	/**
	 * checks the account based "Payments" entitlement for a billpay debit account
	 * @param pInfo Paging Info of the user
	 * @param dbh	Database connection handler
	 * @param accDebitId Account Id of the billpay account being accessed
	 * @param bankId bank id of the billpay account
	 * @return true if the user has access to the required operations for a given account
	 */	
	public boolean checkBillpayAccountEntitlement(PagingInfo pInfo, FFSConnectionHolder dbh, String accDebitId, String bankId)
	{
		String methodName = "CustomLimitCheckApprovalProcessorImpl.checkBillpayAccountEntitlement";
		FFSDebug.log(methodName + " : start",6);
		// get client id from login context
		EntitlementGroupMember member = getEntitlementGroupMember(pInfo.getPagingContext());
		boolean isEntitled = false;
		MultiEntitlement entToCheck = new MultiEntitlement();
		String[] objectType = { "Account" };
		String[] operations = {"Payments"};
		entToCheck.setOperations(operations);
		String[] objectId = new String[1];
		// The account object id has the form "bankId-accountId", matching the keys used by the
		// transfer and wire checks.
		objectId[0] = bankId + "-" + accDebitId;
		entToCheck.setObjects(objectType, objectId);
		try
		{
			// Errors are only logged, so a failed check makes the billpay account count as not
			// entitled.
			isEntitled = checkAccountEntitlement(dbh, member, entToCheck, pInfo.getPagingContext().getUserBusinessId(), null);
		} 
		catch (Exception e) //also handle SQL Exception here
		{
			FFSDebug.log(methodName + " failed to check Per Account Entitlement for BillPay Account " + FFSDebug.stackTrace(e),0);
		}
		return isEntitled;
	}
	/**
	 * checks the account based entitlement for WireHist objects based
	 * on the transaction type of the wire (template or transfer)
	 * @param wHistInfo wire history being acted upon
	 * @param pInfo Paging Info of the user
	 * @param dbh	Database connection handler
	 * @return true if the user has access to the required operations for a given account
	 */	
	public boolean checkWireAccountEntitlement(PagingInfo pInfo, WireHistoryInfo wHistInfo, FFSConnectionHolder dbh)
	{
		// The template check passes if either the create operations or the delete operations are
		// granted on the from account, so a user with only delete rights still sees template
		// history.
		String methodName = "Wire.checkWireAccountEntitlement";
		FFSDebug.log(methodName + " : start",6);
		boolean isEntitled = false;
		// Templates and recurring templates are checked against the template operations; every
		// other wire type is checked against the operations of its destination, source and type
		// flow.
		if("TEMPLATE".equals(wHistInfo.getTransType()) || "RECTEMPLATE".equals(wHistInfo.getTransType()))
		{
			isEntitled = checkWireTemplateAccountEntitlement(pInfo, wHistInfo, dbh);	
		}
		else
		{
			isEntitled = checkWireTransferAccountEntitlement(pInfo, wHistInfo, dbh);
		}
		
		FFSDebug.log(methodName + " : end",6);
		return isEntitled;
	}

	/**
	 * checks the account based entitlement for WireHist objects based
	 * on the flow of the wire (destination, source and transaction type)
	 * @param pInfo Paging Info of the user
	 * @param wHistInfo wire history being acted upon
	 * @param dbh	Database connection handler
	 * @return true if the user has access to the required operations for a given wire account
	 */	
	public boolean checkWireTransferAccountEntitlement(PagingInfo pInfo, WireHistoryInfo wHistInfo, FFSConnectionHolder dbh)
	{
		String methodName = "Wire.checkWireTransferAccountEntitlement";
		FFSDebug.log(methodName + " : start",6);
		boolean isEntitled = false;
		// Only the from account of the wire is checked, keyed as "fromBankId-fromAcctId"; the
		// destination account is never checked here.
		EntitlementGroupMember member = getEntitlementGroupMember(pInfo.getPagingContext());
		
		MultiEntitlement entToCheck = new MultiEntitlement();
		String flowName = WireEntitlementUtil.getEntitlementFlowName(wHistInfo.getDestination(),wHistInfo.getSource(),wHistInfo.getTransType());
		String[] flow = WireEntitlementUtil.getOperationsByFlow(flowName);
		entToCheck.setOperations(flow);
		String[] objectType = { "Account" };
		String[] objectId = new String[1];
		objectId[0] = wHistInfo.getFromBankId() + "-" + wHistInfo.getFromAcctId();
		entToCheck.setObjects(objectType, objectId);
		
		try
		{
			if(checkAccountEntitlement(dbh, member, entToCheck, pInfo.getPagingContext().getUserBusinessId(), null))
			{
				isEntitled = true;
			}
		} 
		catch (Exception ex) //also handle SQL Exception here
		{
			FFSDebug.log(methodName + " failed to check Per Account Entitlement for Wire Account " + FFSDebug.stackTrace(ex),0);
		}	
		FFSDebug.log(methodName + " : end",6);
		return isEntitled;
	}
	
	/**
	 * checks the account based entitlement for wire template objects; the user
	 * is entitled if allowed to either create or delete wire templates
	 * @param pInfo Paging Info of the user
	 * @param wHistInfo wire history being acted upon
	 * @param dbh	Database connection handler
	 * @return true if the user has access to the required operations for a given wire account
	 */	
	public boolean checkWireTemplateAccountEntitlement(PagingInfo pInfo, WireHistoryInfo wHistInfo, FFSConnectionHolder dbh)
	{
		String methodName = "Wire.checkWireTemplateAccountEntitlement";
		FFSDebug.log(methodName + " : start",6);
		boolean isEntitledToWireTemplateCreate  = false;
		boolean isEntitledToWireTemplateDelete = false;
		boolean isEntitled = false;
		EntitlementGroupMember member = getEntitlementGroupMember(pInfo.getPagingContext());
		
		MultiEntitlement entToCheck = new MultiEntitlement();
		String[] flow = WireEntitlementUtil.getOperationsByFlow("TEMPLATE_WIRE");
		entToCheck.setOperations(flow);
		String[] objectType = { "Account" };
		String[] objectId = new String[1];
		objectId[0] = wHistInfo.getFromBankId() + "-" + wHistInfo.getFromAcctId();
		entToCheck.setObjects(objectType, objectId);
		try
		{
			if(checkAccountEntitlement(dbh, member, entToCheck, pInfo.getPagingContext().getUserBusinessId(), null))
			{
				isEntitledToWireTemplateCreate = true ;
			}
		} 
		catch (Exception ex) //also handle SQL Exception here
		{
			FFSDebug.log(methodName + " failed to check Per Account Entitlement for Wire Account " + FFSDebug.stackTrace(ex),0);
		}
		
		// The same MultiEntitlement is reused for the delete check; operations and objects are
		// both reset so nothing from the create check carries over.
		flow = WireEntitlementUtil.getOperationsByFlow("TEMPLATE_WIRE_DELETE");
		entToCheck.setOperations(flow);
		objectType = new String[]{ "Account" };
		objectId = new String[1];
		objectId[0] = wHistInfo.getFromBankId() + "-" + wHistInfo.getFromAcctId();
		entToCheck.setObjects(objectType, objectId);
		try
		{
			// A failure in the create check is only logged, so this delete check still runs and
			// can grant access on its own.
			if(checkAccountEntitlement(dbh, member, entToCheck, pInfo.getPagingContext().getUserBusinessId(), null))
			{
				isEntitledToWireTemplateDelete = true ;
			}
		} 
		catch (Exception ex) //also handle SQL Exception here
		{
			FFSDebug.log(methodName + " failed to check Per Account Entitlement for Wire Account " + FFSDebug.stackTrace(ex),0);
		}
		
		FFSDebug.log(methodName + " : end",6);
		if(isEntitledToWireTemplateCreate || isEntitledToWireTemplateDelete )
		{
			isEntitled = true ;
		}
		return isEntitled;
	}

}
