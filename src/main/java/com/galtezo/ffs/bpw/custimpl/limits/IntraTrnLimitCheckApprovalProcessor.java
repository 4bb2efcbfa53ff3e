/*
 * Applies and reverts transfer limits for intra-bank transfers at three levels: the From account,
 * the To account and the overall "Transfers" operation. It then decides whether a transfer is
 * refused, sent to limit approval, or checked for an approval requirement. processIntraTrnAdd
 * applies limits through checkLimitsIntraTrnAdd, and the delete and reject paths give them back
 * through checkLimitsIntraTrnDelete before cancelling or creating approval items. Results travel
 * as integer codes: the helpers return 7 after applying and 6 after reverting, while 4, 5 and 3
 * report check, revert and approval failures, each with a status code and message written onto the
 * IntraTrnInfo. Smart dates, entitlement group lookups, routing numbers and approvals come from a
 * CustomLimitCheckApprovalProcessor fetched through OSGIUtil.getBean on each call.
 */
package com.galtezo.ffs.bpw.custimpl.limits;

import com.galtezo.csil.beans.entitlements.Entitlement;
import com.galtezo.csil.beans.entitlements.EntitlementGroupMember;
import com.galtezo.csil.beans.entitlements.Limit;
import com.galtezo.csil.beans.entitlements.Limits;
import com.galtezo.csil.beans.entitlements.MultiEntitlement;
import com.galtezo.ffs.bpw.custimpl.OSGIUtil;
import com.galtezo.ffs.bpw.interfaces.CustomLimitCheckApprovalProcessor;
import com.galtezo.ffs.bpw.interfaces.IntraTrnInfo;
import com.galtezo.ffs.bpw.util.BPWUtil;
import com.galtezo.ffs.bpw.util.LimitCheckUtil;
import com.galtezo.ffs.db.FFSConnectionHolder;
import com.galtezo.ffs.interfaces.FFSException;
import com.galtezo.ffs.util.FFSDebug;
import com.galtezo.services.entitlements.interfaces.EntitlementsAdminService;
import com.galtezo.services.entitlements.interfaces.EntitlementsService;
import com.galtezo.util.RoutingNumberUtil;
import com.galtezo.util.enums.UserAssignedAmount;
import com.sap.banking.common.interceptors.PerfLoggerUtil;

import java.math.BigDecimal;
import java.sql.Connection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Holds only static methods; the two Entitlement constants below are the only state shared between
 * calls.
 */
public class IntraTrnLimitCheckApprovalProcessor
{
    /**
     * Bank-level "Transfers" entitlement with no object type or id; getIntraEntitlement returns
     * this one instance for any type other than From or To, so every bank-level revert uses it.
     */
    private static Entitlement ENT_LIMITS_TRANSFERS = new Entitlement("Transfers", null, null);
    /**
     * Same operation name as the constant above, but used only by checkEntitlementIntra to test
     * whether a customer's entitlement group may use transfers at all.
     */
    private static Entitlement ENT_TRANSFERS = new Entitlement("Transfers", null, null);
    /**
     * Applies limits for a new transfer and picks its approval path. It returns the limit helper's
     * 4 or 5 when applying fails, and 4 when an exceeded limit refuses approval. It returns 1 when
     * doApproval succeeds, 3 when approval fails and limits are given back, and 5 when that
     * give-back fails. When approval is required it returns doRequiresApproval's result, and
     * otherwise 0. Limits stay applied on 0, 1 and on doRequiresApproval results other than 3.
     */
    public static int processIntraTrnAdd(FFSConnectionHolder dbh,
        IntraTrnInfo intraTranInfo, HashMap extra) throws FFSException
    {
        final String mName = "IntraTrnLimitCheckApprovalProcessor.processIntraTrnAdd: ";
        final long start = System.currentTimeMillis();
        final int uniqueIndex = PerfLoggerUtil.startPerfLoggingAndGetUniqueIndex(mName,start);
        FFSDebug.log(mName + ":Starts  ....",6);

        String primaryUserId = intraTranInfo.getCustomerId();
        String submitterId = intraTranInfo.getSubmittedBy();
        CustomLimitCheckApprovalProcessor customLimitCheckApprovalProcessorImpl = OSGIUtil.getBean(CustomLimitCheckApprovalProcessor.class);
        // Computed once, this date goes to every apply and revert in this call, so a revert always
        // works against the same date as the apply it undoes.
        Date smartDate = customLimitCheckApprovalProcessorImpl.getSmartDate(intraTranInfo.fiId,intraTranInfo.dateToPost);
        
        // Marks a normal add; checkLimitsIntraTrnAdd replaces it with "Deletion" or "Skip" for a
        // virtual cancel or skip.
        intraTranInfo.setResultOfApproval("Processing");

        // The list must be non-null here, because checkLimitsIntraTrnAdd fills only the list it is
        // given and a replacement it creates would not reach this method.
        Limits exceededLimits = new Limits();
        int result = checkLimitsIntraTrnAdd(dbh, intraTranInfo, primaryUserId,
                submitterId, exceededLimits, smartDate);

        // 7 is the helper's success code; 4 and 5 already carry the helper's status code and
        // message, so they are passed up unchanged.
        if (result != 7)
        {
            PerfLoggerUtil.stopPerfLogging(mName,start,uniqueIndex);
            return result;
        }

        // Exceeded limits count as applied at this point; every branch below either keeps them for
        // approval or gives them back.
        if (exceededLimits != null && !exceededLimits.isEmpty())
        {
                    // check approval allowed or not
            String limitID = "";
            String exceedLimitID = "";
            String exceedLimitName = "";
                    boolean multipleExceeded = false;
            // Gathers limits that refuse approval. Example: limits 10 "Daily" and 20 both refuse,
            // giving exceedLimitID "10", name "Daily", limitID "10,20" and multipleExceeded true,
            // so the message ends "Limit Name: Daily{10,20}Limit ID: 10". With only limit 10 the
            // braces part is empty.
            Iterator iter = exceededLimits.iterator();
            Limit limit = null;
            while (iter.hasNext())
            {
                limit = (Limit) iter.next();
                if (limit.isAllowedApproval() == false)
                {
                    // An empty limitID marks the first refusing limit; only its id and name fill
                    // the fixed parts of the message.
                    if (limitID.length() == 0)
                    {
                        exceedLimitID = "" + limit.getLimitId();	
				exceedLimitName = limit.getLimitName();
                        limitID = "" + limit.getLimitId();
                    }
                    else
                    {
                        limitID = limitID + "," + limit.getLimitId();
                                    multipleExceeded = true;
                    }
                }
            }
                    // Any limit that refuses approval makes the whole transfer fail, even if other
                    // exceeded limits would allow approval.
                    if (limitID.length() != 0)
            {
                        // The limits applied above (none for a virtual cancel or skip) are given
                        // back first; a failed revert keeps its own status and returns 5.
                        if (!intraTranInfo.isCancelVirtual() && !intraTranInfo.isSkipVirtual()
                                && checkLimitsIntraTrnDelete(dbh, intraTranInfo, primaryUserId, submitterId, smartDate) != 6)
                        {
                            PerfLoggerUtil.stopPerfLogging(mName,start,uniqueIndex);
                            return 5;
                        }
                        intraTranInfo.setStatusCode(17521);
                        intraTranInfo.setStatusMsg("Limit Check Error: Approval is not allowedLimit Name: " + exceedLimitName + (multipleExceeded ? ('{' + limitID + '}') : "") + "Limit ID: " + exceedLimitID);
                        // The caller receives the full exceeded list under FAILED_LIMITS,
                        // including limits that do allow approval.
                        extra.put("FAILED_LIMITS", exceededLimits);
                PerfLoggerUtil.stopPerfLogging(mName,start,uniqueIndex);
                return 4;
            }

            //do approval
            result = customLimitCheckApprovalProcessorImpl.doApproval(intraTranInfo.submittedBy,
                intraTranInfo, exceededLimits, extra);
            // Reached only when every exceeded limit allows approval; any doApproval result other
            // than 1 is treated as failure and leads to a give-back of all three levels.
            if (result == 1) //Approval succeeded
            {
                PerfLoggerUtil.stopPerfLogging(mName,start,uniqueIndex);
                return 1;
            }
            else  //approval failed - undo Limits
            {
                // The processor's status is saved before the revert, so it can be set again with
                // an "Approval System Error: " prefix once the revert returns 6. A failed revert
                // replaces it with 17505 instead.
                int statusCode = intraTranInfo.getStatusCode();
                String status = intraTranInfo.getStatusMsg();
                result = checkLimitsIntraTrnDelete(dbh, intraTranInfo,
                    primaryUserId, submitterId, smartDate);
                // 6 is checkLimitsIntraTrnDelete's success code; any other value is its 5.
                if (result == 6)
                {
                    intraTranInfo.setStatusCode(statusCode);
                    intraTranInfo.setStatusMsg("Approval System Error: " + status);
                    PerfLoggerUtil.stopPerfLogging(mName,start,uniqueIndex);
                    return 3;
                }
                else
                {
                    intraTranInfo.setStatusCode(17505);
                    intraTranInfo.setStatusMsg("Limit Check Error: Limit Revert Failed");
                    PerfLoggerUtil.stopPerfLogging(mName,start,uniqueIndex);
                    return 5;
                }
            }
        }

        // No limit was exceeded, so the outcome now depends only on whether the entitlement setup
        // marks the plain Transfers operation as needing approval.
        boolean isApprovalReq = false;
        try
        {
            // With type "" the entitlement carries only the "Transfers" operation, with no account
            // objects and no account groups.
            MultiEntitlement intraTrnEnt = getIntraMultiEntitlement(dbh.conn.getConnection(),intraTranInfo,"");
            boolean requiresApproval = false;
            // Without a channel id, the submitter's entitlement group member decides; with one,
            // the channel's group id is checked instead.
            if(intraTranInfo.getChannelId() == null)
            {
                EntitlementGroupMember member = customLimitCheckApprovalProcessorImpl.getEntitlementGroupMember(submitterId, null);
                requiresApproval = customLimitCheckApprovalProcessorImpl.checkRequiresApproval (member, intraTrnEnt.getOperations());
            }
            else
            {
                requiresApproval = customLimitCheckApprovalProcessorImpl.checkRequiresApproval (intraTranInfo.getChannelGroupId(), intraTrnEnt.getOperations());
            }

            if(requiresApproval)
            {
            	isApprovalReq = true;
            }
        }
        catch(Exception e)
        {
            // The limits applied above (none for a virtual cancel or skip) are given back before
            // the approval failure is reported.
            if (!intraTranInfo.isCancelVirtual() && !intraTranInfo.isSkipVirtual()
                    && checkLimitsIntraTrnDelete(dbh, intraTranInfo, primaryUserId, submitterId, smartDate) != 6)
            {
                PerfLoggerUtil.stopPerfLogging(mName,start,uniqueIndex);
                return 5;
            }
            // Any exception from the entitlement build or the approval check ends here with 17522
            // and result 3, once the limits are given back.
            intraTranInfo.setStatusCode(17522);
            intraTranInfo.setStatusMsg("Approval Failed");
            PerfLoggerUtil.stopPerfLogging(mName,start,uniqueIndex);

            return 3;
        }
        
        // While an approval item waits, the limits stay applied; only a 3 from doRequiresApproval
        // gives them back.
        if (isApprovalReq)
        {
        	PerfLoggerUtil.stopPerfLogging(mName,start,uniqueIndex);
            result = customLimitCheckApprovalProcessorImpl.doRequiresApproval(submitterId, intraTranInfo, extra);
            // An approval item that cannot be created gives the limits applied above back.
            if (result == 3 && !intraTranInfo.isCancelVirtual() && !intraTranInfo.isSkipVirtual()
                    && checkLimitsIntraTrnDelete(dbh, intraTranInfo, primaryUserId, submitterId, smartDate) != 6)
            {
                return 5;
            }
            return result;
        }
        
        // 0 means limits are applied and neither refusal nor approval is involved.
        PerfLoggerUtil.stopPerfLogging(mName,start,uniqueIndex);
        return 0;
    }   

    /**
     * Rejection delegates with removeApproval false, so limits are given back but no approval item
     * is cancelled or created.
     */
    public static int processIntraTrnReject(FFSConnectionHolder dbh,
        IntraTrnInfo intraTranInfo, HashMap extra) throws FFSException
    {
        final String mName = "IntraTrnLimitCheckApprovalProcessor.processIntraTrnReject: ";
        final long start = System.currentTimeMillis();
        final int uniqueIndex = PerfLoggerUtil.startPerfLoggingAndGetUniqueIndex(mName,start);
        FFSDebug.log(mName + ":Starts  ....",6);
        PerfLoggerUtil.stopPerfLogging(mName,start,uniqueIndex);
        return processIntraTrnDelete(dbh, intraTranInfo, false, extra);
    }    

    /**
     * Deletion delegates with removeApproval true, which may cancel a pending or rejected approval
     * and may make the deletion itself need approval from the canceller.
     */
    public static int processIntraTrnDelete(FFSConnectionHolder dbh,
        IntraTrnInfo intraTranInfo, HashMap extra) throws FFSException
    {
        final String mName = "IntraTrnLimitCheckApprovalProcessor.processIntraTrnDelete: ";
        final long start = System.currentTimeMillis();
        final int uniqueIndex = PerfLoggerUtil.startPerfLoggingAndGetUniqueIndex(mName,start);
        FFSDebug.log(mName + ":Starts  ....",6);
        PerfLoggerUtil.stopPerfLogging(mName,start,uniqueIndex);
        return processIntraTrnDelete(dbh, intraTranInfo, true, extra);
    }    

    /**
     * Gives back limits and then handles approval items. It returns 5 when the revert fails or any
     * approval step throws, and 3 when the delete needs an approval item that cannot be created or
     * doRequiresApproval throws. It returns doRequiresApproval's result when a new item is
     * created, and 6 otherwise. The status is reset to 0 "Success" before the last two outcomes.
     */
    private static int processIntraTrnDelete(FFSConnectionHolder dbh,
        IntraTrnInfo intraTranInfo, boolean removeApproval, HashMap extra) 
    	throws FFSException
    {
    	final String mName = "IntraTrnLimitCheckApprovalProcessor.processIntraTrnDelete: ";
        FFSDebug.log(mName + ":Starts  ....",6);

    	String primaryUserId = intraTranInfo.getCustomerId();
    	String submitterId = intraTranInfo.getSubmittedBy();
        // Cancellation is checked against the canceller's entitlements; when no canceller is
        // recorded, the submitter stands in.
        String canceller = intraTranInfo.getCanceller()!=null?intraTranInfo.getCanceller():intraTranInfo.getSubmittedBy();
    	boolean  bNewApprovalRequired = false;
        CustomLimitCheckApprovalProcessor customLimitCheckApprovalProcessorImpl = OSGIUtil.getBean(CustomLimitCheckApprovalProcessor.class);
        Date smartDate = customLimitCheckApprovalProcessorImpl.getSmartDate(intraTranInfo.fiId,intraTranInfo.dateToPost);
        // For a transfer whose status is APPROVAL_REJECTED, in any letter case, no limits are
        // reverted here.
        if (!intraTranInfo.status.equalsIgnoreCase("APPROVAL_REJECTED")) {
		    int status = checkLimitsIntraTrnDelete(dbh, intraTranInfo,
		        primaryUserId, submitterId, smartDate);
		    // Only a failed revert returns early; 6 carries on into the approval handling.
		    if (status == 5)
		    {
		        return status;
		    }
        }
          
        String transactionId = intraTranInfo.logId;
        
        FFSDebug.log(mName, ": transactionId" + ": " + transactionId, 6);
        FFSDebug.log(mName, ": intraTranInfo.status" + ": " + intraTranInfo.status, 6);
        FFSDebug.log(mName, ": intraTranInfo.submittedBy" + ": " + intraTranInfo.submittedBy, 6);
        
        try
        {
			// For a rejection (removeApproval false) this block is skipped and the method goes
			// straight to success.
			if (removeApproval) {
				// the cancellation itself may need approval
	        	if (intraTranInfo.isRequiresApproval()) {
					MultiEntitlement intraTrnEnt = getIntraMultiEntitlement(
							dbh.conn.getConnection(), intraTranInfo, "");
					boolean requiresApproval = false;
					// Same member-or-channel choice as in processIntraTrnAdd, but the member
					// looked up is the canceller's.
					if (intraTranInfo.getChannelId() == null) {
						EntitlementGroupMember member = customLimitCheckApprovalProcessorImpl.getEntitlementGroupMember(canceller, null);
                        requiresApproval = customLimitCheckApprovalProcessorImpl.checkRequiresApproval (member, intraTrnEnt.getOperations());
					} else {
                        requiresApproval = customLimitCheckApprovalProcessorImpl.checkRequiresApproval (intraTranInfo.getChannelGroupId(), intraTrnEnt.getOperations());
					}
					if (requiresApproval) {
						// This is asked before anything is cancelled, so a refused delete leaves
						// any existing approval item in place.
						if (!customLimitCheckApprovalProcessorImpl
								.canCreateRequiresApprovalItem(canceller,
										intraTranInfo, extra)) {
							// The delete is refused, so the limits reverted above are applied again.
							if (!intraTranInfo.status.equalsIgnoreCase("APPROVAL_REJECTED") && !"SKIPPEDON".equals(intraTranInfo.status)) {
								// The result of re-applying and its exceeded limits are ignored.
								// For SKIPPEDON the revert above used a zero amount, so nothing is
								// re-applied.
								checkLimitsIntraTrnAdd(dbh, intraTranInfo, primaryUserId, submitterId, new Limits(), smartDate);
							}
							return 3;
						}
						// Only a flag is set here; the new approval item is requested after the
						// old one is cancelled and the status is reset.
						bNewApprovalRequired = true;
					}
				}
            
	            // Unlike the check at the top, these comparisons are case-sensitive; the existing
	            // item is cancelled under the original submitter, not the canceller.
	            if (intraTranInfo.status.compareTo("APPROVAL_PENDING") == 0 ||
		                intraTranInfo.status.compareTo("APPROVAL_REJECTED") == 0)
	            {
	                customLimitCheckApprovalProcessorImpl.cancelApproval(intraTranInfo.submittedBy, transactionId, extra);
	            }
			}
        }
        catch (Exception ex) 
        {
        	// Any exception from the entitlement build, the approval check or cancelApproval ends
        	// here with 17505 and 5; the limits were already given back above.
        	intraTranInfo.setStatusCode(17505);
            intraTranInfo.setStatusMsg("Limit Check Error: Limit Revert Failed");
            FFSDebug.log(mName, "Error:" +  FFSDebug.stackTrace(ex), 0);
            return 5;
        }

        // Set before the approval request, so both the plain 6 return and the approval path start
        // from status 0 "Success".
        intraTranInfo.setStatusCode(0);
        intraTranInfo.setStatusMsg("Success");

        if (bNewApprovalRequired)
        {
        	try	{
            	// The approval item is marked "Skip" or "Deletion" according to isSkip, so it
            	// records which kind of removal waits for approval.
            	intraTranInfo.setResultOfApproval(intraTranInfo.isSkip() ? "Skip" : "Deletion");
				return  customLimitCheckApprovalProcessorImpl.doRequiresApproval(canceller, intraTranInfo, extra);	
			} catch (Exception e) {
				FFSDebug.log(mName, "Error:" +  FFSDebug.stackTrace(e), 0);
				intraTranInfo.setStatusCode(17522);
				intraTranInfo.setStatusMsg("Approval Failed");
				return 3;					
			}
        }
       // 6 matches the success code of checkLimitsIntraTrnDelete, so callers can treat both the
       // same way.
       return 6;
    }

    /**
     * Applies limits at the From, To and bank level in that order, undoing earlier levels in
     * reverse when a later one throws. It returns 7 with exceededLimits filled, 4 with 17510 when
     * a check fails and the give-back succeeds, and 5 with 17505 when the give-back fails. A
     * virtual cancel or skip applies a zero amount.
     */
    private static int checkLimitsIntraTrnAdd(FFSConnectionHolder dbh,
        IntraTrnInfo intraTranInfo, String primaryUserId,
        String submitterId, Limits exceededLimits, Date smartDate) 
    {
        final String mName = "IntraTrnLimitCheckApprovalProcessor.checkLimitsIntraTrnAdd";
        FFSDebug.log(mName + ":Starts  ....",6);

        // Declared outside the try blocks so later failure paths can revert earlier levels with
        // the same entitlements.
        MultiEntitlement toEnt = null, fromEnt = null, bankEnt = null;
    	BigDecimal amount = BigDecimal.ZERO;
    	
    	if (intraTranInfo.isCancelVirtual()) {
    		intraTranInfo.setResultOfApproval("Deletion");
    	} else if (intraTranInfo.isSkipVirtual()) {
    		intraTranInfo.setResultOfApproval("Skip");
    	} else {
        	// Two decimals with HALF_DOWN: 12.345 becomes 12.34, while 12.346 becomes 12.35.
        	amount = new BigDecimal(intraTranInfo.amount).setScale(2, BigDecimal.ROUND_HALF_DOWN);
    	}    	            
        String currency = intraTranInfo.curDef;

        // When the user fixed the To amount, limits are checked in the To currency with that
        // amount; a virtual cancel or skip keeps its zero amount.
        if (intraTranInfo.userAssignedAmount == UserAssignedAmount.TO)
        {
            if (!intraTranInfo.isCancelVirtual() && !intraTranInfo.isSkipVirtual()) {
                amount = new BigDecimal(intraTranInfo.toAmount).setScale(2, BigDecimal.ROUND_HALF_DOWN);
            }
            currency = intraTranInfo.toAmtCurrency;
        }
        
        Limits limitsExceededTo = null;
        Limits limitsExceededFrom = null;

        try
        {
        	fromEnt = getIntraMultiEntitlement(dbh.conn.getConnection(),intraTranInfo,"From");            
            // The From level goes first; a failure here returns 4 without any revert, since this
            // call has applied no other level yet.
            limitsExceededFrom = LimitCheckUtil.checkLimitsAdd(dbh, intraTranInfo,
                    primaryUserId, submitterId, fromEnt, amount, smartDate, currency);
        }
        catch (Exception e)
        {
            FFSDebug.log(mName, "Error: " +  FFSDebug.stackTrace(e), 0);
            intraTranInfo.setStatusCode(17510);
            intraTranInfo.setStatusMsg("Limit Check Error: Limit Check Failed");
            return 4;
        }

        try
        {
    		// The To level uses the account-bound "Transfers To" entitlement; a failure gives back
    		// only the From level.
    		toEnt = getIntraMultiEntitlement(dbh.conn.getConnection(),intraTranInfo,"To");
    		limitsExceededTo = LimitCheckUtil.checkLimitsAdd(
    				dbh, intraTranInfo, primaryUserId, submitterId, toEnt, amount, smartDate, currency);
        }
        catch (Exception e)
        {
        	FFSDebug.log(mName, "Error: " +  FFSDebug.stackTrace(e), 0);
            try
            {
                    LimitCheckUtil.checkLimitsDelete(dbh, intraTranInfo,
                        primaryUserId, submitterId, fromEnt, amount, smartDate, currency);
            }
            catch(Exception ex)
            {
        	        FFSDebug.log(mName, "Error: " +  FFSDebug.stackTrace(ex), 0);
                intraTranInfo.setStatusCode(17505);
                intraTranInfo.setStatusMsg("Limit Check Error: Limit Revert Failed");

                return 5;
            }

            intraTranInfo.setStatusCode(17510);
            intraTranInfo.setStatusMsg("Limit Check Error: Limit Check Failed");

            return 4;
        }

        try
        {
            // The bank level uses the "Transfers" operation with no account objects.
            bankEnt = getIntraMultiEntitlement(dbh.conn.getConnection(),intraTranInfo,"");   
            Limits limitsExceededBank = LimitCheckUtil.checkLimitsAdd(dbh, intraTranInfo,
                primaryUserId, submitterId, bankEnt, amount, smartDate, currency);
            // Replacing a null list changes only the local variable, so a caller sees merged
            // results only through a list it passes in.
            if (exceededLimits == null)
            	exceededLimits = new Limits();
            // Results merge in From, To, bank order; a null result from a level adds nothing.
            if (limitsExceededFrom != null)
            	exceededLimits.addAll(limitsExceededFrom);
            if (limitsExceededTo != null)
            	exceededLimits.addAll(limitsExceededTo);
            if (limitsExceededBank != null)
            	exceededLimits.addAll(limitsExceededBank);
        }
        catch(Exception exc)
        {
        	FFSDebug.log(mName, "Error: " +  FFSDebug.stackTrace(exc), 0);
            // Rollback runs in reverse, To then From. If the To revert fails, From stays applied
            // and 5 is returned.
            try
            {
                    LimitCheckUtil.checkLimitsDelete(dbh, intraTranInfo,
                        primaryUserId, submitterId, toEnt, amount, smartDate, currency);
            }
            catch(Exception e)
            {
        	        FFSDebug.log(mName, "Error: " +  FFSDebug.stackTrace(e), 0);

                intraTranInfo.setStatusCode(17505);
                intraTranInfo.setStatusMsg("Limit Check Error: Limit Revert Failed");

                return 5;
            }

            try
            {
                    LimitCheckUtil.checkLimitsDelete(dbh, intraTranInfo,
                    primaryUserId, submitterId, fromEnt, amount, smartDate, currency);
            }
            catch(Exception e)
            {
        	        FFSDebug.log(mName, "Error: " +  FFSDebug.stackTrace(e), 0);
                    // When From cannot be given back after To was, To is applied again so both
                    // account levels stay applied together; a failure of that re-apply is only
                    // logged.
                    try
                    {
                    	LimitCheckUtil.checkLimitsAdd(dbh, intraTranInfo,
                            primaryUserId, submitterId, toEnt, amount, smartDate, currency);
                    }
                    catch(Exception ex)
                    {
            	            FFSDebug.log(mName, "Error: " +  FFSDebug.stackTrace(ex), 0);
                        //Don't throw exception
                    }
                    intraTranInfo.setStatusCode(17505);
                    intraTranInfo.setStatusMsg("Limit Check Error: Limit Revert Failed");

                    return 5;
            }
            intraTranInfo.setStatusCode(17510);
            intraTranInfo.setStatusMsg("Limit Check Error: Limit Check Failed");

            return 4;
        }
                       
        // 7 means all three levels are applied; the caller must still inspect exceededLimits for
        // limits that were passed.
        return 7;
    }   

    /**
     * Gives back the three levels in To, From, bank order, using single Entitlement objects from
     * getIntraEntitlement, which carry no account groups. It stops at the first failure with 17505
     * and 5, leaving the levels already reverted as they are, and returns 6 when all three
     * succeed.
     */
    private static int checkLimitsIntraTrnDelete(FFSConnectionHolder dbh,
        IntraTrnInfo intraTranInfo, String primaryUserId,
        String submitterId, Date smartDate) 
    {
        final String mName = "IntraTrnLimitCheckApprovalProcessor.checkLimitsIntraTrnDelete";
        FFSDebug.log(mName + ":Starts  ....",6);

        Entitlement toEnt = null, fromEnt = null, bankEnt = null;
        BigDecimal amount = new BigDecimal(intraTranInfo.amount).setScale(2, BigDecimal.ROUND_HALF_DOWN);
        // With status exactly SKIPPEDON (case-sensitive), the revert uses a zero amount, also in
        // the To-assigned case below, though the currency still switches to toAmtCurrency.
        if ("SKIPPEDON".equals(intraTranInfo.status)) {
        	amount = BigDecimal.ZERO;
        }
        String currency = intraTranInfo.curDef;

        // Amount and currency follow the same From-or-To choice as checkLimitsIntraTrnAdd, so a
        // revert matches what was applied.
        if (intraTranInfo.userAssignedAmount == UserAssignedAmount.TO)
        {
            if (!"SKIPPEDON".equals(intraTranInfo.status)) {
                amount = new BigDecimal(intraTranInfo.toAmount).setScale(2, BigDecimal.ROUND_HALF_DOWN);
            }
            currency = intraTranInfo.toAmtCurrency;
        }
        
        // roll back the To account limit
        try
        {
            toEnt = getIntraEntitlement(intraTranInfo,"To");
            LimitCheckUtil.checkLimitsDelete(dbh, intraTranInfo, primaryUserId, 
                submitterId, toEnt, amount, smartDate, currency);
    }
        catch(Exception ex)
        {
    	        FFSDebug.log(mName, "Error: " +  FFSDebug.stackTrace(ex), 0);
            intraTranInfo.setStatusCode(17505);
            intraTranInfo.setStatusMsg("Limit Check Error: Limit Revert Failed");

            return 5;
        }
        FFSDebug.log( mName + ": Rolled back limit for ToAccount.", 6);

        // roll back the From account limit
        try
        {
            fromEnt = getIntraEntitlement(intraTranInfo,"From");
            LimitCheckUtil.checkLimitsDelete(dbh, intraTranInfo, primaryUserId, 
                submitterId, fromEnt, amount, smartDate, currency);
        }
        catch(Exception ex)
        {
    	        FFSDebug.log(mName, "Error: " +  FFSDebug.stackTrace(ex), 0);
            intraTranInfo.setStatusCode(17505);
            intraTranInfo.setStatusMsg("Limit Check Error: Limit Revert Failed");

            return 5;
        }
        FFSDebug.log( mName + ": Rolled back limit for FromAccount.", 6);
        
         try
        {
            bankEnt = getIntraEntitlement(intraTranInfo,"");
            LimitCheckUtil.checkLimitsDelete(dbh, intraTranInfo, 
                primaryUserId, submitterId, 
                bankEnt, amount, smartDate, currency);
                }
                catch(Exception ex)
                {
            	        FFSDebug.log(mName, "Error: " +  FFSDebug.stackTrace(ex), 0);
                    intraTranInfo.setStatusCode(17505);
                    intraTranInfo.setStatusMsg("Limit Check Error: Limit Revert Failed");

                    return 5;
                }
        FFSDebug.log( mName + ": done", 6);

        return 6; 
            }

    /**
     * Uses fromBankId for the From side and bankId for the To side, returns it when
     * RoutingNumberUtil accepts it, and otherwise falls back to the processor's routing number for
     * fiId.
     */
    private static String getBankRTN(IntraTrnInfo intraTrnInfo, boolean forFromAccount)
            throws FFSException {
        String bankID = null;
        
        if (forFromAccount) {
        	bankID = intraTrnInfo.fromBankId;
        } else {
        	bankID = intraTrnInfo.bankId;
        }
        if (RoutingNumberUtil.isValidRoutingNumber(bankID)) {
            return bankID;
        }
        CustomLimitCheckApprovalProcessor customLimitCheckApprovalProcessorImpl = OSGIUtil.getBean(CustomLimitCheckApprovalProcessor.class);
		return customLimitCheckApprovalProcessorImpl.getRTN(intraTrnInfo.fiId); 
    }

    /**
     * Builds the single entitlement used when reverting limits. "From" and "To", compared without
     * case, give "Transfers From" or "Transfers To"; with an account present it carries type
     * "Account" and an object id built from the routing number and typed account id, and with none
     * it carries no object. Any other type returns the shared ENT_LIMITS_TRANSFERS.
     */
    private static Entitlement getIntraEntitlement(IntraTrnInfo intraInfo, String type) throws FFSException
        {
        final String mName = "IntraTrnLimitCheckApprovalProcessor.getIntraEntitlement: ";
        FFSDebug.log(mName + ":Starts  ....",6);
        CustomLimitCheckApprovalProcessor customLimitCheckApprovalProcessorImpl = OSGIUtil.getBean(CustomLimitCheckApprovalProcessor.class);
        String limitName = "Transfers From";
        if(("From").equalsIgnoreCase(type))
        {
            if (intraInfo.acctIdFrom == null)
            {
                return new Entitlement(limitName, null, null);
            }
            String bankRTN = getBankRTN(intraInfo, true);
            String acctId = getXferFromAcctIdWithType(intraInfo, "From");
            return new Entitlement(limitName, "Account", customLimitCheckApprovalProcessorImpl.getEntitlementObjectId(bankRTN, acctId));
        }    
        else if(("To").equalsIgnoreCase(type))
        {
            limitName = "Transfers To";
            if (intraInfo.acctIdTo == null)
        {
                return new Entitlement(limitName, null, null);
            }
            String bankRTN = getBankRTN(intraInfo, false);
            String acctId = getXferFromAcctIdWithType(intraInfo, "To");
            return new Entitlement(limitName, "Account", customLimitCheckApprovalProcessorImpl.getEntitlementObjectId(bankRTN, acctId));
        }
        else
        {
            return ENT_LIMITS_TRANSFERS;
        }
    }   
  
    /**
     * Builds the MultiEntitlement used when applying limits and checking approval. It mirrors
     * getIntraEntitlement's operation and object choice, but adds the customer's account groups
     * whenever an account object is set. Any failure is rethrown as an FFSException.
     */
    private static MultiEntitlement getIntraMultiEntitlement(Connection conn, IntraTrnInfo intraInfo, String type) throws FFSException
        {        
        final String mName = "IntraTrnLimitCheckApprovalProcessor.getIntraMultiEntitlement: ";
        FFSDebug.log(mName + ":Starts  ....",6);
        MultiEntitlement multiEnt= new MultiEntitlement();
        try
        {     	   
            // These arrays stay null for the bank level or when the account is missing, so
            // setObjects receives nulls in those cases.
            String operations[] = null;
            String objectTypes[] = null;    
            String objectIDs[] = null;   
            boolean appendAccountGroups = true;
            CustomLimitCheckApprovalProcessor customLimitCheckApprovalProcessorImpl = OSGIUtil.getBean(CustomLimitCheckApprovalProcessor.class);
            if (("From").equalsIgnoreCase(type))
            {
                 operations = new String[] {"Transfers From"};        							                    
                 if (intraInfo.acctIdFrom != null)
                 {
                     String bankRTN = getBankRTN(intraInfo, true);
                     String acctId = getXferFromAcctIdWithType(intraInfo, "From");							                        
                     objectIDs = new String[] {customLimitCheckApprovalProcessorImpl.getEntitlementObjectId (bankRTN, acctId) };							                        
                     objectTypes = new String[] {"Account" };		                        
                 }
                 else
                 {	
                     appendAccountGroups = false;	
                 }

             }
            else if (("To").equalsIgnoreCase(type))
            {
                operations = new String[] {"Transfers To"}; 
                if (intraInfo.acctIdTo != null)
                {
                    String bankRTN = getBankRTN(intraInfo, false);
                    String acctId = getXferFromAcctIdWithType(intraInfo, "To");
                    objectIDs = new String[] {customLimitCheckApprovalProcessorImpl.getEntitlementObjectId(bankRTN, acctId) };
                    objectTypes = new String[] {"Account" };
                }
                else
                {
                    appendAccountGroups = false;
                }
            }
            else
            {
                operations = new String[] {"Transfers"};  
                appendAccountGroups = false;
            }
            multiEnt.setOperations(operations);
            multiEnt.setObjects(objectTypes, objectIDs);
            EntitlementsAdminService entitlementsAdminService = OSGIUtil.getBean(EntitlementsAdminService.class);
            // Account groups are appended only for account-bound From or To entitlements.
            // customerId is parsed as an int, so a non-numeric id throws and is wrapped below.
            if (appendAccountGroups)
            {
                multiEnt = entitlementsAdminService.appendAccountGroups(multiEnt, 
                                                             Integer.parseInt(intraInfo.customerId));
            }
            return multiEnt;
        }
        catch(Exception e)
        {
            // Failures from getBankRTN, the bean lookups and appendAccountGroups all end here,
            // with the transfer's string form in the message.
            String errorMsg = mName + ": Can not get MultiEntitlement Object IntraTrnInfo = " + intraInfo + " " + e.toString();
            FFSDebug.log(errorMsg,0);
            throw new FFSException(errorMsg);
        }
    }

	/**
	 * Returns the To account id joined with its type when type is "To", ignoring case; any other
	 * type, including null, gives the From account.
	 */
	public static String getXferFromAcctIdWithType(IntraTrnInfo xferInfo, String type)
    {
        final String mName = "IntraTrnLimitCheckApprovalProcessor.getXferFromAcctIdWithType: ";
        final long start = System.currentTimeMillis();
        final int uniqueIndex = PerfLoggerUtil.startPerfLoggingAndGetUniqueIndex(mName,start);
        FFSDebug.log(mName + ":Starts  ....",6);
        
        String acctId = null;
        
        if (("To").equalsIgnoreCase(type))
        {
            acctId = BPWUtil.getAccountIDWithAccountType(xferInfo.acctIdTo, xferInfo.acctTypeTo);    
        }
        else
        {
            acctId = BPWUtil.getAccountIDWithAccountType(xferInfo.acctIdFrom, xferInfo.acctTypeFrom);                            
        }
        PerfLoggerUtil.stopPerfLogging(mName,start,uniqueIndex);
        return acctId;
    }

	/**
	 * Returns false when no entitlement group is found (-1) or the group lacks the "Transfers"
	 * entitlement, and true otherwise; a failing entitlement service becomes an FFSException.
	 */
	public static boolean checkEntitlementIntra(IntraTrnInfo intraTranInfo, HashMap extra) throws FFSException 
	{
        final String functionName = "IntraTrnLimitCheckApprovalProcessor.checkEntitlementIntra: ";
        final long start = System.currentTimeMillis();
        final int uniqueIndex = PerfLoggerUtil.startPerfLoggingAndGetUniqueIndex(functionName,start);
        FFSDebug.log(functionName + ":Starts  ....",6);
        // get customer id
        String customerId = intraTranInfo.customerId;
        CustomLimitCheckApprovalProcessor customLimitCheckApprovalProcessorImpl = OSGIUtil.getBean(CustomLimitCheckApprovalProcessor.class);
        // get the entitlement group id for this user
        int entGroupId = customLimitCheckApprovalProcessorImpl.getCustomerEntGroupId(customerId);
        
        // -1 is the processor's value for a customer with no entitlement group.
        if (entGroupId == -1)
        {
            FFSDebug.log(functionName + ": Can not find entitlement group id for this user. Id: " + customerId, 6);
            
            // return "false" in response when system can not proceed with the user
            return false;
        }
        
        try
        {
            // check whether the user is entitled to the transfer service
            EntitlementsService entitlementsService = OSGIUtil.getBean(EntitlementsService.class);
            // Checked against ENT_TRANSFERS, which names only the operation, so no account-level
            // entitlement is tested here.
            if (!entitlementsService.checkEntitlement(entGroupId, ENT_TRANSFERS))
            {
                FFSDebug.log(functionName + ": The user is not entitled to transfer service. Id: " + customerId, 6);

                // return "false" in response when system can not proceed with the user
                return false;
            }
        }
        catch(Exception e)
        {
            String errorMsg = functionName + ": Can not check entitlement for group id: " + entGroupId + ". Error: " + e.toString();
            FFSDebug.log(errorMsg, 0);

            PerfLoggerUtil.stopPerfLogging(functionName,start,uniqueIndex);
            throw new FFSException(errorMsg);
        }
        PerfLoggerUtil.stopPerfLogging(functionName,start,uniqueIndex);
        return true;
    }
}
