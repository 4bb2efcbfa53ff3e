/*
 * Charges ACH batch amounts against entitlement limits, gives them back again, and decides whether
 * a batch needs approval; it also checks whether a user or group is entitled to an ACH batch. On
 * add, the credit side and the debit side are handled in turn. Each side builds a MultiEntitlement
 * from limit names (an SEC-based name plus parent names from a lazily filled static map) and the
 * batch's ACH company id, then charges the amount through LimitCheckUtil. If a later step fails,
 * amounts already charged are given back. Delete and reject give the amounts back and, for delete,
 * may cancel a pending approval or raise a requires-approval item for the deletion itself. Steps
 * pass plain int codes to each other: 7 means an add was applied, 6 means a give-back was applied,
 * 5 means a revert failed, 4 means a limit check failed and 3 means approval failed.
 */
package com.galtezo.ffs.bpw.custimpl.limits;

import com.galtezo.csil.beans.entitlements.Entitlement;
import com.galtezo.csil.beans.entitlements.EntitlementGroupMember;
import com.galtezo.csil.beans.entitlements.Limit;
import com.galtezo.csil.beans.entitlements.Limits;
import com.galtezo.csil.beans.entitlements.MultiEntitlement;
import com.galtezo.ffs.bpw.custimpl.OSGIUtil;
import com.galtezo.ffs.bpw.db.ACHPayee;
import com.galtezo.ffs.bpw.interfaces.ACHBatchInfo;
import com.galtezo.ffs.bpw.interfaces.ACHPayeeInfo;
import com.galtezo.ffs.bpw.interfaces.ACHRecordInfo;
import com.galtezo.ffs.bpw.interfaces.CustomLimitCheckApprovalProcessor;
import com.galtezo.ffs.bpw.interfaces.DBConsts;
import com.galtezo.ffs.bpw.util.LimitCheckUtil;
import com.galtezo.ffs.db.FFSConnectionHolder;
import com.galtezo.ffs.interfaces.FFSException;
import com.galtezo.ffs.util.FFSConst;
import com.galtezo.ffs.util.FFSDebug;
import com.galtezo.ffs.util.FFSUtil;
import com.galtezo.services.entitlements.interfaces.EntitlementsAdminService;
import com.galtezo.services.entitlements.interfaces.EntitlementsService;
import com.galtezo.util.ThreadContext;
import com.galtezo.util.entitlements.interfaces.ParentEntitlementsCache;
import com.galtezo.util.logging.PerfLog;
import com.galtezo.util.logging.PerfLogContext;
import com.sap.banking.common.interceptors.PerfLoggerUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;

/**
 * Holds only static members and one static map, so callers use it without an instance.
 */
public class ACHLimitCheckApprovalProcessor implements DBConsts, FFSConst
{
	// Keys of the ACH limit parent map
	private static final String TEMPLATE = "_Template";
	/**
	 * Keys of _limitParentMap, one per side (credit or debit) and batch kind (tax, child support,
	 * other SEC); each is also stored with the TEMPLATE suffix, giving twelve entries once the map
	 * is filled.
	 */
	private static final String CREDIT_SEC_PARENT = "CREDIT_SEC_PARENT";
	private static final String DEBIT_SEC_PARENT = "DEBIT_SEC_PARENT";
	private static final String DEBIT_TAX_PARENT = "DEBIT_TAX_PARENT";
	private static final String CREDIT_TAX_PARENT = "CREDIT_TAX_PARENT";
	private static final String DEBIT_CHILD_SUPPORT_PARENT = "DEBIT_CHILD_SUPPORT_PARENT";
	private static final String CREDIT_CHILD_SUPPORT_PARENT = "CREDIT_CHILD_SUPPPORT_PARENT";

	/**
	 * Null until initLimitParentMap first runs; then maps each key to an ArrayList of parent limit
	 * names, with the tax and child-support keys of one side sharing the same list instance.
	 */
	private static Hashtable _limitParentMap = null;
	
	/**
	 * Checks the credit side, then the debit side, and collects exceeded limits from both into one
	 * list. It returns 1 when an approval item was created, 0 when no approval is needed, or the
	 * error code of the failing step after giving back whatever was already charged.
	 */
	public static int processACHBatchAdd(FFSConnectionHolder dbh, ACHBatchInfo achBatch, HashMap extra) 
		throws FFSException
	{
		String methodName = "ACHLimitCheckApprovalProcessor.processACHBatchAdd: ";
	       // Performance logging Code
	       long start = System.currentTimeMillis();
	       // Starts a perf log entry; each return in this method stops it with
	       // doPerformanceLogging and PerfLog.stopLog using the same start and uniqueIndex.
	       PerfLogContext perfLogContext = ThreadContext.getPerfLogContext();
	       int uniqueIndex = 1;
	       uniqueIndex = PerfLoggerUtil.populatePerfLogContext(methodName, perfLogContext, uniqueIndex, null, null);
	       PerfLog.startLog(methodName, start, uniqueIndex, false);

		FFSDebug.log (methodName + " starts.", 6);
		MultiEntitlement creditEnt = null;
		MultiEntitlement debitEnt = null;
		// Amounts in currency units; the batch stores its sums in cents and they are converted
		// below.
		BigDecimal creditAmount = FFSUtil.BD_ZERO;
		BigDecimal debitAmount = FFSUtil.BD_ZERO;

		boolean needApproval = false;
		boolean needReqApproval = false;
		int result = 0;
		// Shared by both sides, so limits exceeded by the credit check are still in the list when
		// the debit check runs, and doApproval receives the union.
		Limits exceededLimits = new Limits ();

		// Get customer id and submitter id
		String primaryUserId = achBatch.getCustomerId ();
		String submitterId = achBatch.getSubmittedBy ();
		
      	// The bean is looked up again further down into this same variable, so later calls all go
      	// to whichever instance the last lookup returned.
      	CustomLimitCheckApprovalProcessor customLimitCheckApprovalProcessorImpl =
          	OSGIUtil.getBean(CustomLimitCheckApprovalProcessor.class);
		
		// if last modifier is valid and is not the user ID that originally submitted this item,
		// check whether the submitter still has an entitlement group member
		if (achBatch.getLastModifier() != null && !achBatch.getLastModifier ().equals (submitterId))
		{
			// If the original submitter has no entitlement group member, getEntitlementGroupMember
			// throws and the last modifier becomes the identity used for every limit charge and
			// approval below.
			try 
			{
            	customLimitCheckApprovalProcessorImpl =
                		OSGIUtil.getBean(CustomLimitCheckApprovalProcessor.class);
                customLimitCheckApprovalProcessorImpl.getEntitlementGroupMember (submitterId, achBatch.getChannelId());
			}
			catch (Exception excpt)
			{
				// no entitlementgroup was found so the original submitter must have been an admin
				submitterId = achBatch.getLastModifier ();
			}
		}

		// For ACH Templates or recurring ACH templates, always use current date as the smart date to check limits
		Date smartDate = null;
		// Templates are checked against today's date; other batches use getSmartDate for the FI
		// and due date. The delete path makes the same choice, so a give-back uses the date chosen
		// the same way as the add.
		if ("ACH_MULTIBATCH_TEMPLATE".equals (achBatch.getBatchCategory ()) ||
		    "ACH_BATCH_TEMPLATE".equals (achBatch.getBatchCategory ()))
		{
			smartDate = new Date ();
		}
		else
		{
            		customLimitCheckApprovalProcessorImpl =
                		OSGIUtil.getBean(CustomLimitCheckApprovalProcessor.class);
			smartDate = customLimitCheckApprovalProcessorImpl.getSmartDate (achBatch.getFiId (), achBatch.getDueDate());
		}
		
		// Get credit total amount
		creditAmount = BigDecimal.valueOf(achBatch.getNonOffBatchCreditSum());
		// Sums are in cents: a credit sum of 12345 becomes 123.45 here.
		creditAmount = creditAmount.movePointLeft(2);
		
		boolean isReqApprForCredit = false;
		boolean isReqApprForDebit = false;
		try {
			// Both requires-approval flags are computed before anything is charged, so an
			// exception here needs no revert; it sets status 17522 "Approval Failed" and returns
			// 3.
			isReqApprForCredit = customLimitCheckApprovalProcessorImpl.checkRequiresApproval (customLimitCheckApprovalProcessorImpl.getEntitlementGroupMember (submitterId, achBatch.getChannelId ()), getACHLimitEntitlement (dbh, achBatch, false).getOperations());
			isReqApprForDebit = customLimitCheckApprovalProcessorImpl.checkRequiresApproval (customLimitCheckApprovalProcessorImpl.getEntitlementGroupMember (submitterId, achBatch.getChannelId ()), getACHLimitEntitlement (dbh, achBatch, true).getOperations());
		} catch (Exception e) {
			achBatch.setStatusCode(17522);
			achBatch.setStatusMsg("Approval Failed");
			PerfLoggerUtil.doPerformanceLogging(methodName, start, true);
			PerfLog.stopLog(methodName, start, uniqueIndex, true, false);
			return 3;
		}
		
		// If credit total amount is not 0, do limit check for credit.
		if (!FFSUtil.isZero(creditAmount) || (isReqApprForCredit && achBatch.getNonOffBatchCreditEntryCount() > 0)) {
			// The credit check also runs for a zero credit sum when approval is required and there
			// are credit entries, so a zero-amount batch can still come back with 11 and be routed
			// to approval.
			FFSDebug.log (methodName + " Limit Check for Credit.", 6);
			// ACH credit limit check
			creditEnt = getACHLimitEntitlement(dbh, achBatch, false);
			// 11 sets both approval flags and 10 sets only needApproval. Any other nonzero code is
			// returned at once, because doLimitCheckACHBatchAdd and checkLimitsACHBatchAdd have
			// already given back their own amount on 9, 3 and 4.
			result = doLimitCheckACHBatchAdd (dbh, achBatch, extra, creditEnt, FFSUtil.setScale(creditAmount, 2), primaryUserId, submitterId, smartDate, exceededLimits);
			if (result != 0) {
				if (result == 11) {
					needApproval = true;
					needReqApproval = true;
				} else if (result == 10) {
					needApproval = true;
				} else {
					// error occurred, return the error code
					FFSDebug.log (methodName + " failed to do limit check for credit.", 6);
					PerfLoggerUtil.doPerformanceLogging(methodName, start, true);
					PerfLog.stopLog(methodName, start, uniqueIndex, true, false);
					return result;
				}
			}
		}
		// If debit total amount is not 0, do limit check for debit.
		debitAmount = BigDecimal.valueOf(achBatch.getNonOffBatchDebitSum());
		// Same cents-to-units conversion as for credit, e.g. 5000 becomes 50.00.
		debitAmount = debitAmount.movePointLeft(2);
		
		if (!FFSUtil.isZero(debitAmount) || (isReqApprForDebit && achBatch.getNonOffBatchDebitEntryCount() > 0)) {
			FFSDebug.log (methodName + " Limit Check for Debit.", 6);
			debitEnt = getACHLimitEntitlement(dbh, achBatch, true);
			result = doLimitCheckACHBatchAdd (dbh, achBatch, extra, debitEnt, FFSUtil.setScale(debitAmount, 2), primaryUserId, submitterId, smartDate, exceededLimits);
			if (result != 0) {
				if (result == 11) {
					needApproval = true;
					needReqApproval = true;
				} else if (result == 10) {
					needApproval = true;
				} else {
					// error occurred, revert the credit limit check and return 
					// the error code
					if (!FFSUtil.isZero(creditAmount)) {
						// Gives back the credit amount charged above, so a failing debit check
						// does not leave the credit side charged; a zero credit sum was charged as
						// zero, so it is skipped.
						FFSDebug.log(methodName + " failed to do limit check for debit.", 6);
						checkLimitsACHBatchDelete (dbh, achBatch, primaryUserId, submitterId, FFSUtil.setScale(creditAmount, 2), smartDate, creditEnt);
					}
					PerfLoggerUtil.doPerformanceLogging(methodName, start, true);
					PerfLog.stopLog(methodName, start, uniqueIndex, true, false);
					return result;
				}
			}
		}

		// When either side requires approval, a negative sum is set to zero on the batch itself
		// and the local amount is recomputed. If both then equal zero, approval is forced as
		// required; for example, a credit sum of -500 cents and a debit sum of 0 both become zero
		// and set needReqApproval.
		if (isReqApprForCredit || isReqApprForDebit) {
			// If credit amount or debit amount is negative, just set it as zero
			if (FFSUtil.isNegative(creditAmount)) {
				achBatch.setNonOffBatchCreditSum(0L);
				creditAmount = BigDecimal.valueOf(achBatch.getNonOffBatchCreditSum());
				creditAmount = creditAmount.movePointLeft(2);
			}
			if (FFSUtil.isNegative(debitAmount)) {
				achBatch.setNonOffBatchDebitSum(0L);
				debitAmount = BigDecimal.valueOf(achBatch.getNonOffBatchDebitSum());
				debitAmount = debitAmount.movePointLeft(2);
			}
	
			if (FFSUtil.isZero(creditAmount) && FFSUtil.isZero(debitAmount)) {
				needApproval = true;
				needReqApproval = true;
			}
		}
		

		// If Approval needed, do approval.
		if (needApproval) {
			FFSDebug.log (methodName + " Approval needed.", 6);
			// remove the records from the ACHBatch while the approval is processed
			ACHRecordInfo[] saveRecords = achBatch.getRecords();
			ArrayList records = new ArrayList();
			achBatch.setRecords((ACHRecordInfo[])records.toArray(new ACHRecordInfo[0]));
			// The approval item records what is being approved: "Deletion" for a virtual cancel,
			// "Skip" for a virtual skip, otherwise "Processing".
			if (achBatch.isCancelVirtual())
			{
				achBatch.setResultOfApproval("Deletion");
			}
			else if (achBatch.isSkipVirtual())
			{
				achBatch.setResultOfApproval("Skip");
			}
			else
			{
				achBatch.setResultOfApproval("Processing");
			}
			
			// A required approval calls doRequiresApproval, which gets no limits; otherwise
			// doApproval receives the limits exceeded on both sides.
			if (needReqApproval) {
				// approval is required regardless of limits
				result = customLimitCheckApprovalProcessorImpl.doRequiresApproval(submitterId, achBatch, extra);
			} else {
				// create an approval item for the exceeded limits
				result = customLimitCheckApprovalProcessorImpl.doApproval (submitterId, achBatch, exceededLimits, extra);
			}
			// put the batch records back
			achBatch.setRecords(saveRecords);
			
			// 1 from the approval call is treated as success: status 0 "Success", and 1 is
			// returned to the caller.
			if (result == 1) {
				achBatch.setStatusCode(0);
				achBatch.setStatusMsg("Success");
				PerfLoggerUtil.doPerformanceLogging(methodName, start, true);
				PerfLog.stopLog(methodName, start, uniqueIndex, true, false);
				return 1;
			} else {
				// error occurred, revert previous operation and store status code

				FFSDebug.log (methodName + "failed to do approval.", 6);
				// revert credit and debit limit checks
				int creditResult = 6;
				int debitResult = 6;
				if (!FFSUtil.isZero(creditAmount)) {
					creditResult = checkLimitsACHBatchDelete(dbh, achBatch, primaryUserId, submitterId, FFSUtil.setScale(creditAmount, 2), smartDate, creditEnt);
				} 
				if (!FFSUtil.isZero(debitAmount)) {
					debitResult = checkLimitsACHBatchDelete(dbh, achBatch, primaryUserId, submitterId, FFSUtil.setScale(debitAmount, 2), smartDate, debitEnt);
				} 

				if (creditResult == 6 && debitResult == 6) {
					PerfLoggerUtil.doPerformanceLogging(methodName, start, true);
					PerfLog.stopLog(methodName, start, uniqueIndex, true, false);
					return 3;
				} else {
					achBatch.setStatusCode(17505);
					achBatch.setStatusMsg("Limit Revert Failed");

					PerfLoggerUtil.doPerformanceLogging(methodName, start, true);
					PerfLog.stopLog(methodName, start, uniqueIndex, true, false);
					return 5;
				}
			}
		} 
			// No approval was needed, so result holds 0 from the last side checked, or its initial
			// 0 if neither side was checked.
			PerfLoggerUtil.doPerformanceLogging(methodName, start, true);
			PerfLog.stopLog(methodName, start, uniqueIndex, true, false);
		return result;
	}
	//  returns: 10 if limits were exceeded and approval is allowed, 9 if approval is not allowed,
	//           11 if approval is required, 0 if no approval is needed; other values are errors
	private static int doLimitCheckACHBatchAdd(FFSConnectionHolder dbh, ACHBatchInfo achBatch, HashMap extra, MultiEntitlement achEnt,
			BigDecimal amountUSD, String primaryUserId, String submitterId, Date smartDate, Limits exceededLimits)
	throws FFSException {
		// Set only by the requires-approval check near the end, once no limit was exceeded.
		boolean isApprovalReq = false;
		// check all the limits and collect the exceeded ones
		int result = checkLimitsACHBatchAdd (dbh, achBatch, primaryUserId, submitterId, amountUSD, exceededLimits, smartDate, achEnt);
		if (result != 7)
			return result;
		
      	CustomLimitCheckApprovalProcessor customLimitCheckApprovalProcessorImpl =
          	OSGIUtil.getBean(CustomLimitCheckApprovalProcessor.class);
		
		// Because this list is shared across sides, the debit call also sees limits the credit
		// call exceeded and returns 10 or 9 for them, even when the debit amount exceeded nothing.
		if (exceededLimits != null && !exceededLimits.isEmpty()) {
			// one or more limits were exceeded in this request
			Hashtable extInfo = achBatch.getExtInfo ();
			if (extInfo == null)
			{
				extInfo = new Hashtable ();
			}

			Limits notAllowedApprovalLimits = new Limits ();
			// Collects every exceeded limit whose isAllowedApproval is false; one such limit is
			// enough to refuse the batch.
			Iterator iter = exceededLimits.iterator ();
			Limit limit = null;
			while (iter.hasNext ())
			{
				limit = (Limit)iter.next ();
				if (limit.isAllowedApproval () == false)
					notAllowedApprovalLimits.add (limit);					
			}

			// If even one exceeded limit disallows approval, the whole batch is refused with 9,
			// and the offending limits are put in extInfo under NOT_ALLOWED_APPROVAL_LIMITS. The
			// amount just applied (none for a virtual cancel or skip) is given back first.
			if (notAllowedApprovalLimits.size () > 0)
			{
				if (!achBatch.isCancelVirtual() && !achBatch.isSkipVirtual()
						&& checkLimitsACHBatchDelete (dbh, achBatch, primaryUserId, submitterId, amountUSD, smartDate, achEnt) != 6)
					return 5;
				// one or more of the limits exceeded will not allow transactions
				// to exceed the authorized limit
				extInfo.put ("NOT_ALLOWED_APPROVAL_LIMITS", notAllowedApprovalLimits);
				achBatch.setExtInfo (extInfo);
				achBatch.setStatusCode(17521);
				achBatch.setStatusMsg("Approval is not allowed");
				
				return 9;
			}
			// limit has been exceeded and approval is allowed
			return 10;
		}
		
		// limits have not been exceeded, check whether approval is required
		try {
			// Without a channel the submitter's own group member is checked; with a channel the
			// channel's group id is checked instead.
			if (achBatch.getChannelId() == null) {
				isApprovalReq = customLimitCheckApprovalProcessorImpl.checkRequiresApproval (customLimitCheckApprovalProcessorImpl.getEntitlementGroupMember(submitterId, null), achEnt.getOperations());
			} else {
				isApprovalReq = customLimitCheckApprovalProcessorImpl.checkRequiresApproval (achBatch.getChannelGroupId(), achEnt.getOperations());
			}
		} catch (Exception e) {
			// The amount just applied (none for a virtual cancel or skip) is given back first.
			if (!achBatch.isCancelVirtual() && !achBatch.isSkipVirtual()
					&& checkLimitsACHBatchDelete (dbh, achBatch, primaryUserId, submitterId, amountUSD, smartDate, achEnt) != 6)
				return 5;
			achBatch.setStatusCode(17522);
			achBatch.setStatusMsg("Approval Failed");
			return 3;
		}
		// 11 is reached only when no limit was exceeded, so exceeding a limit takes precedence
		// over requires-approval.
		if (isApprovalReq) {
			return 11;
		}

		// If no doApproval needed
		return 0;
	}

	/**
	 * Runs the shared delete path with removeApproval false, so a pending approval is not
	 * cancelled and no requires-approval item is raised. The perf entry is stopped before
	 * delegating, so its time covers only this wrapper.
	 */
	public static int processACHBatchReject (FFSConnectionHolder dbh, ACHBatchInfo achBatch, HashMap extra) 
		throws FFSException
	{
		String mName = "ACHLimitCheckApprovalProcessor.processACHBatchReject: ";
	       // Performance logging Code
	       long start = System.currentTimeMillis();
	       PerfLogContext perfLogContext = ThreadContext.getPerfLogContext();
	       int uniqueIndex = 1;
	       uniqueIndex = PerfLoggerUtil.populatePerfLogContext(mName, perfLogContext, uniqueIndex, null, null);
	       PerfLog.startLog(mName, start, uniqueIndex, false);

		FFSDebug.log (mName + ":Starts  ....", 6);
		
		PerfLoggerUtil.doPerformanceLogging(mName, start, true);
		PerfLog.stopLog(mName, start, uniqueIndex, true, false);
		return processACHBatchDelete(dbh, achBatch, false, extra);
	}

	/**
	 * Runs the shared delete path with removeApproval true: amounts are given back, a pending or
	 * rejected approval is cancelled, and the deletion itself may need approval.
	 */
	public static int processACHBatchDelete (FFSConnectionHolder dbh, ACHBatchInfo achBatch, HashMap extra) 
		throws FFSException
	{
		String mName = "ACHLimitCheckApprovalProcessor.processACHBatchDelete: ";
	       // Performance logging Code
	       long start = System.currentTimeMillis();
	       PerfLogContext perfLogContext = ThreadContext.getPerfLogContext();
	       int uniqueIndex = 1;
	       uniqueIndex = PerfLoggerUtil.populatePerfLogContext(mName, perfLogContext, uniqueIndex, null, null);
	       PerfLog.startLog(mName, start, uniqueIndex, false);

		FFSDebug.log (mName + ":Starts  ....", 6);
		
		PerfLoggerUtil.doPerformanceLogging(mName, start, true);
		PerfLog.stopLog(mName, start, uniqueIndex, true, false);
		return processACHBatchDelete(dbh, achBatch, true, extra);
	}

	/**
	 * Gives back the credit amount, then the debit amount. When removeApproval is set, it decides
	 * whether the canceller needs approval for the deletion and cancels an open approval. It
	 * returns 6 on success, 3 or 5 on failure, or the result of doRequiresApproval when a new
	 * approval item is created.
	 */
	private static int processACHBatchDelete(FFSConnectionHolder dbh, ACHBatchInfo achBatch, boolean removeApproval, HashMap extra) 
		throws FFSException
	{
		final String mName = "ACHLimitCheckApprovalProcessor.processACHBatchDelete: ";
		FFSDebug.log (mName + ":Starts  ....", 6);
		
		MultiEntitlement creditEnt = null;
		MultiEntitlement debitEnt = null;
		MultiEntitlement achEnt = null;
		
		// True for an already rejected batch whose extra carries ResultOfApproval "Deletion"; then
		// no amount is given back below. String.valueOf turns a missing entry into "null", so only
		// the exact value matches.
		boolean deleteOfReject = ("APPROVAL_REJECTED".equals (achBatch.getBatchStatus()) &&
		    extra != null && String.valueOf(extra.get("ResultOfApproval")).equals("Deletion"));

		double creditAmount = 0;
		double debitAmount = 0;
		int result = 6;

		// Get customer id and submitter id
		String primaryUserId = achBatch.getCustomerId ();
		// The give-back is done for the last modifier, falling back to the submitter when that is
		// null or empty. canceller is taken before that fallback, so it is null when both
		// canceller and last modifier are null.
		String submitterId = achBatch.getLastModifier ();
		String canceller = (achBatch.getCanceller() != null) ? achBatch.getCanceller() : submitterId;
		boolean bNewApprovalRequired = false;
		
		if (submitterId == null || submitterId.length() == 0)
		{
			submitterId = achBatch.getSubmittedBy ();
		}
		
		Date smartDate = null;

      	CustomLimitCheckApprovalProcessor customLimitCheckApprovalProcessorImpl =
          	OSGIUtil.getBean(CustomLimitCheckApprovalProcessor.class);
		
		// For ACH Templates or recurring ACH templates, always use current date as the smart date to check limits
		if ("ACH_MULTIBATCH_TEMPLATE".equals (achBatch.getBatchCategory ()) ||
		    "ACH_BATCH_TEMPLATE".equals (achBatch.getBatchCategory ()))
		{
			// Chosen the same way as on add, so the give-back uses a date picked by the same rule
			// as the charge.
			smartDate = new Date ();
		}
		else
		{
			smartDate = customLimitCheckApprovalProcessorImpl.getSmartDate (achBatch.getFiId (), achBatch.getDueDate());
		}
		
		boolean isReqApprForCredit = false;
		boolean isReqApprForDebit = false;
		// Both sides are checked, as on add: for the submitter when there is no channel, for the
		// channel group when there is one.
		try {
			if (achBatch.getChannelId() == null) {
				isReqApprForCredit = customLimitCheckApprovalProcessorImpl.checkRequiresApproval (customLimitCheckApprovalProcessorImpl.getEntitlementGroupMember(submitterId, null), getACHLimitEntitlement (dbh, achBatch, false).getOperations());
				isReqApprForDebit = customLimitCheckApprovalProcessorImpl.checkRequiresApproval (customLimitCheckApprovalProcessorImpl.getEntitlementGroupMember(submitterId, null), getACHLimitEntitlement (dbh, achBatch, true).getOperations());
			} else {
				isReqApprForCredit = customLimitCheckApprovalProcessorImpl.checkRequiresApproval (achBatch.getChannelGroupId(), getACHLimitEntitlement (dbh, achBatch, false).getOperations());
				isReqApprForDebit = customLimitCheckApprovalProcessorImpl.checkRequiresApproval (achBatch.getChannelGroupId(), getACHLimitEntitlement (dbh, achBatch, true).getOperations());
			}
		} catch (Exception e) {
			// An FFSException with code 27011 ends the delete as a success (status 0, return 6)
			// without giving back any amount; any other exception returns 3 with no status set.
			boolean isOKtoContinue = false;
			if (e instanceof FFSException && ((FFSException)e).getErrCode() == 27011) {
				isOKtoContinue = true;
			}
			if (!isOKtoContinue) {
				return (3);
			}
			FFSDebug.log (mName + " done.", 6);
			achBatch.setStatusCode(0);
			achBatch.setStatusMsg("Success");
			return (result);
		}
		
		// Cents as a double: 12345 / 100.0 = 123.45. The BigDecimal built from it below is rounded
		// to two places with HALF_DOWN, which brings the double's inexact binary value back to
		// 123.45.
		creditAmount = (achBatch.getNonOffBatchCreditSum()/100.0);
		if (creditAmount != 0 || (isReqApprForCredit && achBatch.getNonOffBatchCreditEntryCount() > 0)) {
			creditEnt = getACHLimitEntitlement(dbh, achBatch, false);
			// Ends as the debit entitlement when the debit side is handled, else the credit one,
			// else null; the canceller's requires-approval check below uses it.
			achEnt = creditEnt;
			if(!deleteOfReject) {
				// The nested overload returns 6 or 5; anything other than 6 stops the delete
				// before the debit side is touched.
				result = processACHBatchDelete (dbh, achBatch, removeApproval, extra, creditEnt, (new BigDecimal(creditAmount)).setScale (2, BigDecimal.ROUND_HALF_DOWN), primaryUserId, submitterId, smartDate);
				if (result != 6) {
					FFSDebug.log (mName + " failed to delete limit for credit.", 6);
					return result;
				}
			}
		}

		debitAmount = (achBatch.getNonOffBatchDebitSum()/100.0);
		if (debitAmount != 0 || (isReqApprForDebit && achBatch.getNonOffBatchDebitEntryCount() > 0)) {
			debitEnt = getACHLimitEntitlement(dbh, achBatch, true);
			achEnt = debitEnt;
			if(!deleteOfReject) {
				result = processACHBatchDelete (dbh, achBatch, removeApproval, extra, debitEnt, (new BigDecimal(debitAmount)).setScale (2, BigDecimal.ROUND_HALF_DOWN), primaryUserId, submitterId, smartDate);
				if (result != 6) {
					// The debit give-back failed, so the credit amount given back above is charged
					// again, ignoring failures, and 5 is returned.
					if (creditAmount != 0) {
						// revert credit limit
						try {
							LimitCheckUtil.checkLimitsAdd(dbh, achBatch, primaryUserId, submitterId, creditEnt, (new BigDecimal(creditAmount)).setScale (2, BigDecimal.ROUND_HALF_DOWN), smartDate);
						} catch (Exception e) {
							// Do nothing here. Revert method is already a double check of its forward method.
						}
					}
					FFSDebug.log (mName + " failed to delete limit for debit.", 6);
					return 5;
				}
			}
		}
		
 		try {
			// Only the public delete reaches this part; reject passes false.
			if (removeApproval) {
				if (achBatch.isRequiresApproval()) {
					
					boolean requiresApproval = false;
					if (achEnt != null) {
						if (achBatch.getChannelId() == null) {
							requiresApproval = customLimitCheckApprovalProcessorImpl.checkRequiresApproval (customLimitCheckApprovalProcessorImpl.getEntitlementGroupMember(canceller, null), achEnt.getOperations());
						} else {
							requiresApproval = customLimitCheckApprovalProcessorImpl.checkRequiresApproval (achBatch.getChannelGroupId(), achEnt.getOperations());
						}
					}
					// A new approval is needed when the canceller requires approval for the
					// entitlement's operations, or when either side requires approval and both
					// sums are zero.
					if ((achEnt != null && requiresApproval) || ((isReqApprForCredit || isReqApprForDebit) && creditAmount == 0 && debitAmount == 0)) {
						if (achBatch.getRecords() != null) {
							// The batch's payee details go to canCreateRequiresApprovalItem in a
							// fresh map under "ACHPayeeInfos".
							ACHPayeeInfo[] payeeInfos = ACHPayee.getACHPayeeInfoInBatch(dbh, achBatch);
			
							HashMap extraInfo = new HashMap ();
							extraInfo.put ("ACHPayeeInfos", payeeInfos);
							if (!customLimitCheckApprovalProcessorImpl.canCreateRequiresApprovalItem (canceller, achBatch, extraInfo)) {
								// The delete is refused, so the limits deleted above are added again.
								if (!deleteOfReject && !"SKIPPEDON".equals(achBatch.getBatchStatus())) {
									// Mirrors the give-back: a delete of a rejected batch gave
									// nothing back and a SKIPPEDON batch gave back zero, so
									// neither is charged again before 3 is returned.
									if (creditEnt != null)
										LimitCheckUtil.checkLimitsAdd(dbh, achBatch, primaryUserId, submitterId, creditEnt, (new BigDecimal(creditAmount)).setScale (2, BigDecimal.ROUND_HALF_DOWN), smartDate);
									if (debitEnt != null)
										LimitCheckUtil.checkLimitsAdd(dbh, achBatch, primaryUserId, submitterId, debitEnt, (new BigDecimal(debitAmount)).setScale (2, BigDecimal.ROUND_HALF_DOWN), smartDate);
								}
								return 3;
							}
			
							bNewApprovalRequired = true;
						}
					}
				}
				// A pending or rejected approval is cancelled for the submitter, after any new
				// requirement was confirmed above.
				if ("APPROVAL_PENDING".compareTo(achBatch.getBatchStatus()) == 0 
				    || "APPROVAL_REJECTED".compareTo(achBatch.getBatchStatus()) == 0) {
					customLimitCheckApprovalProcessorImpl.cancelApproval(submitterId, achBatch.getLogId(), extra);
				}
			}
			// When a new approval is needed, the approval item is marked "Skip" or "Deletion" from
			// isSkip, and its result is returned instead of 6; amounts already given back stay
			// given back.
			if (bNewApprovalRequired) {
				achBatch.setResultOfApproval(achBatch.isSkip() ? "Skip" : "Deletion");
				if (achBatch.getRecords() != null) {
					ACHPayeeInfo[] payeeInfos = ACHPayee.getACHPayeeInfoInBatch(dbh, achBatch);
					HashMap extraInfo = new HashMap ();
					extraInfo.put ("ACHPayeeInfos", payeeInfos);
					return customLimitCheckApprovalProcessorImpl.doRequiresApproval (canceller, achBatch, extraInfo);
				}
			}
		} catch (Exception ex) {
			FFSDebug.log (mName + " Error:" + FFSDebug.stackTrace(ex), 0);
			achBatch.setStatusCode(17505);
			achBatch.setStatusMsg("Limit Revert Failed");
			return 5;
		}
		
		FFSDebug.log (mName + " done.", 6);
		achBatch.setStatusCode(0);
		achBatch.setStatusMsg("Success");
		return result;
	}
	
	/**
	 * Maps the give-back result: 5 sets status 17505 again and is returned; anything else becomes
	 * 6.
	 */
	private static int processACHBatchDelete(FFSConnectionHolder dbh, ACHBatchInfo achBatch, boolean removeApproval
		,HashMap extra, MultiEntitlement achEnt, BigDecimal amountUSD, String primaryUserId, String submitterId, Date smartDate)
		throws FFSException {

		int status = checkLimitsACHBatchDelete(dbh, achBatch, primaryUserId, submitterId, amountUSD, smartDate, achEnt);
		
		if (status == 5) {
			achBatch.setStatusCode(17505);
			achBatch.setStatusMsg("Limit Revert Failed");
			return status;
		} else {
			return 6; // do not need to revert
		}
	}
	
	/**
	 * Charges the amount against every limit in achEnt and appends the limits it exceeds to
	 * limitsExceeded. It returns 7 when the charge went through, 4 when it failed and was undone,
	 * and 5 when undoing it also failed.
	 */
	private static int checkLimitsACHBatchAdd(FFSConnectionHolder dbh, ACHBatchInfo achBatch, String primaryUserId,
	String submitterId, BigDecimal amountUSD, Limits limitsExceeded, Date smartDate, MultiEntitlement achEnt) 
	{
		final String mName = "ACHLimitCheckApprovalProcessor.checkLimitsACHBatchAdd";
		FFSDebug.log(mName + ":Starts  ....", 6);

		// Virtual Re-Presentment 
		if(achBatch.isCancelVirtual()) {
			// A virtual cancel or skip charges zero, so limits are checked without moving any
			// amount, and the approval result records why.
			achBatch.setResultOfApproval("Deletion");
			amountUSD = BigDecimal.ZERO;
		}else if(achBatch.isSkipVirtual()){
			achBatch.setResultOfApproval("Skip");
			amountUSD = BigDecimal.ZERO;
		}

		try {
				Limits limitsExceededCompany = LimitCheckUtil.checkLimitsAdd(
												dbh, achBatch, primaryUserId,
												submitterId, achEnt, amountUSD, smartDate);
				
				if (limitsExceededCompany != null)
					limitsExceeded.addAll (limitsExceededCompany);
				
		} catch (Exception ex) {
			FFSDebug.log(mName + " Error:" + FFSDebug.stackTrace(ex),
					0);
			try {
				// The failed charge is given back with the same arguments before reporting 4, so
				// the limits are not left part-charged.
				LimitCheckUtil.checkLimitsDelete(dbh, achBatch, primaryUserId,
						submitterId, achEnt, amountUSD, smartDate);
				
				achBatch.setStatusCode(17510);
				achBatch.setStatusMsg("Limit Check Failed" + ex.getMessage());
				return 4;
			} catch (Exception e) {
				FFSDebug.log(mName + " Error:" + FFSDebug.stackTrace(e),
						0);
				
				achBatch.setStatusCode(17505);
				achBatch.setStatusMsg("Limit Revert Failed" + e.getMessage());
				return  5;
			}
		}

		achBatch.setStatusCode(0);
		achBatch.setStatusMsg("Success");

		return 7;
	}

	/**
	 * Returns the limit names checked for one side: index 0 is the SEC-based name for the
	 * operation, and the rest are parent names from the map. For a debit PPD payment batch the sec
	 * becomes "PPD + Addenda" and the array holds that limit's name followed by the overall and
	 * ACHBatch debit names; a tax batch gets its CCD + TXP name and the overall name only.
	 */
	private static String[] getACHLimitNames(ACHBatchInfo batchInfo, boolean isDebit)
	{
		String sec = batchInfo.getClassCode ();
		boolean hasAddenda = false;
		try {
			// A failure to read the addenda flag counts as no addenda.
			hasAddenda = batchInfo.hasAddenda();
		} catch (Exception e) {}
		String batchCategory = batchInfo.getBatchCategory();
		String operationName = "ACH Payment Entry";
		boolean isTemplate = false;

		// Templates use the template operation name and template parents; memo TEMPLATETYPE "DED"
		// or "TXP" reclassifies the template as child support or tax.
		if ("ACH_MULTIBATCH_TEMPLATE".equals (batchCategory) ||
		    "ACH_BATCH_TEMPLATE".equals (batchCategory))
		{
			operationName = "ACH Template Entry";
			isTemplate = true;
			// an ACH batch template can have both DED and TXP
			// Get batch category from memo
			if((batchInfo.getMemo() != null) && (batchInfo.getMemo().get("TEMPLATETYPE") != null)){
				if("DED".equalsIgnoreCase((String)batchInfo.getMemo().get("TEMPLATETYPE"))) {
					batchCategory = "ACH_BATCH_CHILD_SUPPORT";
				}
				if("TXP".equalsIgnoreCase((String)batchInfo.getMemo().get("TEMPLATETYPE"))) {
					batchCategory = "ACH_BATCH_TAX";
				}
			}
		}


		FFSDebug.log ("SEC: " + sec, 6);
		// if there is an addenda, or for these SEC codes, append the addenda suffix to the SEC code
		if (hasAddenda || sec.compareTo("CTX") == 0 || 
			sec.compareTo("CCD") == 0 || sec.compareTo("CIE") == 0 ||
			sec.compareTo("PPD") == 0 || sec.compareTo("WEB") == 0 ||
			sec.compareTo("IAT") == 0 )
		{
			// Any batch with addenda, or one of these SEC codes, is looked up under its addenda
			// variant; tax and child-support batches then overwrite sec entirely below.
			sec = sec + " + Addenda";
			FFSDebug.log ("New SEC: " + sec, 6);
		}

		ArrayList limitParents = null;
		// Fills the shared map before any of the three getters read it.
		initLimitParentMap();
		if (batchCategory.equals("ACH_BATCH_TAX") || batchCategory.equals ("ACH_BATCH_TAXREVERSAL"))
		{
			// If TXP, tax entitlement and corporate addenda based entitlement
			sec = "CCD + TXP";

			limitParents = getTaxLimitParents (isDebit, isTemplate);
		}
		else if (batchCategory.equals ("ACH_BATCH_CHILD_SUPPORT"))
		{
			sec = "CCD + DED";
			limitParents = getChildSupportLimitParents (isDebit, isTemplate);
		}
		else
		{
			limitParents = getSecLimitParents (isDebit, isTemplate);
		}

      	EntitlementsAdminService entitlementsAdminService =
         	OSGIUtil.getBean(EntitlementsAdminService.class);
		final String limitName = entitlementsAdminService.getACHLimitName (sec, operationName, isDebit);
		// Index 0 holds the SEC-based name; a null parent list leaves an array of one name.
		int len = 1; // accounts for the assigned SEC limit name
		
		if (limitParents != null)
		{
			len += limitParents.size ();
		}
		
		String[] limitNames = new String[len];
		
		limitNames[0] = limitName;
		FFSDebug.log ("ACH Limit Name: " + limitNames[0], 6);
		
		for (int i = 1; i < len; i++)
		{
			// Parents follow the SEC name in the order the map stores them, overall first.
			limitNames[i] = (String)limitParents.get (i - 1);
			FFSDebug.log ("ACH Limit Name: " + limitNames[i], 6);
		}

		return (limitNames);
	}

	/**
	 * Picks the tax parent list for the side, using the template key when isTemplate; these
	 * getters read the map unsynchronized and rely on initLimitParentMap having run first.
	 */
	private static ArrayList getTaxLimitParents (boolean isDebit, boolean isTemplate)
	{
		if (isTemplate)
		{
			if (isDebit) return ((ArrayList) _limitParentMap.get (DEBIT_TAX_PARENT + TEMPLATE));
			else return ((ArrayList) _limitParentMap.get (CREDIT_TAX_PARENT + TEMPLATE));
		}
		else
		{
			if (isDebit) return ((ArrayList) _limitParentMap.get (DEBIT_TAX_PARENT));
			else return ((ArrayList) _limitParentMap.get (CREDIT_TAX_PARENT));
		}
	}

	/**
	 * Same selection as for tax; the stored list is the same instance as the tax list for that
	 * side and template flag.
	 */
	private static ArrayList getChildSupportLimitParents (boolean isDebit, boolean isTemplate)
	{
		if (isTemplate)
		{
			if (isDebit) return ((ArrayList) _limitParentMap.get (DEBIT_CHILD_SUPPORT_PARENT + TEMPLATE));
			else return ((ArrayList) _limitParentMap.get (CREDIT_CHILD_SUPPORT_PARENT + TEMPLATE));
		}
		else
		{
			if (isDebit) return ((ArrayList) _limitParentMap.get (DEBIT_CHILD_SUPPORT_PARENT));
			else return ((ArrayList) _limitParentMap.get (CREDIT_CHILD_SUPPORT_PARENT));
		}
	}

	/**
	 * Non-tax, non-child-support batches get two parents: the overall limit and the ACHBatch
	 * limit.
	 */
	private static ArrayList getSecLimitParents (boolean isDebit, boolean isTemplate)
	{
		if (isTemplate)
		{
			if (isDebit) return ((ArrayList) _limitParentMap.get (DEBIT_SEC_PARENT + TEMPLATE));
			else return ((ArrayList) _limitParentMap.get (CREDIT_SEC_PARENT + TEMPLATE));
		}
		else
		{
			if (isDebit) return ((ArrayList) _limitParentMap.get (DEBIT_SEC_PARENT));
			else return ((ArrayList) _limitParentMap.get (CREDIT_SEC_PARENT));
		}
	}
	
	/**
	 * Builds a new entitlement on each call, with the limit names as operations and one ACHCompany
	 * object carrying the batch's company ACH id; add and delete rebuild it from the same batch,
	 * so both touch the same limits.
	 */
	private static MultiEntitlement getACHLimitEntitlement(FFSConnectionHolder dbh, ACHBatchInfo batchInfo, boolean isDebit) throws FFSException {
		final String mName = "ACHLimitCheckApprovalProcessor.getACHLimitEntitlement: ";
		FFSDebug.log (mName + "starts. is debit: " + isDebit, 6);
		String[] achLimitNames = getACHLimitNames (batchInfo, isDebit);
		MultiEntitlement multiEntitlement = new MultiEntitlement ();
		multiEntitlement.setOperations (achLimitNames);
        String[] objectTypes = null;
        ArrayList objectTypesArray = new ArrayList();
        objectTypesArray.add("ACHCompany");
        String[] objectIds = null;
        ArrayList objectIdsArray = new ArrayList();
        objectIdsArray.add(batchInfo.getCompAchId());
        objectTypes = (String[])objectTypesArray.toArray (new String[0]);
        objectIds = (String[])objectIdsArray.toArray (new String[0]);
        multiEntitlement.setObjects(objectTypes, objectIds);
		FFSDebug.log (mName + " done", 6);
		return multiEntitlement;
	}
	
	/**
	 * Gives back the amount on every limit in achEnt, as zero for a SKIPPEDON batch. On failure it
	 * charges the amount again to restore the previous state; either way it sets status 17505 and
	 * returns 5, and it returns 6 on success.
	 */
	private static int checkLimitsACHBatchDelete(FFSConnectionHolder dbh, ACHBatchInfo achBatch, String primaryUserId
	,String submitterId, BigDecimal amountUSD, Date smartDate, MultiEntitlement achEnt) 
	{
		final String mName = "ACHLimitCheckApprovalProcessor.checkLimitsACHBatchDelete";
		FFSDebug.log(mName + ":Starts  ....", 6);

		//If Skipped batch, amount is 0
		if("SKIPPEDON".equals(achBatch.getBatchStatus())) amountUSD = BigDecimal.ZERO;

		try {
			LimitCheckUtil.checkLimitsDelete(dbh, achBatch, primaryUserId,
							submitterId, achEnt, amountUSD, smartDate);
		} catch (Exception ex) {
			//revert
			 try {
				LimitCheckUtil.checkLimitsAdd(dbh, achBatch, primaryUserId,
						submitterId, achEnt, amountUSD, smartDate);
				
			} catch (Exception exc) {
				
				achBatch.setStatusCode(17505);
				achBatch.setStatusMsg("Limit Revert Failed");
				return 5;
			}
			
			achBatch.setStatusCode(17505);
			achBatch.setStatusMsg("Limit Revert Failed");

			return 5;
		}

		return 6;

	}
	
	/**
	 * Resolves the customer's entitlement group and checks the batch against it with no group
	 * member; -1 for an unknown customer returns false without running the check.
	 */
	public static boolean checkEntitlementACHBatch (ACHBatchInfo batchInfo, HashMap extra) throws FFSException {
      	CustomLimitCheckApprovalProcessor customLimitCheckApprovalProcessorImpl =
          	OSGIUtil.getBean(CustomLimitCheckApprovalProcessor.class);
		final String methodName = "ACHLimitCheckApprovalProcessor.checkEntitlementACHBatch";
	    // Performance logging Code
	    long start = System.currentTimeMillis();
	    PerfLogContext perfLogContext = ThreadContext.getPerfLogContext();
	    int uniqueIndex = 1;
	    uniqueIndex = PerfLoggerUtil.populatePerfLogContext(methodName, perfLogContext, uniqueIndex, null, null);
	    PerfLog.startLog(methodName, start, uniqueIndex, false);

		String customerId = batchInfo.getCustomerId();
		int entGroupId = customLimitCheckApprovalProcessorImpl.getCustomerEntGroupId (customerId);
		if (entGroupId == -1)
		{
			FFSDebug.log(methodName + ": Cannot find entitlement group id for this customer. Id: " + customerId, 0);
			return false;
		}
		PerfLoggerUtil.doPerformanceLogging(methodName, start, true);
		PerfLog.stopLog(methodName, start, uniqueIndex, true, false);

		return commonCheckEntitlementACHBatch (batchInfo, entGroupId, null, extra);
	}
	
	/**
	 * Returns true when the group or member is entitled to the named operation on the ACH company.
	 * Operations are the name plus "(Credit)" and "(Debit)" variants for the sides present: a name
	 * X with credits only checks X and "X (Credit)". Parent entitlements are added from the cache
	 * first.
	 */
	private static boolean checkEntitlementAndParents (int entGroupId, EntitlementGroupMember entGroupMember, 
		String achEntitlementName, String compACHId, String offsetAccountId, boolean hasCredits, boolean hasDebits) throws Exception
	{
		final String methodName = "ACHLimitCheckApprovalProcessor.checkEntitlementAndParents";
		FFSDebug.log(methodName + ": start. ACHEntitlement name= " + achEntitlementName, 6);
		MultiEntitlement multiEntitlement = new MultiEntitlement ();
		ArrayList operations = new ArrayList ();
		operations.add (achEntitlementName);

		if (hasCredits)
			operations.add (achEntitlementName + " (Credit)");
		if (hasDebits)
			operations.add (achEntitlementName + " (Debit)");

		multiEntitlement.setOperations ((String[])operations.toArray (new String[0]));
        String[] objectTypes = null;
        ArrayList objectTypesArray = new ArrayList();
        objectTypesArray.add("ACHCompany");
        String[] objectIds = null;
        ArrayList objectIdsArray = new ArrayList();
        objectIdsArray.add(compACHId);
        objectTypes = (String[])objectTypesArray.toArray (new String[0]);
        objectIds = (String[])objectIdsArray.toArray (new String[0]);
        multiEntitlement.setObjects(objectTypes, objectIds);
        
      	ParentEntitlementsCache cache =
          	OSGIUtil.getBean(ParentEntitlementsCache.class);
        cache.appendParentEntitlements(multiEntitlement);
          
      	EntitlementsService entitlementsService =
         	OSGIUtil.getBean(EntitlementsService.class);
      	// A given member is checked directly; otherwise the group id is used.
      	Entitlement ent = (entGroupMember == null) ?
          	entitlementsService.checkEntitlement (entGroupId, multiEntitlement) :
          	entitlementsService.checkEntitlement (entGroupMember, multiEntitlement);

		// A non-null result is the entitlement that failed, so the caller treats it as not
		// entitled.
		if (ent != null)
		{
			FFSDebug.log(methodName + ": The user is not entitled to achbatch with this operation. Operation: " + achEntitlementName, 6);		    	
			return false;
		}
		FFSDebug.log(methodName + " done. ", 6);
		return true;
	}

	/**
	 * Lazily fills the shared static map on first use, under the class lock, so no caller sees it
	 * part-filled; a later call returns at once.
	 */
	private static synchronized void initLimitParentMap()
	{
		if (_limitParentMap != null)
			return; //map has already been initialized

		// Assigned before it is filled; this is safe for other callers of this method because they
		// wait on the class lock and then see the map as non-null.
		_limitParentMap = new Hashtable ();
		boolean isDebit = false;
		
		initLimitParentMap (CREDIT_TAX_PARENT, CREDIT_CHILD_SUPPORT_PARENT, 
			CREDIT_SEC_PARENT, isDebit);
		
		isDebit = true;
		initLimitParentMap (DEBIT_TAX_PARENT, DEBIT_CHILD_SUPPORT_PARENT, 
			DEBIT_SEC_PARENT, isDebit);
	}
	
	/**
	 * Fills one side's six entries. The tax and child-support keys map to the overall limit only,
	 * and the SEC key maps to the overall and ACHBatch limits. Names come from getACHLimitName
	 * with "ACH Payment Entry", and the template keys repeat this with "ACH Template Entry".
	 */
	private static void initLimitParentMap (String taxParentKey, 
		String childSupportParentKey, String secParentKey, boolean isDebit)
	{
		String operationName = "ACH Payment Entry";
		String overAllName = "Overall";

      	EntitlementsAdminService entitlementsAdminService =
         	OSGIUtil.getBean(EntitlementsAdminService.class);
		String overAllLimitName = entitlementsAdminService
			.getACHLimitName (overAllName, operationName, isDebit);
		String achBatchName = "ACHBatch";
		String achBatchLimitName = entitlementsAdminService
			.getACHLimitName (achBatchName, operationName, isDebit);

		ArrayList overAllLimitParent = new ArrayList ();
		overAllLimitParent.add (overAllLimitName);
		_limitParentMap.put (taxParentKey, overAllLimitParent);
		// Both keys store the same list instance, so a change to one list shows under both keys.
		_limitParentMap.put (childSupportParentKey, overAllLimitParent);

		ArrayList achBatchLimitParent = new ArrayList ();
		achBatchLimitParent.add (overAllLimitName);
		achBatchLimitParent.add (achBatchLimitName);
		_limitParentMap.put (secParentKey, achBatchLimitParent);

		operationName = "ACH Template Entry";
		String overAllLimitNameTemplate = entitlementsAdminService
			.getACHLimitName (overAllName, operationName, isDebit);
		String achBatchLimitNameTemplate = entitlementsAdminService
			.getACHLimitName (achBatchName, operationName, isDebit);

		ArrayList overAllLimitParentTemplate = new ArrayList ();
		overAllLimitParentTemplate.add (overAllLimitNameTemplate);
		_limitParentMap.put (taxParentKey + TEMPLATE, overAllLimitParentTemplate);
		_limitParentMap.put (childSupportParentKey + TEMPLATE, overAllLimitParentTemplate);

		ArrayList achBatchLimitParentTemplate= new ArrayList ();
		achBatchLimitParentTemplate.add (overAllLimitNameTemplate);
		achBatchLimitParentTemplate.add (achBatchLimitNameTemplate);
		_limitParentMap.put (secParentKey + TEMPLATE, achBatchLimitParentTemplate);
	}

	// Checks entitlement for viewing an ACH batch
	public static boolean checkEntitlementACHBatchViewing(ACHBatchInfo batchInfo, EntitlementGroupMember entGroupMember, HashMap extra)
		throws FFSException 
	{
		final String method = "ACHLimitCheckApprovalProcessor.checkEntitlementACHBatchViewing";
	    // Performance logging Code
	    long start = System.currentTimeMillis();
	    int uniqueIndex = PerfLoggerUtil.startPerfLoggingAndGetUniqueIndex (method, start);

		boolean entCheck = false;
		
		// Without a channel the caller's member is checked with group id -1; with a channel the
		// channel's group id is checked and the member is ignored.
		if (batchInfo.getChannelId() == null) {
			entCheck = commonCheckEntitlementACHBatch (batchInfo, -1, entGroupMember, extra);
		} else {
			entCheck = commonCheckEntitlementACHBatch (batchInfo, batchInfo.getChannelGroupId(), null, extra);
		}
		
		PerfLoggerUtil.stopPerfLogging(method, start, uniqueIndex);

		return entCheck;
	}

	/**
	 * Decides entitlement for a batch. Tax and child-support batches must first pass a state
	 * entitlement, then the SEC entitlement name without addenda and with addenda is tried against
	 * the ACH company. It returns true on the first candidate that passes, and false when none
	 * does.
	 */
	private static boolean commonCheckEntitlementACHBatch (ACHBatchInfo batchInfo, int entGroupId, EntitlementGroupMember entGroupMember, HashMap extra)
		throws FFSException 
	{
		final String methodName = "ACHLimitCheckApprovalProcessor.commonCheckEntitlementACHBatch: ";

		FFSDebug.log(methodName + " start.", 6);

		try
		{
			final String batchCategory = batchInfo.getBatchCategory();
			String sec = batchInfo.getClassCode ();
			String compACHId = batchInfo.getCompAchId ();
			String state = batchInfo.getTaxState();
			String offsetAccountId = batchInfo.getOffsetAccountID ();
			boolean hasCredits = false;
			boolean hasDebits = false;
			// Sides count as present only for positive sums; a zero or negative sum adds no
			// (Credit) or (Debit) operation.
			if (batchInfo.getNonOffBatchCreditSum () > 0)
				hasCredits = true;
			if (batchInfo.getNonOffBatchDebitSum () > 0)
				hasDebits = true;
			FFSDebug.log(methodName + " Batch Catagory: " + batchCategory, 6);
	      	EntitlementsService entitlementsService =
	         	OSGIUtil.getBean(EntitlementsService.class);
	      	EntitlementsAdminService entitlementsAdminService =
	         	OSGIUtil.getBean(EntitlementsAdminService.class);

			// for services with states, check if user is entitled to this state and child entitlement types
			Entitlement stateEnt = null; 

			// Tax and child-support batches are checked by state: the batch's tax state must be
			// entitled under the CCD + TXP or CCD + DED operation, and that operation replaces the
			// SEC code for the name lookup below.
			if (batchCategory.equals("ACH_BATCH_TAX") || batchCategory.equals ("ACH_BATCH_TAXREVERSAL"))
			{
				// use "CCD + TXP" instead of batchCategory
				stateEnt = new Entitlement ("CCD + TXP", "State", state);
				sec = "CCD + TXP";
			}
			else if(batchCategory.equals ("ACH_BATCH_CHILD_SUPPORT"))
			{
				// use "CCD + DED" instead of batchCategory
				stateEnt = new Entitlement ("CCD + DED", "State", state);
				sec = "CCD + DED";
			}

			// if a state entitlement was constructed, check entitlement
			if (stateEnt != null)
			{
				boolean stateEntCheck = (entGroupMember == null) ?
			          	entitlementsService.checkEntitlement (entGroupId, stateEnt) :
			          	entitlementsService.checkEntitlement (entGroupMember, stateEnt);
				if (stateEntCheck == false)
				{
						FFSDebug.log(methodName + ": The user is not entitled to do " + stateEnt.getOperationName() + " service for this state. state: " + state, 6);
						return false;
				}
			}

			// get the entitlement names without and with addenda for this sec code
			String[] achEntitlementName = entitlementsAdminService.getACHSECEntitlementWithAddenda(sec);
			
			// check entitlement
			String entName = null;
		    	// Index 0 of the names is the entitlement without addenda and index 1 the one with
		    	// addenda; both are mapped through getACHEntitlementName for the payment
		    	// operation.
		    	String operationName = "ACH Payment Entry";
		    	// so start check with the first entitlement in the list of entitlements
			if (batchInfo.hasAddenda() == false)
			{
				entName = achEntitlementName[0];
		              	entName = entitlementsAdminService.getACHEntitlementName(entName, operationName);
				// check this only if the entitlement type exists
				if(entitlementsAdminService.entitlementTypeExists(entName)){
					if (checkEntitlementAndParents (entGroupId, entGroupMember, entName,compACHId, offsetAccountId, hasCredits, hasDebits))
					return true;
				}
			
				// first check always uses without addenda sec code
				if (achEntitlementName[0].equals (achEntitlementName[1]))
				{
					// meaning there was no addenda for this sec code type
					// so no need to check entitlement again, return false
					return false;
				}
			}

	                // The addenda candidate is tried by both paths: directly for batches with
	                // addenda, and as a second try for those without.
	                entName = achEntitlementName[1];
              		entName = entitlementsAdminService.getACHEntitlementName(entName, operationName);
			// check this only if the entitlement type exists
			if(entitlementsAdminService.entitlementTypeExists(entName)){
				if (checkEntitlementAndParents (entGroupId, entGroupMember, entName,compACHId, offsetAccountId, hasCredits, hasDebits))
				return true;
			}
			return false;
		} 
		catch(FFSException fe)
		{
			// FFSExceptions are logged and rethrown unchanged; other exceptions are wrapped in a
			// new FFSException that carries only their text.
			String errMsg = methodName + ": Failed to check entitlement a an ACHBatch in entitlement group: "
				+ entGroupId + ". Reason: " + fe.getMessage ();
			FFSDebug.log(errMsg, 0);
			throw fe;
		}
		catch (Exception e)
		{
			String errorMsg = methodName + ": Can not check entitlement for group id: " + entGroupId + ". Error: " + e.toString();
			FFSDebug.log (errorMsg, 0);
			throw new FFSException (errorMsg);
		}
		finally {
			FFSDebug.log(methodName + " done.", 6);
		}
	}

}
