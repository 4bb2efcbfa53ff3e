package com.galtezo.ffs.bpw.custimpl.limits;

import com.galtezo.csil.beans.entitlements.Entitlement;
import com.galtezo.csil.beans.entitlements.EntitlementGroupMember;
import com.galtezo.csil.beans.entitlements.Limit;
import com.galtezo.csil.beans.entitlements.Limits;
import com.galtezo.csil.beans.entitlements.MultiEntitlement;
import com.galtezo.ffs.bpw.custimpl.OSGIUtil;
import com.galtezo.ffs.bpw.interfaces.CustomLimitCheckApprovalProcessor;
import com.galtezo.ffs.bpw.interfaces.PmtInfo;
import com.galtezo.ffs.bpw.util.BPWUtil;
import com.galtezo.ffs.bpw.util.LimitCheckUtil;
import com.galtezo.ffs.db.FFSConnectionHolder;
import com.galtezo.ffs.interfaces.FFSException;
import com.galtezo.ffs.util.FFSDebug;
import com.galtezo.services.entitlements.interfaces.EntitlementsAdminService;
import com.galtezo.services.entitlements.interfaces.EntitlementsService;
import com.galtezo.util.RoutingNumberUtil;

import java.math.BigDecimal;
import java.sql.Connection;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;

/**
 * Check entitlement, limit and approval for payment.
 */
public class PmtLimitCheckApprovalProcessor {
	private static Entitlement ENT_PAYMENTS = new Entitlement("Payments", null, null);

	/*
	 *   Performs any limit exceed or pending approval actions.  Returns an appropriate status that can be
	 *   used by the SVC to determine the next course of action.
	 */
	public static int processPmtAdd(FFSConnectionHolder dbh, PmtInfo pmtInfo, HashMap extra) throws FFSException
	{
		String mName = "PmtLimitCheckApprovalProcessor.processPmtAdd: ";
		FFSDebug.log(mName + ":Starts  ....", 6);
		
		CustomLimitCheckApprovalProcessor customLimitCheckApprovalProcessorImpl = OSGIUtil.getBean(CustomLimitCheckApprovalProcessor.class);
		// The smart date is derived from the FI and the start date, and the same date is used for
		// both the limit add and any later revert, so the two act on the same limit period.
		Date smartDate = customLimitCheckApprovalProcessorImpl.getSmartDate(pmtInfo.FIID, "" + pmtInfo.StartDate);

		int result;
		// Stays zero for virtual cancel and skip, so those paths run the limit checks without
		// consuming any amount.
		BigDecimal amountUSD = BigDecimal.ZERO;

		//Virtual cancel and skip are checked with a zero amount.
		if (pmtInfo.isCancelVirtual()) {
			pmtInfo.setResultOfApproval("Deletion");			
		}
		else if (pmtInfo.isSkipVirtual()) {
			pmtInfo.setResultOfApproval("Skip");			
		}
		else {
			amountUSD = BPWUtil.getBigDecimal(pmtInfo.getAmt()); 
			pmtInfo.setResultOfApproval("Processing");			
		}

		Limits exceededLimits = new Limits();
		// A return of 7 means the limits were checked and incremented; anything else (4 on
		// failure) is passed straight back to the caller with the status already set on pmtInfo.
		result = checkLimitsPmtAdd(dbh, pmtInfo, pmtInfo.getCustomerID(), 
									pmtInfo.getSubmittedBy(), amountUSD, exceededLimits, smartDate);

		FFSDebug.log(mName, "result: ", customLimitCheckApprovalProcessorImpl.mapToStatus(result), 6);
		//Abort unless the limit check succeeded
		if (result != 7)
			return result;
		
		//Handle exceeded limits if any.

		if (exceededLimits != null && !exceededLimits.isEmpty()) {
			
			//Check to see if the limits can proceed to approval
			String limitID = "", exceedLimitID = "", exceedLimitName = "";
			// Only set when a second limit that disallows approval is found; the message then
			// lists every such ID in braces.
			boolean multipleExceeded = false;
			
			for (Iterator iter = exceededLimits.iterator(); iter.hasNext(); ) {
				Limit limit = (Limit)iter.next();
				
				//If any exceeded limit does not allow approval, then fail
				if (!limit.isAllowedApproval()) {
					// The first limit that disallows approval supplies the name and ID shown in
					// the message; later ones are only appended to limitID.
					if (limitID.length() == 0) {
						exceedLimitID = limit.getLimitId() + ""; 
						exceedLimitName = limit.getLimitName();						
						limitID = limit.getLimitId() + "";	
					} else {
						limitID = limitID + ',' + limit.getLimitId();						
						multipleExceeded = true;							
					}		
				}
			}
			
			if (limitID.length() != 0) {
				//Revert limits first; a failed revert keeps its own status and returns 5.
				if (checkLimitsPmtDelete(dbh, pmtInfo, pmtInfo.getCustomerID(), 
						pmtInfo.getSubmittedBy(), amountUSD, smartDate) != 6) {
					return 5;
				}
				pmtInfo.setStatusCode(17521);

				pmtInfo.setStatusMsg("Limit Check Error: Approval is not allowed" 
						+ "Limit Name: " + exceedLimitName 
						+ (multipleExceeded ? '{' + limitID + '}' : "")
						+ "Limit ID: " + exceedLimitID);
				
				if(pmtInfo.getExtInfo() == null){
					pmtInfo.setExtInfo(new Hashtable());
				}
				// The exceeded limits are stored both on pmtInfo and in extra, so callers reading
				// either one can see which limits failed.
				pmtInfo.getExtInfo().put("FAILED_LIMITS", exceededLimits);
				extra.put("FAILED_LIMITS", exceededLimits);
				// The limits incremented above were reverted, as on the approval-failure path below.
				return 9; 
			}			
			
			//All exceeded limits allow approval, so we can attempt to submit approval
			result = customLimitCheckApprovalProcessorImpl.doApproval(pmtInfo.submittedBy, pmtInfo, exceededLimits, extra);
			
			FFSDebug.log(mName, "result2: ", customLimitCheckApprovalProcessorImpl.mapToStatus(result), 6);
			//Record is approved & limits are updated
			if (result == 1) {
				// A return of 1 from doApproval means the record is approved and the limits stay
				// incremented.
				pmtInfo.setStatusCode(0);
				pmtInfo.setStatusMsg("Success");
				return 1;
			}

			//Record is NOT approved; keep the status set by the approval system.
			int statusCode = pmtInfo.getStatusCode();
			// Saved before the revert, because checkLimitsPmtDelete overwrites the status code and
			// message on pmtInfo.
			String status = pmtInfo.getStatusMsg(); 
		

			//Revert limits and fail with operation-related error
			result = checkLimitsPmtDelete(dbh, pmtInfo, pmtInfo.getCustomerID(), 
								   pmtInfo.getSubmittedBy(), 
								   amountUSD,
								   smartDate);
			FFSDebug.log(mName, "result3: ", customLimitCheckApprovalProcessorImpl.mapToStatus(result), 6);
			
			// A return of 6 means the revert succeeded, so the original approval-system status
			// code is restored, and the error is reported as 3.
			if (result == 6) {
				pmtInfo.setStatusCode(statusCode);
				pmtInfo.setStatusMsg("Approval System Error: " + status);
				return 3;
			}

			//Limits are neither updated NOR reversed.
			pmtInfo.setStatusCode(17505);
			pmtInfo.setStatusMsg("Limit Check Error: Limit Revert Failed");
			return 5;	
		}

		//All limits passed. Check for approval being required
		boolean isApprovalReq = false;
		
		try {
			// Any failure while building the entitlement or checking for approval, including a bad
			// connection, is reported as approval failure 3 rather than thrown.
			MultiEntitlement pmtEnt = getPmtMultiEntitlement(dbh.conn.getConnection(), pmtInfo);
			// With no channel, approval is decided by the submitter's group membership; otherwise
			// it is decided by the channel group.
			if (pmtInfo.getChannelId() == null) {
				EntitlementGroupMember member = customLimitCheckApprovalProcessorImpl.getEntitlementGroupMember(pmtInfo.getSubmittedBy(), null);
				isApprovalReq = customLimitCheckApprovalProcessorImpl.checkRequiresApproval(member, pmtEnt.getOperations());
			} else {
				isApprovalReq = customLimitCheckApprovalProcessorImpl.checkRequiresApproval(pmtInfo.getChannelGroupId(), pmtEnt.getOperations());
			}						
		} catch (Exception e) {
		   //Revert limits before failing; a failed revert keeps its own status and returns 5.
		   if (checkLimitsPmtDelete(dbh, pmtInfo, pmtInfo.getCustomerID(), 
				   pmtInfo.getSubmittedBy(), amountUSD, smartDate) != 6) {
			   return 5;
		   }
		   pmtInfo.setStatusCode(17522);
		   pmtInfo.setStatusMsg("Approval Failed");
		   return 3;
		}
	
		// Returns 0, not 1: the limits passed and no approval record is created.
		if (!isApprovalReq) {
			// Approval is not required, 
			// so we can return with a successful state.
			return 0;
		}
				
		//Record can be added in approval system; if it cannot, revert limits and keep the approval status.
		result = customLimitCheckApprovalProcessorImpl.doRequiresApproval(pmtInfo.getSubmittedBy(), pmtInfo, extra);
		if (result == 3) {
			int statusCode = pmtInfo.getStatusCode();
			String status = pmtInfo.getStatusMsg();
			if (checkLimitsPmtDelete(dbh, pmtInfo, pmtInfo.getCustomerID(), 
					pmtInfo.getSubmittedBy(), amountUSD, smartDate) != 6) {
				return 5;
			}
			pmtInfo.setStatusCode(statusCode);
			pmtInfo.setStatusMsg(status);
		}
		return result;
	}
	
	/*
	 *   Performs any limit reversal without deleting approval.  Returns an appropriate status that can be
	 *   used by the SVC to determine the next course of action.
	 */
	public static int processPmtReject(FFSConnectionHolder dbh, PmtInfo pmtInfo, HashMap extra) throws FFSException
	{
		String mName = "PmtLimitCheckApprovalProcessor.processPmtReject: ";
		FFSDebug.log(mName + ":Starts  ....", 6);
		
		// Reject reverts the limits but leaves any approval record in place.
		return processPmtDelete(dbh, pmtInfo, false, extra);
	}
	
	public static int processPmtDelete(FFSConnectionHolder dbh, PmtInfo pmtInfo, HashMap extra) throws FFSException
	{
		String mName = "PmtLimitCheckApprovalProcessor.processPmtDelete: ";
		FFSDebug.log(mName + ":Starts  ....", 6);
		
		return processPmtDelete(dbh, pmtInfo, true, extra);
	}

	/*
	 *   Performs any limit reversal actions.  Returns an appropriate status that can be
	 *   used by the SVC to determine the next course of action.
	 */
	private static int processPmtDelete(FFSConnectionHolder dbh, PmtInfo pmtInfo, boolean removeApproval, HashMap extra) throws FFSException
	{
		String mName = "PmtLimitCheckApprovalProcessor.processPmtDelete: ";
		FFSDebug.log(mName + ":Starts  ....", 6);
		
		String primaryUserId = pmtInfo.getCustomerID();
		String submitterId = pmtInfo.getSubmittedBy();
		// Falls back to the submitter when no canceller is set; approval checks and new approval
		// items are made for this user.
		String canceller = pmtInfo.getCanceller() != null ? pmtInfo.getCanceller() : submitterId;
		boolean bNewApprovalRequired = false;

		CustomLimitCheckApprovalProcessor customLimitCheckApprovalProcessorImpl = OSGIUtil.getBean(CustomLimitCheckApprovalProcessor.class);
		Date smartDate = customLimitCheckApprovalProcessorImpl.getSmartDate(pmtInfo.FIID, "" + pmtInfo.StartDate);
		BigDecimal amountUSD = BPWUtil.getBigDecimal(pmtInfo.getAmt());

		// A payment skipped once had its limits reverted with zero amount, so its revert uses zero
		// as well.
		if ("SKIPPEDON".equals(pmtInfo.Status)) {
			amountUSD = BigDecimal.ZERO;
		}
	
		//Attempt to revert the limits
		int status = checkLimitsPmtDelete(dbh, pmtInfo, 
					 		primaryUserId, 
							submitterId, 
							amountUSD,
							smartDate
							);	

		// Only a failed revert (5) stops the method here; on success the approval handling goes
		// on.
		if (status == 5) {
			return status;
		}
		
		//If possible, attempt to cancel the approval record
		String transactionId = pmtInfo.LogID;

		try{
			if (removeApproval) {
				// A new approval item is needed only when the payment required approval and the
				// canceller's cancel also requires it.
				if (pmtInfo.isRequiresApproval()) {
					//The operation object for approval check. 
					MultiEntitlement pmtEnt = getPmtMultiEntitlement(dbh.conn.getConnection(), pmtInfo);
					boolean requiresApproval = false;
					if (pmtInfo.getChannelId() == null ) {				
						EntitlementGroupMember member = customLimitCheckApprovalProcessorImpl.getEntitlementGroupMember(canceller, null);
						requiresApproval = customLimitCheckApprovalProcessorImpl.checkRequiresApproval(member, pmtEnt.getOperations());
					} else {
						requiresApproval = customLimitCheckApprovalProcessorImpl.checkRequiresApproval(pmtInfo.getChannelGroupId(), pmtEnt.getOperations());
					}
					
					if (requiresApproval) {
						//The canceller must be able to create a new approval item for this payment.
						if (!customLimitCheckApprovalProcessorImpl.canCreateRequiresApprovalItem(canceller, pmtInfo, extra)) {
							//The delete is refused, so the limits reverted above are applied again.
							LimitCheckUtil.checkLimitsAdd(dbh, pmtInfo, primaryUserId, submitterId, pmtEnt, amountUSD, smartDate, pmtInfo.CurDef);
							return 3;
						}
						bNewApprovalRequired = true;
					} 
				}
		
				// Status is compared without a null check, so a payment with a null Status throws
				// here and is reported as revert failure 5.
				if (pmtInfo.Status.compareTo("APPROVAL_PENDING") == 0 || pmtInfo.Status.compareTo("APPROVAL_REJECTED") == 0) {
					customLimitCheckApprovalProcessorImpl.cancelApproval(pmtInfo.submittedBy, transactionId, extra);
				}
			}
		} catch (Exception e) {
			pmtInfo.setStatusCode(17505);
			pmtInfo.setStatusMsg("Limit Check Error: Limit Revert Failed");
			FFSDebug.log(mName, "Error:" + FFSDebug.stackTrace(e), 0);
		
			return 5;		
		}

		pmtInfo.setStatusCode(0);
		pmtInfo.setStatusMsg("Success");

		if (bNewApprovalRequired) {
			try {
				// The new approval item records whether it is for a skip or a deletion.
				pmtInfo.setResultOfApproval(pmtInfo.isSkip() ? "Skip" : "Deletion");
				// The status from doRequiresApproval is returned in place of 6, even though the
				// limits were already reverted.
				return customLimitCheckApprovalProcessorImpl.doRequiresApproval(canceller, pmtInfo, extra);				
			} catch (Exception e) {
				//Exception was thrown for requires approval
				return 3;
			}
		} else {
			//Limits have been reverted
			return 6;
		}
	}
	
	/*
	 *   Checks and increments the limits for the payment.
	 *   Any exceeded limits are added to exceededLimits.
	 */
	private static int checkLimitsPmtAdd(FFSConnectionHolder dbh, PmtInfo pmtInfo, 
										  String primaryUserId, 
										  String submitterId, 
										  BigDecimal amountUSD, 
										  Limits exceededLimits, Date smartDate) {
		String mName = "PmtLimitCheckApprovalProcessor.checkLimitsPmtAdd";
		FFSDebug.log(mName + ":Starts  ....", 6);
		
		try {
			MultiEntitlement pmtEnt = getPmtMultiEntitlement(dbh.conn.getConnection(), pmtInfo);
			
			Limits limits = LimitCheckUtil.checkLimitsAdd(dbh, pmtInfo, primaryUserId, submitterId, 
														pmtEnt, amountUSD, smartDate, pmtInfo.CurDef); 		 
			
			// A null result from the limit check means no limit was exceeded.
			if (limits != null) {
				exceededLimits.addAll(limits);
			}
		} catch (Exception e) {
			FFSDebug.log(mName, "Error: " + FFSDebug.stackTrace(e), 0);
			//Limit checks have failed.
			pmtInfo.setStatusCode(17510);
			pmtInfo.setStatusMsg("Limit Check Error: Limit Check Failed");

			// A return of 4 means the limits could not be checked, so nothing may have been
			// incremented.
			return 4;
		}

		//Limits were successfully performed, check for errors and approval.
		pmtInfo.setStatusCode(0);
		pmtInfo.setStatusMsg("Success");
		


		// A return of 7 means the check succeeded; exceeded limits, if any, are in exceededLimits
		// and must still be handled by the caller.
		return 7;
	}

	/*
	 *   Attempts to decrement (revert) the limits for the payment.
	 */
	private static int checkLimitsPmtDelete(FFSConnectionHolder dbh, PmtInfo pmtInfo, 
										  String primaryUserId, 
										  String submitterId, 
										  BigDecimal amountUSD, 
										  Date smartDate) {
		String mName = "PmtLimitCheckApprovalProcessor.checkLimitsPmtDelete";
		FFSDebug.log(mName + ":Starts  ....", 6);
		
		//Attempt to revert the limits
		try {
			MultiEntitlement pmtEnt = getPmtMultiEntitlement(dbh.conn.getConnection(), pmtInfo);
			
			LimitCheckUtil.checkLimitsDelete(dbh, pmtInfo,  
												   primaryUserId, 
												   submitterId, 
												   pmtEnt,
												   amountUSD, smartDate, pmtInfo.CurDef);
		} catch (Exception e) {
			//Fail with system failure.
			pmtInfo.setStatusCode(17505);
			pmtInfo.setStatusMsg("Limit Check Error: Limit Revert Failed");
			FFSDebug.log(mName + " Error: " + FFSDebug.stackTrace(e), 0);
			
			return 5;
		}

		pmtInfo.setStatusCode(0);
		pmtInfo.setStatusMsg("Success");
		// A return of 6 means the limits were reverted; any exception gives 5 with the
		// revert-failed status.
		return 6;
	}
	
	private static String getBankRTN(PmtInfo pmtInfo) throws FFSException
	{		
		// A BankID that is already a valid routing number is used as is; otherwise the RTN is
		// looked up from the FIID.
		if (RoutingNumberUtil.isValidRoutingNumber(pmtInfo.BankID)){
			return pmtInfo.BankID; 
		}
		
		CustomLimitCheckApprovalProcessor customLimitCheckApprovalProcessorImpl = OSGIUtil.getBean(CustomLimitCheckApprovalProcessor.class);
		return customLimitCheckApprovalProcessorImpl.getRTN(pmtInfo.FIID);
		
	}
	/**
	 * Builds the "Payments" operation on the debit account; with no debit account the entitlement
	 * has no objects and no account groups.
	 */
	private static MultiEntitlement getPmtMultiEntitlement(Connection conn, PmtInfo pmtInfo) throws FFSException {
		String mName = "PmtLimitCheckApprovalProcessor.getPmtMultiEntitlement: ";
		FFSDebug.log(mName + ":Starts  ....", 6);
		
		MultiEntitlement me = new MultiEntitlement();
		String[] operations = { "Payments" };
		me.setOperations(operations);
		
		String[] objectTypes = null;
		String[] objectIDs = null;
		boolean appendAccountGroups = true;
		
		try {
			if (pmtInfo.AcctDebitID == null) {
				appendAccountGroups = false;
			}
			else {
				String bankRTN = getBankRTN(pmtInfo);
				String acctId = BPWUtil.getAccountIDWithAccountType(pmtInfo.AcctDebitID, pmtInfo.AcctDebitType);
				objectTypes = new String[] {"Account"};
				CustomLimitCheckApprovalProcessor customLimitCheckApprovalProcessorImpl = OSGIUtil.getBean(CustomLimitCheckApprovalProcessor.class);
				objectIDs = new String[] {customLimitCheckApprovalProcessorImpl.getEntitlementObjectId(bankRTN, acctId)};			
			}
			me.setObjects(objectTypes, objectIDs);
		
			EntitlementsAdminService entitlementsAdminService = OSGIUtil.getBean(EntitlementsAdminService.class);
			
			if (appendAccountGroups) {
				// CustomerID must parse as an integer; a NumberFormatException is wrapped in the
				// FFSException below.
				me = entitlementsAdminService.appendAccountGroups(me, Integer.parseInt(pmtInfo.CustomerID));
			}		
			return me;
		} catch (Exception e) {
			String errorMsg = mName + ": Can not get MultiEntitlement Object PmtInfo = " + pmtInfo + " " + e.toString();
			FFSDebug.log(errorMsg, 0);
			throw new FFSException(errorMsg);			
		}
	}
	
	public static boolean checkEntitlementPmt(PmtInfo pmtInfo, HashMap extra) throws FFSException {
		String methodName = "CustomLimitCheckApprovalProcessor.checkEntitlementPmt: ";
		FFSDebug.log(methodName + ":Starts  ....", 6);
		
		CustomLimitCheckApprovalProcessor customLimitCheckApprovalProcessorImpl = OSGIUtil.getBean(CustomLimitCheckApprovalProcessor.class);
		
    	String customerId = pmtInfo.CustomerID;
    	int entGroupId = customLimitCheckApprovalProcessorImpl.getCustomerEntGroupId(customerId);
    	// A result of -1 means no entitlement group was found, which is treated as not entitled
    	// rather than as an error.
    	if (entGroupId == -1) {
    		FFSDebug.log(methodName + ": Can not find entitlement group id for this user. Id: " + customerId, 6);
    		return false;
    	}
    	// Check entitlement
    	try {
    		// call entitlements service
    	    EntitlementsService entitlementsService = OSGIUtil.getBean(EntitlementsService.class);
    	    if (entitlementsService.checkEntitlement(entGroupId, ENT_PAYMENTS)) {
    	        return true;
    	    }
    		FFSDebug.log(methodName + ": The user is not entitled to billpay service. Id: " + customerId, 6);
    		return false;
    	} catch(Exception e) {
    		String errorMsg = methodName + ": Can not check entitlement for group id: " + entGroupId + ". Error: " + e.toString();
    		FFSDebug.log(errorMsg, 6);
    		throw new FFSException(errorMsg);
    	}
	}
}
