package com.galtezo.ffs.bpw.custimpl.limits;

import com.galtezo.csil.beans.entitlements.Entitlement;
import com.galtezo.csil.beans.entitlements.EntitlementGroupMember;
import com.galtezo.csil.beans.entitlements.Limit;
import com.galtezo.csil.beans.entitlements.Limits;
import com.galtezo.csil.beans.entitlements.MultiEntitlement;
import com.galtezo.ffs.bpw.custimpl.OSGIUtil;
import com.galtezo.ffs.bpw.db.CashCon;
import com.galtezo.ffs.bpw.interfaces.CCEntryInfo;
import com.galtezo.ffs.bpw.interfaces.CustomLimitCheckApprovalProcessor;
import com.galtezo.ffs.bpw.util.BPWUtil;
import com.galtezo.ffs.bpw.util.LimitCheckUtil;
import com.galtezo.ffs.db.FFSConnectionHolder;
import com.galtezo.ffs.interfaces.FFSException;
import com.galtezo.ffs.util.FFSDebug;
import com.galtezo.ffs.util.FFSUtil;
import com.galtezo.services.entitlements.interfaces.EntitlementsService;
import com.galtezo.util.ThreadContext;
import com.galtezo.util.logging.PerfLog;
import com.galtezo.util.logging.PerfLogContext;
import com.sap.banking.common.interceptors.PerfLoggerUtil;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;

/**
 * This class performs limit check/bump/revert if required and approval if required using the limits/approval
 * services.
 * 
 * @see CustomLimitCheckApprovalProcessor
 */
public class CashConLimitCheckApprovalProcessor
{

    private static Entitlement ENT_CASHCON_DISBURSEMENT = new Entitlement("Cash Con - Disbursement Request", null, null);

    private static Entitlement ENT_CASHCON_DEPOSIT = new Entitlement("Cash Con - Deposit Entry", null, null);

    private static final String CASH_CON_DISBURSEMENT_REQUEST_VIEW_OTHER = "Cash Con - Disbursement Request View Other";

    private static final String CASH_CON_DEPOSIT_ENTRY_VIEW_OTHER = "Cash Con - Deposit Entry View Other";

    /**
     * Process CashCon entry addition.
     * 
     * @param dbh The database connection holder.
     * @param ccEntry the CCEntryInfo used to create a CC entry.
     * @param extra container to pass additional parameters.
     * @return result code of the limit check and approval processing.
     * @throws FFSException
     */
    public static int processCCEntryAdd(FFSConnectionHolder dbh, CCEntryInfo ccEntry, HashMap extra)
            throws FFSException {
        // Adds an entry: runs the limit check and bump for the entry's location, then sends it to
        // approval when limits were exceeded or approval is configured. Returns 0 for success
        // without approval, 1 when an approval item was created, 3 when approval failed, 4 when
        // the limit check failed, 5 when the limit revert failed, and 9 when approval is not
        // allowed. Other codes may come from doRequiresApproval.
        String mName = "CashConLimitCheckApprovalProcessor.processCCEntryAdd: ";
        long start = System.currentTimeMillis();
        PerfLogContext perfLogContext = ThreadContext.getPerfLogContext();
        int uniqueIndex = 1;
        uniqueIndex = PerfLoggerUtil.populatePerfLogContext(mName, perfLogContext, uniqueIndex, null, null);
        PerfLog.startLog(mName, start, uniqueIndex, false);
        FFSDebug.log(mName, ": Starts ...", 6);
        // get the primary user of the location
        String primaryUserId = CashCon.getCCCompanyForEntry(dbh, ccEntry).getCustomerId();
        // get the user that submits the entry
        String submitterId = ccEntry.getSubmittedBy();
        // get the financial institution id for this entry
        String fiId = CashCon.getFIIdForThisEntry(dbh, ccEntry);
        // get the start date for this particular entry
        String startTime = ccEntry.getDueDate();
        // check against the limit for the user or the user's location
        CustomLimitCheckApprovalProcessor customLimitCheckApprovalProcessorImpl = OSGIUtil
                .getBean(CustomLimitCheckApprovalProcessor.class);
        Date smartDate = customLimitCheckApprovalProcessorImpl.getSmartDate(fiId, startTime);
        // The stored amount is in cents, so the decimal point moves two places left before scaling
        // to two digits; an amount of "12345" becomes 123.45.
        BigDecimal totalAmount = BPWUtil.getBigDecimal(ccEntry.getAmount()).movePointLeft(2);
        BigDecimal amountUSD = FFSUtil.setScale(totalAmount, 2);
        // set the result of approval
        ccEntry.setResultOfApproval("Processing");
        // check limits
        Limits exceededLimits = new Limits();
        int result = checkLimitsCCEntryAdd(dbh, ccEntry, primaryUserId, submitterId, amountUSD, exceededLimits,
                smartDate);
        // 7 is the only code checkLimitsCCEntryAdd returns when the check completed; any other
        // code, currently 4, is passed straight back to the caller.
        if (result != 7) {
            // limit check failed, no need to proceed
            PerfLoggerUtil.doPerformanceLogging(mName, start, true);
            PerfLog.stopLog(mName, start, uniqueIndex, true, false);
            return result;
        }
        // limits checks passed, proceed
        if (exceededLimits != null && !exceededLimits.isEmpty()) {
            Hashtable extInfo = ccEntry.getExtInfo();
            if (extInfo == null) {
                extInfo = new Hashtable();
            }
            // Check in those limits exceeded if approval is allowed
            Limits notAllowedApprovalLimits = new Limits();
            Iterator iter = exceededLimits.iterator();
            Limit limit = null;
            while (iter.hasNext()) {
                limit = (Limit) iter.next();
                if (!limit.isAllowedApproval()) {
                    notAllowedApprovalLimits.add(limit);
                }
            }
            // If approval is not allowed, revert the limits and fail the entry
            if (notAllowedApprovalLimits.size() > 0) {
                if (checkLimitsCCEntryDelete(dbh, ccEntry, primaryUserId, submitterId, amountUSD, smartDate) != 6) {
                    PerfLoggerUtil.doPerformanceLogging(mName, start, true);
                    PerfLog.stopLog(mName, start, uniqueIndex, true, false);
                    return 5;
                }
                extInfo.put("NOT_ALLOWED_APPROVAL_LIMITS", notAllowedApprovalLimits);
                ccEntry.setExtInfo(extInfo);
                ccEntry.setStatusCode(17521);
                ccEntry.setStatusMsg("Approval is not allowed");
                PerfLoggerUtil.doPerformanceLogging(mName, start, true);
                PerfLog.stopLog(mName, start, uniqueIndex, true, false);
                return 9;
            }
            // do approval
            result = customLimitCheckApprovalProcessorImpl.doApproval(ccEntry.getSubmittedBy(), ccEntry, exceededLimits,
                    extra);
            // Revert Limits if approval not success
            if (result == 1) {
                ccEntry.setStatusCode(0);
                ccEntry.setStatusMsg("Success");
                PerfLoggerUtil.doPerformanceLogging(mName, start, true);
                PerfLog.stopLog(mName, start, uniqueIndex, true, false);
                return 1;
            } else {
                // revert limit
                result = checkLimitsCCEntryDelete(dbh, ccEntry, primaryUserId, submitterId, amountUSD, smartDate);
                // A successful revert still returns 3 (approval failed) and keeps whatever status
                // doApproval set. Only a failed revert overwrites the status with 17505.
                if (result == 6) {
                    // do not change the status, result - approval failed
                    PerfLoggerUtil.doPerformanceLogging(mName, start, true);
                    PerfLog.stopLog(mName, start, uniqueIndex, true, false);
                    return 3;
                } else {
                    ccEntry.setStatusCode(17505);
                    ccEntry.setStatusMsg("Limit Revert Failed");
                    PerfLoggerUtil.doPerformanceLogging(mName, start, true);
                    PerfLog.stopLog(mName, start, uniqueIndex, true, false);
                    return 5;
                }
            }
        } else {
            // No limit was exceeded, but the submitter or channel group may still be configured to
            // require approval for this location operation.
            boolean isApprovalReq = false;
            try {
                MultiEntitlement cashConEnt = getCCLocationLimitMultiEntitlement(ccEntry.getTransactionType(),
                        ccEntry.getLocationId());
                // Entries without a channel id are checked against the submitter's entitlement
                // group member; channel entries are checked against the channel group id.
                if (ccEntry.getChannelId() == null) {
                    EntitlementGroupMember member = customLimitCheckApprovalProcessorImpl
                            .getEntitlementGroupMember(submitterId, null);
                    if (customLimitCheckApprovalProcessorImpl.checkRequiresApproval(member, cashConEnt.getOperations())) {
                        isApprovalReq = true;
                    }
                } else {
                    if (customLimitCheckApprovalProcessorImpl.checkRequiresApproval(ccEntry.getChannelGroupId(),
                            cashConEnt.getOperations())) {
                        isApprovalReq = true;
                    }
                }
            } catch (Exception e) {
                // The limits bumped above are reverted before the approval failure is reported.
                if (checkLimitsCCEntryDelete(dbh, ccEntry, primaryUserId, submitterId, amountUSD, smartDate) != 6) {
                    PerfLoggerUtil.doPerformanceLogging(mName, start, true);
                    PerfLog.stopLog(mName, start, uniqueIndex, true, false);
                    return 5;
                }
                ccEntry.setStatusCode(17522);
                ccEntry.setStatusMsg("Approval Failed");
                PerfLoggerUtil.doPerformanceLogging(mName, start, true);
                PerfLog.stopLog(mName, start, uniqueIndex, true, false);
                return 3;
            }
            if (isApprovalReq) {
                PerfLoggerUtil.doPerformanceLogging(mName, start, true);
                PerfLog.stopLog(mName, start, uniqueIndex, true, false);
                // The approval service decides the final result code and status when approval is
                // required; an approval item that cannot be created gives the limits back.
                result = customLimitCheckApprovalProcessorImpl.doRequiresApproval(submitterId, ccEntry, extra);
                if (result == 3 && checkLimitsCCEntryDelete(dbh, ccEntry, primaryUserId, submitterId, amountUSD, smartDate) != 6) {
                    return 5;
                }
                return result;
            }
            ccEntry.setStatusCode(0);
            ccEntry.setStatusMsg("Success");
            PerfLoggerUtil.doPerformanceLogging(mName, start, true);
            PerfLog.stopLog(mName, start, uniqueIndex, true, false);
            return 0;
        }
    }

    /**
     * Process CashCon entry rejection.
     * 
     * @param dbh The database connection holder.
     * @param ccEntry the CCEntryInfo being rejected.
     * @param extra container to pass additional parameters.
     * @return result code of the limit revert and approval processing.
     * @throws FFSException
     */
    public static int processCCEntryReject(FFSConnectionHolder dbh, CCEntryInfo ccEntry, HashMap extra)
            throws FFSException {
        String mName = "CashConLimitCheckApprovalProcessor.processCCEntryReject: ";
        FFSDebug.log(mName + ":Starts  ....", 6);
        // A rejection reverts limits but passes removeApproval as false, so the approval item
        // stays in the queue.
        return processCCEntryDelete(dbh, ccEntry, false, extra);
    }

    /**
     * Process CashCon entry deletion.
     * 
     * @param dbh The database connection holder.
     * @param ccEntry the CCEntryInfo being deleted.
     * @param extra container to pass additional parameters.
     * @return result code of the limit revert and approval processing.
     * @throws FFSException
     */
    public static int processCCEntryDelete(FFSConnectionHolder dbh, CCEntryInfo ccEntry, HashMap extra)
            throws FFSException {
        String mName = "CashConLimitCheckApprovalProcessor.processCCEntryDelete: ";
        FFSDebug.log(mName + ":Starts  ....", 6);
        // A deletion also removes any pending or rejected approval item.
        return processCCEntryDelete(dbh, ccEntry, true, extra);
    }

    /**
     * private method to process CashCon entry deletion
     * 
     * @param dbh The database connection holder.
     * @param ccEntry the CCEntryInfo being deleted.
     * @param removeApproval - whether or not to remove approval item
     * @param extra container to pass additional parameters.
     * @return result code of the limit revert and approval processing.
     * @throws FFSException
     */
    private static int processCCEntryDelete(FFSConnectionHolder dbh, CCEntryInfo ccEntry, boolean removeApproval,
            HashMap extra) throws FFSException {
        // Shared by delete and reject. Reverts the limit bump unless the entry was already
        // approval-rejected, optionally cancels the approval item, then may route the deletion
        // itself through approval. Returns 6 on plain success.
        String mName = "CashConLimitCheckApprovalProcessor.processCCEntryDelete: ";
        FFSDebug.log(mName + ":Starts  ....", 6);
        // get the primary user of the location
        String primaryUserId = CashCon.getCCCompanyForEntry(dbh, ccEntry).getCustomerId();
        // get the user that submits the entry
        String submitterId = ccEntry.getLastModifier();
        String canceller = submitterId;
        if (ccEntry.getCanceller() != null) {
            canceller = ccEntry.getCanceller();
        }
        // get the financial institution id for this entry
        String fiId = CashCon.getFIIdForThisEntry(dbh, ccEntry);
        // get the start date for this particular entry
        String startTime = ccEntry.getDueDate();
        // check against the limit for the user or the user's location
        CustomLimitCheckApprovalProcessor customLimitCheckApprovalProcessorImpl = OSGIUtil
                .getBean(CustomLimitCheckApprovalProcessor.class);
        Date smartDate = customLimitCheckApprovalProcessorImpl.getSmartDate(fiId, startTime);
        // This path converts the cents amount through a double rather than BigDecimal; "12345"
        // gives 123.45 after dividing by 100.0, then half-down rounding to two digits.
        double totalAmountDouble = Double.parseDouble(ccEntry.getAmount()) / 100.0;
        BigDecimal amountUSD = (new BigDecimal(totalAmountDouble)).setScale(2, BigDecimal.ROUND_HALF_DOWN);
        int status = 0;
        // A rejected entry skips the limit revert, and status stays 0, which is neither 5 nor a
        // failure, so processing continues to the approval-queue step.
        if (ccEntry.getStatus().compareTo("APPROVAL_REJECTED") != 0) {
            status = checkLimitsCCEntryDelete(dbh, ccEntry, primaryUserId, submitterId, amountUSD, smartDate);
        }
        if (status == 5) {
            // no approval lookup, return
            ccEntry.setStatusCode(17505);
            ccEntry.setStatusMsg("Limit Revert Failed");
            return status;
        }
        // Revert OK, if Pending, remove item from approval queue
        try {
            // The approval item is cancelled under the original submitter, not the canceller.
            if (removeApproval
                    && (ccEntry.getStatus().compareTo("APPROVAL_PENDING") == 0 || ccEntry.getStatus().compareTo(
                            "APPROVAL_REJECTED") == 0)) {
                customLimitCheckApprovalProcessorImpl.cancelApproval(ccEntry.getSubmittedBy(), ccEntry.getLogId(), extra);
            }
        } catch (Exception ex) {
            FFSDebug.log(mName + " Error:" + FFSDebug.stackTrace(ex), 0);
            ccEntry.setStatusCode(17505);
            ccEntry.setStatusMsg("Limit Revert Failed");
            return 5;
        }
        // everything OK
        ccEntry.setStatusCode(0);
        ccEntry.setStatusMsg("Success");
        // Deletion approval is asked only when the entry required approval and no approval result
        // is recorded yet. A non-blank result, such as "Processing" set on add, skips this step.
        if ((ccEntry.getResultOfApproval() == null || ccEntry.getResultOfApproval().trim().length() == 0)
                && ccEntry.isRequiresApproval()) {
            MultiEntitlement cashConEnt = getCCLocationLimitMultiEntitlement(ccEntry.getTransactionType(),
                    ccEntry.getLocationId());
            try {
                boolean requiresApproval = false;
                if (ccEntry.getChannelId() == null) {
                    EntitlementGroupMember member = customLimitCheckApprovalProcessorImpl.getEntitlementGroupMember(
                            canceller, null);
                    requiresApproval = customLimitCheckApprovalProcessorImpl
                            .checkRequiresApproval(member, cashConEnt.getOperations());
                } else {
                    requiresApproval = customLimitCheckApprovalProcessorImpl.checkRequiresApproval(
                            ccEntry.getChannelGroupId(), cashConEnt.getOperations());
                }
                if (!requiresApproval) {
                    return 6;
                } else {
                    // Marks the entry so the approval flow handles a deletion rather than a new
                    // entry.
                    ccEntry.setResultOfApproval("Deletion");
                    int result = customLimitCheckApprovalProcessorImpl.doRequiresApproval(canceller, ccEntry, extra);
                    // A refused deletion approval leaves the entry in place, so the limits reverted
                    // above are bumped again.
                    if (result == 3 && status == 6) {
                        LimitCheckUtil.checkLimitsAdd(dbh, ccEntry, primaryUserId, submitterId, cashConEnt, amountUSD, smartDate);
                    }
                    return result;
                }
            } catch (Exception e) {
                // Any error deciding on or submitting deletion approval returns 3 as an approval failure.
                FFSDebug.log(mName + " Error:" + FFSDebug.stackTrace(e), 0);
                ccEntry.setStatusCode(17522);
                ccEntry.setStatusMsg("Approval Failed");
                return 3;
            }
        }
        return 6;
    }

    /**
     * Bumps the location limits for the entry and adds the exceeded ones to limitsExceeded.
     * Returns 7 on completion, whether or not limits were exceeded, and 4 with status 17510 on any
     * exception.
     */
    private static int checkLimitsCCEntryAdd(FFSConnectionHolder dbh, CCEntryInfo ccEntry, String primaryUserId,
            String submitterId, BigDecimal amountUSD, Limits limitsExceeded, Date smartDate) {
        String mName = "CashConLimitCheckApprovalProcessor.checkLimitsCCEntryAdd";
        FFSDebug.log(mName + ":Starts  ....", 6);
        try {
            Limits limitsExceededLocation = LimitCheckUtil.checkLimitsAdd(dbh, ccEntry, primaryUserId, submitterId,
                    getCCLocationLimitMultiEntitlement(ccEntry.getTransactionType(), ccEntry.getLocationId()),
                    amountUSD, smartDate);
            // A null result from the limit service means nothing was exceeded.
            if (limitsExceededLocation != null) {
                limitsExceeded.addAll(limitsExceededLocation);
            }
        } catch (Exception ex) {
            FFSDebug.log(mName + " Error:" + FFSDebug.stackTrace(ex), 0);
            ccEntry.setStatusCode(17510);
            ccEntry.setStatusMsg("Limit Check Failed");
            return 4;
        }
        ccEntry.setStatusCode(0);
        ccEntry.setStatusMsg("Success");
        return 7;
    }

    /**
     * Reverts the location limit bump. Returns 6 on success and 5 with status 17505 on any
     * exception.
     */
    private static int checkLimitsCCEntryDelete(FFSConnectionHolder dbh, CCEntryInfo ccEntry, String primaryUserId,
            String submitterId, BigDecimal amountUSD, Date smartDate) {
        String mName = "CashConLimitCheckApprovalProcessor.checkLimitsCCEntryDelete";
        FFSDebug.log(mName + ":Starts  ....", 6);
        try {
            LimitCheckUtil.checkLimitsDelete(dbh, ccEntry, primaryUserId, submitterId, getCCLocationLimitMultiEntitlement(
                    ccEntry.getTransactionType(), ccEntry.getLocationId()), amountUSD, smartDate);
        } catch (Exception ex) {
            FFSDebug.log(mName + " Error: " + FFSDebug.stackTrace(ex), 0);
            ccEntry.setStatusCode(17505);
            ccEntry.setStatusMsg("Limit Revert Failed");
            return 5;
        }
        return 6;
    }

    /**
     * Builds a single-operation entitlement on the "Location" object for locationId. Limits and
     * approval rules are keyed on this operation and object pair.
     */
    private static MultiEntitlement getCCLocationLimitMultiEntitlement(String transType, String locationId) {
        String mName = "CashConLimitCheckApprovalProcessor.getCCLocationLimitEntitlement: ";
        FFSDebug.log(mName + ":Starts  ....", 6);
        MultiEntitlement multiEntitlement = new MultiEntitlement();
        String[] operationNames = new String[1];
        operationNames[0] = "Cash Con - Deposit Entry";
        // Only the exact value "DISBURSEMENT" selects the disbursement operation; null or any other
        // type is a deposit, as in the entitlement and viewing checks below.
        if (transType != null && transType.equals("DISBURSEMENT")) {
            operationNames[0] = "Cash Con - Disbursement Request";
        }
        multiEntitlement.setOperations(operationNames);
        String[] objectTypes = new String[1];
        objectTypes[0] = "Location";
        String[] objectIds = new String[1];
        objectIds[0] = locationId;
        multiEntitlement.setObjects(objectTypes, objectIds);
        return multiEntitlement;
    }

    /**
     * Check entitlement of Cash Con. The operation name depends on the transactionType of the CCEntryInfo.
     * 
     * @param entryInfo The CashCon entry of type CCEntryInfo
     * @param customerID The user's ID trying to make a request
     * @param extra container to pass additional parameters
     * @return Boolean whether this user is entitled
     * @throws FFSException
     */
    public static boolean checkEntitlementCCEntry(CCEntryInfo entryInfo, String customerID, HashMap extra)
            throws FFSException {
        final String methodName = "CustomLimitCheckApprovalProcessor.checkEntitlementCCEntry: ";
        long start = System.currentTimeMillis();
        PerfLogContext perfLogContext = ThreadContext.getPerfLogContext();
        int uniqueIndex = 1;
        uniqueIndex = PerfLoggerUtil.populatePerfLogContext(methodName, perfLogContext, uniqueIndex, null, null);
        PerfLog.startLog(methodName, start, uniqueIndex, false);
        FFSDebug.log(methodName + ":Starts  ....", 6);
        CustomLimitCheckApprovalProcessor customLimitCheckApprovalProcessorImpl = OSGIUtil
                .getBean(CustomLimitCheckApprovalProcessor.class);
        // -1 means the user has no entitlement group; this returns false without stopping the perf
        // log.
        int entGroupId = customLimitCheckApprovalProcessorImpl.getCustomerEntGroupId(customerID);
        if (entGroupId == -1) {
            FFSDebug.log(methodName + ": Cannot find entitlement group id for this user. Id: " + customerID,
                    6);
            return false;
        }
        try {
            Entitlement entitlement = ENT_CASHCON_DEPOSIT;
            String transType = entryInfo.getTransactionType();
            // Only the exact value "DISBURSEMENT" selects the disbursement entitlement; null or
            // any other type falls back to the deposit entitlement.
            if (transType != null && transType.equals("DISBURSEMENT")) {
                entitlement = ENT_CASHCON_DISBURSEMENT;
            }
            EntitlementsService entitlementsService = OSGIUtil
                    .getBean(EntitlementsService.class);
            // Checks by group id only, without a location object, unlike the viewing check below.
            if (!(entitlementsService.checkEntitlement(entGroupId, entitlement))) {
                FFSDebug.log(methodName + ": The user is not entitled to do CashCon entry service. Id: " + customerID,
                        6);
                return false;
            }
        } catch (Exception e) {
            String errorMsg = methodName + ": Cannot check entitlement for group id: " + entGroupId + ". Error: "
                    + e.toString();
            FFSDebug.log(errorMsg, 6);
            PerfLoggerUtil.doPerformanceLogging(methodName, start, true);
            PerfLog.stopLog(methodName, start, uniqueIndex, true, false);
            throw new FFSException(errorMsg);
        }
        PerfLoggerUtil.doPerformanceLogging(methodName, start, true);
        PerfLog.stopLog(methodName, start, uniqueIndex, true, false);
        return true;
    }

    /**
     * Checks if it is ok for a viewer to view a CashCon entry which can be either a CC Deposit Entry or Disbursement.
     * The viewer is not necessarily the same as the submitter.
     * 
     * @param entryInfo The CashCon entry
     * @param entGroupMember The user who is trying to view the entry; the per location entitlement object will be
     *        tied to this viewer
     * @param extra container to pass additional parameters
     * @return Boolean whether it is OK to view
     * @throws FFSException
     */
    public static boolean checkEntitlementCCEntryViewing(CCEntryInfo entryInfo, EntitlementGroupMember entGroupMember,
            HashMap extra) throws FFSException {
        final String methodName = "CashConLimitCheckApprovalProcessor.checkEntitlementCCEntryViewing: ";
        long start = System.currentTimeMillis();
        PerfLogContext perfLogContext = ThreadContext.getPerfLogContext();
        int uniqueIndex = 1;
        uniqueIndex = PerfLoggerUtil.populatePerfLogContext(methodName, perfLogContext, uniqueIndex, null, null);
        PerfLog.startLog(methodName, start, uniqueIndex, false);
        FFSDebug.log(methodName + " starts. EntryId: " + entryInfo.getEntryId(), 6);
        try {
            Entitlement ent = getCashConEntitlementForViewing(entryInfo);
            EntitlementsService entitlementsService = OSGIUtil
                    .getBean(EntitlementsService.class);
            if (!(entitlementsService.checkEntitlement(entGroupMember, ent))) {
                FFSDebug.log(methodName + " The viewer is not entitled to view Cash Con Entry: "
                        + entryInfo.getEntryId(), 6);
                return false;
            }
        } catch (Exception e) {
            String errMsg = " Unable to check Cash Con entitlement for entry: " + entryInfo.getEntryId();
            FFSDebug.log(methodName + errMsg, 0);
            PerfLoggerUtil.doPerformanceLogging(methodName, start, true);
            PerfLog.stopLog(methodName, start, uniqueIndex, true, false);
            throw new FFSException(errMsg);
        }
        FFSDebug.log(methodName + " done.", 6);
        PerfLoggerUtil.doPerformanceLogging(methodName, start, true);
        PerfLog.stopLog(methodName, start, uniqueIndex, true, false);
        return true;
    }

    /**
     * Viewing uses the separate "View Other" operations tied to the entry's location, so seeing
     * other users' entries is entitled independently of creating them.
     */
    private static Entitlement getCashConEntitlementForViewing(CCEntryInfo entryInfo) {
        Entitlement ent = new Entitlement();
        // set the operation name.
        String transType = entryInfo.getTransactionType();
        // Null or any other transaction type falls back to the deposit "View Other" operation.
        if (transType != null && transType.equals("DISBURSEMENT")) {
            FFSDebug.log("DISBURSEMENT");
            ent.setOperationName(CASH_CON_DISBURSEMENT_REQUEST_VIEW_OTHER);
        } else {
            ent.setOperationName(CASH_CON_DEPOSIT_ENTRY_VIEW_OTHER);
        }
        // set the object id and type
        ent.setObjectId(entryInfo.getLocationId());
        ent.setObjectType("Location");
        return ent;
    }

}
