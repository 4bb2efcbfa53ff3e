/*
 * Checks and reverts transaction limits for external, employee, vendor and template transfers, and
 * decides whether a submitted or cancelled transfer must go through approval.
 * processExternalTransferAdd consumes limits through checkLimitsExternalTransferAdd. If limits are
 * exceeded or the entitlement group requires approval, it hands the transfer to the
 * CustomLimitCheckApprovalProcessor bean, and on a refusal it gives the amount back through
 * checkLimitsExternalTransferDelete. The delete and reject paths revert limits first and only then
 * look at approval, re-applying the limits when a cancellation approval item cannot be created.
 * getExternalTransferEntitlement builds the entitlement set that both the limit calls and the
 * approval checks use. Results travel as int codes, paired with a status code and message set on
 * the TransferInfo.
 */
package com.galtezo.ffs.bpw.custimpl.limits;

import com.galtezo.csil.beans.entitlements.Entitlement;
import com.galtezo.csil.beans.entitlements.EntitlementGroupMember;
import com.galtezo.csil.beans.entitlements.Limit;
import com.galtezo.csil.beans.entitlements.Limits;
import com.galtezo.csil.beans.entitlements.MultiEntitlement;
import com.galtezo.ffs.bpw.custimpl.OSGIUtil;
import com.galtezo.ffs.bpw.db.Customer;
import com.galtezo.ffs.bpw.db.ExternalTransferAccount;
import com.galtezo.ffs.bpw.enums.UserType;
import com.galtezo.ffs.bpw.interfaces.CustomLimitCheckApprovalProcessor;
import com.galtezo.ffs.bpw.interfaces.CustomerInfo;
import com.galtezo.ffs.bpw.interfaces.ExtTransferAcctInfo;
import com.galtezo.ffs.bpw.interfaces.TransferInfo;
import com.galtezo.ffs.bpw.interfaces.util.AccountUtil;
import com.galtezo.ffs.bpw.util.LimitCheckUtil;
import com.galtezo.ffs.db.FFSConnectionHolder;
import com.galtezo.ffs.interfaces.FFSException;
import com.galtezo.ffs.util.FFSDebug;
import com.galtezo.services.entitlements.interfaces.EntitlementsAdminService;
import com.galtezo.services.entitlements.interfaces.EntitlementsService;
import com.galtezo.util.ThreadContext;
import com.galtezo.util.enums.UserAssignedAmount;
import com.galtezo.util.logging.PerfLog;
import com.galtezo.util.logging.PerfLogContext;
import com.sap.banking.common.interceptors.PerfLoggerUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;

public class ExtTrnLimitCheckApprovalProcessor
{
    /**
     * Single-operation entitlements with no object, used only by checkEntitlementExtTrn against
     * the customer's entitlement group; the limit and approval paths build their own
     * MultiEntitlement sets from string operation names instead.
     */
    private static Entitlement ENT_LIMITS_EXTERNAL_TRANSFERS = new Entitlement("External Transfers", null, null);
    private static Entitlement ENT_LIMITS_EXTERNAL_TRANSFERS_TO = new Entitlement("External Transfers To", null, null);
    private static Entitlement ENT_LIMITS_EXTERNAL_TRANSFERS_FROM =  new Entitlement("External Transfers From", null, null);

    private static Entitlement ENT_LIMITS_VENDOR_PMT = new Entitlement("Vendor Payments", null, null);
    private static Entitlement ENT_LIMITS_EMPLOYEE_PMT = new Entitlement("Employee Payments", null, null);

    private static Entitlement ENT_LIMITS_TRANSFER_TEMPLATE = new Entitlement("Transfers Template", null, null);

    /**
     * Every member is static, so an instance carries no state and is never needed to call the
     * checks.
     */
    public ExtTrnLimitCheckApprovalProcessor()
    {
    }

    /**
     * This method is called when a user submits a transfer.
     *
     * @param dbh dbh which wraps the Connection object passed by the backend.
     * @param transferInfo transferInfo instance representing the Tranfer being submitted
     * @param extra HashMap containing a list of key=value elements. To be used for extensibility
     * @return a value indicating the result of the action.
     * @throws FFSException If a error occurs while processing
     */
    public static int processExternalTransferAdd(FFSConnectionHolder dbh, TransferInfo transferInfo, HashMap extra) throws FFSException
    {
        String mName = "ExtTrnLimitCheckApprovalProcessor.processExternalTransferAdd: ";
        long start = System.currentTimeMillis();
        PerfLogContext perfLogContext = ThreadContext.getPerfLogContext();
        int uniqueIndex = 1;
        uniqueIndex = PerfLoggerUtil.populatePerfLogContext(mName, perfLogContext, uniqueIndex, null, null);
        PerfLog.startLog(mName, start, uniqueIndex, false);

        FFSDebug.log(mName+":Starts  ....", 6);

        // The customer id is passed as the primary user and the submitter as the second user to
        // both the add and every revert below, so a revert is called with exactly the arguments of
        // the add it undoes.
        String primaryUserId = transferInfo.getCustomerId();
        String  submitterId = transferInfo.getSubmittedBy();

        String type = transferInfo.getTransferType();
        // Template and recurring-template types keep the current time as the limit date; only real
        // transfers ask the bean for a date.
        boolean isTemplate = "TEMPLATE".equalsIgnoreCase(type);
        boolean isRecTemplate = "RECTEMPLATE".equalsIgnoreCase(type);

        // For non-template transfers the bean derives this date from the FI id and the due date,
        // and that one value is reused by the add and by every revert in this method.
        Date smartDate = new Date();

        CustomLimitCheckApprovalProcessor customLimitCheckApprovalProcessorImpl = OSGIUtil.getBean(CustomLimitCheckApprovalProcessor.class);

        if (!isTemplate && !isRecTemplate) {
            smartDate = customLimitCheckApprovalProcessorImpl.getSmartDate(transferInfo.getFIId(), transferInfo.getDateDue());
        }

        // When the user fixed the destination amount (UserAssignedAmount.TO), the to-amount and
        // its currency are what is checked against limits instead of the source amount.
        String amount = transferInfo.getAmount();
        String amtCurrency = transferInfo.getAmountCurrency();

        if(transferInfo.getUserAssignedAmount() == UserAssignedAmount.TO){
            amount =  transferInfo.getToAmount();
            amtCurrency = transferInfo.getToAmountCurrency();
        }
        // A virtual cancel or skip keeps the amount at zero, so the limit call below still runs
        // but with a zero amount; only the normal case parses the amount string.
        BigDecimal amountValue=BigDecimal.ZERO;
        if(transferInfo.isCancelVirtual()){
            transferInfo.setResultOfApproval("Deletion");
        }else if (transferInfo.isSkipVirtual()) {
            transferInfo.setResultOfApproval("Skip");
        } else{
            // Scale 2 with ROUND_HALF_DOWN turns "10.005" into 10.00 and "10.006" into 10.01; a
            // non-numeric amount makes the BigDecimal constructor throw NumberFormatException out
            // of this method.
            amountValue = new  BigDecimal(amount).setScale(2, BigDecimal.ROUND_HALF_DOWN); //amount of the transfer
            transferInfo.setResultOfApproval("Processing");
        }
        // checkLimitsExternalTransferAdd appends to this collection in place; after a result of 7
        // an empty collection means no limit was exceeded.
        Limits exceededLimits = new Limits();
        int result = checkLimitsExternalTransferAdd(dbh, transferInfo, primaryUserId, submitterId, amountValue, amtCurrency, exceededLimits, smartDate );

        // 7 is the only success code of checkLimitsExternalTransferAdd; its only other code is 4,
        // with status 17510 already set on the transfer, and that is returned unchanged.
        if(result != 7)
        {
            // the limit check itself failed
            PerfLoggerUtil.doPerformanceLogging(mName, start, true);
            PerfLog.stopLog(mName, start, uniqueIndex, true, false);
            return result;
        }

        // check if we need approval.
        if(exceededLimits != null && !exceededLimits.isEmpty())
        {
            // Store the list of limits which have not been allowed approval in the ExtInfo for the TransferInfo
            Hashtable extInfo = transferInfo.getExtInfo();
            // A transfer without ext info gets a fresh table so that the list of blocking limits
            // has somewhere to go.
            if(extInfo == null)
                extInfo = new Hashtable();

            // Consolidate all the limits which are not allowed for approval
            Limits notAllowedApprovalLimits = new Limits();
            // Each exceeded limit is sorted by isAllowedApproval; those that may not be approved
            // are gathered to decide between rejecting and routing to approval.
            Iterator iter = exceededLimits.iterator();
            while(iter.hasNext())
            {
                Limit limit = (Limit)iter.next();
                if(!limit.isAllowedApproval())
                {
                    notAllowedApprovalLimits.add(limit);
                }
            }

            // A single exceeded limit that cannot be approved rejects the whole transfer with 4.
            // Approval is then never attempted, and the consumed limits are reverted first.
            if (notAllowedApprovalLimits.size() > 0) // this means there are some violated limits which are not allowed for approval
            {
                // The revert must succeed before the rejection is reported; if it fails, 5 is
                // returned and the transfer keeps the 17505 status the revert already set.
                if (checkLimitsExternalTransferDelete(dbh, transferInfo, primaryUserId, submitterId, amountValue, amtCurrency, smartDate) != 6)
                {
                    PerfLoggerUtil.doPerformanceLogging(mName, start, true);
                    PerfLog.stopLog(mName, start, uniqueIndex, true, false);
                    return 5;
                }
                // The blocking limits are attached under NOT_ALLOWED_APPROVAL_LIMITS so the caller
                // can report which limits stopped the transfer.
                extInfo.put("NOT_ALLOWED_APPROVAL_LIMITS", notAllowedApprovalLimits);
                transferInfo.setExtInfo(extInfo);
                transferInfo.setStatusCode(17521);
                transferInfo.setStatusMsg("Approval is not allowed");
                PerfLoggerUtil.doPerformanceLogging(mName, start, true);
                PerfLog.stopLog(mName, start, uniqueIndex, true, false);
                return 4;
            }

            // Every exceeded limit allows approval at this point, so the whole list goes to
            // doApproval; only a result of 1 keeps the consumed limits in place.
            result = customLimitCheckApprovalProcessorImpl.doApproval(transferInfo.getSubmittedBy(), transferInfo, exceededLimits, extra);

            if(result == 1)
            {
                PerfLoggerUtil.doPerformanceLogging(mName, start, true);
                PerfLog.stopLog(mName, start, uniqueIndex, true, false);
                return 1;
            }

            // need to revert the limit check
            result =  checkLimitsExternalTransferDelete(dbh, transferInfo, primaryUserId, submitterId, amountValue, amtCurrency, smartDate);
            if(result == 6)
            {
                PerfLoggerUtil.doPerformanceLogging(mName, start, true);
                PerfLog.stopLog(mName, start, uniqueIndex, true, false);
                return 3;
            }
            else
            {
                // Revert failure yields 5; the status written here matches what
                // checkLimitsExternalTransferDelete already set on failure.
                transferInfo.setStatusCode(17505);
                transferInfo.setStatusMsg("Limit Revert Failed");
            }
            PerfLoggerUtil.doPerformanceLogging(mName, start, true);
            PerfLog.stopLog(mName, start, uniqueIndex, true, false);
            return 5;
        }

        // Reached only when no limit was exceeded, so approval can still be demanded purely by the
        // entitlement group's configuration.
        boolean isApprovalReq = false;
        try
        {
            // Only the operations of the base entitlement at index 0 decide approval; the from and
            // to entries built by getExternalTransferEntitlement serve the limit calls only.
            MultiEntitlement[] extTrnEnt = getExternalTransferEntitlement(transferInfo,dbh);
            boolean requiresApproval = false;
            // Without a channel id the submitter's entitlement group member is checked; with one,
            // the channel group id is checked instead.
            if (transferInfo.getChannelId() == null)
            {
                EntitlementGroupMember member = customLimitCheckApprovalProcessorImpl.getEntitlementGroupMember(submitterId, null);
                requiresApproval = customLimitCheckApprovalProcessorImpl.checkRequiresApproval(member, extTrnEnt[0].getOperations());
            }
            else{
                requiresApproval = customLimitCheckApprovalProcessorImpl.checkRequiresApproval(transferInfo.getChannelGroupId(), extTrnEnt[0].getOperations());
            }
            if (requiresApproval) {
                isApprovalReq = true;
            }
        }
        catch(Exception e)
        {
            // The consumed limits are reverted before the approval failure is reported.
            if (checkLimitsExternalTransferDelete(dbh, transferInfo, primaryUserId, submitterId, amountValue, amtCurrency, smartDate) != 6)
            {
                PerfLoggerUtil.doPerformanceLogging(mName, start, true);
                PerfLog.stopLog(mName, start, uniqueIndex, true, false);
                return 5;
            }
            transferInfo.setStatusCode(17522);
            transferInfo.setStatusMsg("Approval Failed");
            PerfLoggerUtil.doPerformanceLogging(mName, start, true);
            PerfLog.stopLog(mName, start, uniqueIndex, true, false);
            return 3;
        }

        if(isApprovalReq) {
            // Performance logging is closed before doRequiresApproval runs, so the time spent
            // creating the approval item is outside this method's log entry.
            PerfLoggerUtil.doPerformanceLogging(mName, start, true);
            PerfLog.stopLog(mName, start, uniqueIndex, true, false);
            // The bean's result is passed through as is; a result of 3 also triggers a revert,
            // which changes the returned code to 5 only when that revert does not return 6.
            result = customLimitCheckApprovalProcessorImpl.doRequiresApproval(submitterId, transferInfo, extra);
            // An approval item that cannot be created gives the consumed limits back.
            if (result == 3 && checkLimitsExternalTransferDelete(dbh, transferInfo, primaryUserId, submitterId, amountValue, amtCurrency, smartDate) != 6)
            {
                return 5;
            }
            return result;
        }

        // No exceeded limits and no approval requirement: the limits stay consumed and the add
        // ends with 0 and status "Success".
        transferInfo.setStatusCode(0);
        transferInfo.setStatusMsg("Success");
        PerfLoggerUtil.doPerformanceLogging(mName, start, true);
        PerfLog.stopLog(mName, start, uniqueIndex, true, false);
        return 0;
    }

    /**
     * This method is called when a user rejects a transfer
     *
     * @param dbh dbh which wraps the Connection object passed by the backend.
     * @param transferInfo transferInfo instance representing the Transfer being rejected
     * @param extra HashMap containing a list of key=value elements. To be used for extensibility
     * @return a value indicating the result of the action.
     * @throws FFSException If a error occurs while processing
     */
    public static int processExternalTransferReject(FFSConnectionHolder dbh, TransferInfo transferInfo, HashMap extra) throws FFSException
    {
        /**
         * All the steps for limit reverting are same as a transfer delete, without removing the approval.
         * See {@link #processExternalTransferDelete(FFSConnectionHolder, TransferInfo, boolean, HashMap)}
         */
        String mName = "ExtTrnLimitCheckApprovalProcessor.processExternalTransferReject: ";
        // Rejection passes removeApproval as false, so limits are reverted but pending approval
        // items are neither cancelled nor replaced.
        FFSDebug.log(mName , "Starts  ....", 6);

        return processExternalTransferDelete(dbh, transferInfo, false, extra);
    }


    /**
     * This method is called when a user deletes(cancels) a transfer
     *
     * @param dbh dbh which wraps the Connection object passed by the backend.
     * @param transferInfo transferInfo instance representing the Transfer being deleted
     * @param extra HashMap containing a list of key=value elements. To be used for extensibility
     * @return a value indicating the result of the action.
     * @throws FFSException If a error occurs while processing
     */
    public static int processExternalTransferDelete(FFSConnectionHolder dbh, TransferInfo transferInfo, HashMap extra) throws FFSException
    {
        /**
         * Reverts the limits and removes the approval.
         * See {@link #processExternalTransferDelete(FFSConnectionHolder, TransferInfo, boolean, HashMap)}
         */

        String mName = "ExtTrnLimitCheckApprovalProcessor.processExternalTransferDelete: ";
        FFSDebug.log(mName + ":Starts  ....", 6);

        // Passes removeApproval as true, so besides the limit revert a pending approval is
        // cancelled and a cancellation may itself need approval.
        return processExternalTransferDelete(dbh, transferInfo, true, extra);

    }


    /**
     * This method is called when a user deletes(cancels) a transfer
     *
     * @param dbh dbh which wraps the Connection object passed by the backend.
     * @param transferInfo transferInfo instance representing the Transfer being deleted
     * @param removeApproval whether the approval should be removed
     * @param extra HashMap containing a list of key=value elements. To be used for extensibility
     * @return a value indicating the result of the action.
     * @throws FFSException If a error occurs while processing
     */
    public static int processExternalTransferDelete(FFSConnectionHolder dbh, TransferInfo transferInfo, boolean removeApproval, HashMap extra) throws FFSException
    {

        String mName = "ExtTrnLimitCheckApprovalProcessor.processExternalTransferDelete: ";
        long start = System.currentTimeMillis();
        PerfLogContext perfLogContext = ThreadContext.getPerfLogContext();
        int uniqueIndex = 1;
        uniqueIndex = PerfLoggerUtil.populatePerfLogContext(mName, perfLogContext, uniqueIndex, null, null);
        PerfLog.startLog(mName, start, uniqueIndex, false);

        FFSDebug.log(mName + ":Starts  ....", 6);

        String primaryUserId = transferInfo.getCustomerId();
        String submitterId = transferInfo.getSubmittedBy();
        // Approval for the cancellation is judged on the canceller, falling back to the submitter,
        // while the limit revert and re-apply still use customer and submitter.
        String canceller = transferInfo.getCanceller()!= null ? transferInfo.getCanceller(): submitterId;
        boolean bNewApprovalRequired = false;

        String type = transferInfo.getTransferType();
        boolean isTemplate = "TEMPLATE".equalsIgnoreCase(type);
        boolean isRecTemplate = "RECTEMPLATE".equalsIgnoreCase(type);

        Date smartDate = new Date();

        CustomLimitCheckApprovalProcessor customLimitCheckApprovalProcessorImpl = OSGIUtil.getBean(CustomLimitCheckApprovalProcessor.class);

        // Same date rule as the add path, so the revert uses the date the add used, provided the
        // due date has not changed in between.
        if (!isTemplate && !isRecTemplate) {
            smartDate = customLimitCheckApprovalProcessorImpl.getSmartDate(transferInfo.getFIId(), transferInfo.getDateDue());
        }

        String amount = transferInfo.getAmount();
        String amtCurrency = transferInfo.getAmountCurrency();
        if(transferInfo.getUserAssignedAmount() == UserAssignedAmount.TO){
            amount =  transferInfo.getToAmount();
            amtCurrency = transferInfo.getToAmountCurrency();
        }
        // Unlike the add path, the amount is always parsed here, including for virtual cancels and
        // skips.
        BigDecimal amountValue = new  BigDecimal(amount).setScale(2, BigDecimal.ROUND_HALF_DOWN); //amount of the transfer

        // A transfer already in SKIPPEDON status reverts a zero amount instead of its value, and
        // the same zero is what a re-apply below would add back.
        if("SKIPPEDON".equals(transferInfo.getPrcStatus())){
            amountValue = BigDecimal.ZERO;
        }
        // The revert runs before any approval decision, so every return below except the
        // refused-approval branch leaves the limits reverted.
        int status = checkLimitsExternalTransferDelete(dbh, transferInfo, primaryUserId, submitterId, amountValue, amtCurrency, smartDate);
        // The revert has already happened at this point; only a refused cancellation approval below
        // applies it again.
        if (status == 5) {
            transferInfo.setStatusCode(17505);
            transferInfo.setStatusMsg("Limit Revert Failed");
            return status;
        }

        String transactionId = transferInfo.getLogId();
        FFSDebug.log(mName, ": transactionId: " + transactionId, 6);
        FFSDebug.log(mName, ": intraTranInfo.status: " + transferInfo.getPrcStatus(), 6);
        FFSDebug.log(mName, ": intraTranInfo.submittedBy: " + transferInfo.getSubmittedBy(), 6);

        try {
            // check if we need to revert the approval
            if (removeApproval) {
                // Only a transfer flagged as needing approval is checked for whether its
                // cancellation needs approval too.
                if (transferInfo.isRequiresApproval()) {
                    // check whether the canceller needs approval for this operation
                    MultiEntitlement[] extTrnEnt = getExternalTransferEntitlement(transferInfo,dbh);
                    boolean requiresApproval = false;
                    if (transferInfo.getChannelId() == null)
                    {
                        // Same channel rule as the add path, but the member looked up is the
                        // canceller's rather than the submitter's.
                        EntitlementGroupMember member = customLimitCheckApprovalProcessorImpl.getEntitlementGroupMember(canceller, null);
                        requiresApproval = customLimitCheckApprovalProcessorImpl.checkRequiresApproval(member, extTrnEnt[0].getOperations());
                    }
                    else{
                        requiresApproval = customLimitCheckApprovalProcessorImpl.checkRequiresApproval(transferInfo.getChannelGroupId(), extTrnEnt[0].getOperations());
                    }
                    if (requiresApproval) {
                        // The re-apply uses a throwaway Limits, so limits exceeded while adding
                        // the amount back are not reported; 3 is returned without changing the
                        // transfer's status.
                        if(!customLimitCheckApprovalProcessorImpl.canCreateRequiresApprovalItem(canceller, transferInfo, extra))
                        {
                            // The delete is refused, so the limits reverted above are applied again.
                            checkLimitsExternalTransferAdd(dbh, transferInfo, primaryUserId, submitterId, amountValue, amtCurrency, new Limits(), smartDate);
                            return 3;
                        }
                        // Creating the cancellation approval item is deferred until the old
                        // pending approval is cancelled and the status set to success.
                        bNewApprovalRequired = true;
                    }
                }
                // A pending or rejected approval item is cancelled under the original submitter id
                // and the transfer's log id, whichever user is cancelling.
                if (transferInfo.getPrcStatus().compareTo("APPROVAL_PENDING") == 0 ||
                        transferInfo.getPrcStatus().compareTo("APPROVAL_REJECTED") == 0
                )
                {
                    //cancel pending approval
                    customLimitCheckApprovalProcessorImpl.cancelApproval(transferInfo.getSubmittedBy(), transactionId, extra );

                }
            }
        } catch (Exception ex) {
            // Any failure in the approval steps reports 5 with "Limit Revert Failed" even though
            // the revert above already succeeded.
            FFSDebug.log(mName ,"Error:" + FFSDebug.stackTrace(ex), 0);
            transferInfo.setStatusCode(17505);
            transferInfo.setStatusMsg("Limit Revert Failed");
            PerfLoggerUtil.doPerformanceLogging(mName, start, true);
            PerfLog.stopLog(mName, start, uniqueIndex, true, false);
            return 5;
        }

        // Success is set before the new approval request, so a transfer needing cancellation
        // approval still carries status 0 unless the bean changes it.
        transferInfo.setStatusCode(0);
        transferInfo.setStatusMsg("Success");

        if(bNewApprovalRequired) {
            try
            {
                // The result of approval tells the approval request whether the canceller is
                // skipping an instance or deleting the transfer.
                transferInfo.setResultOfApproval(transferInfo.isSkip()?
                                     "Skip": "Deletion");
                // The bean's code is returned directly instead of 6, so callers see the approval
                // outcome for cancellations that need approval.
                return customLimitCheckApprovalProcessorImpl.doRequiresApproval(canceller, transferInfo, extra);
            }
            catch (Exception re)
            {
                FFSDebug.log(mName ,"Error:" + FFSDebug.stackTrace(re), 0);
                transferInfo.setStatusCode(17522);
                transferInfo.setStatusMsg("Approval Failed");
                return 3;
            }
        }
        PerfLoggerUtil.doPerformanceLogging(mName, start, true);
        PerfLog.stopLog(mName, start, uniqueIndex, true, false);
        // 6 is the plain success code, the same code checkLimitsExternalTransferDelete returns on
        // success.
        return 6;
    }

    /**
    * Checks the limits for adding an external transfer.
    * Any exceeded limits are added to exceededLimits.
    */
    private static int checkLimitsExternalTransferAdd(FFSConnectionHolder dbh, TransferInfo transferInfo, String primaryUserId, String submitterId, BigDecimal amount, String amtCurrency, Limits exceededLimits, Date smartDate)
    {
        String mName = "ExtTrnLimitCheckApprovalProcessor.checkLimitsExternalTransferAdd";
        FFSDebug.log(mName+":Starts  ....", 6);

         try
        {
            // An FFSException from building the entitlements is caught below like any limit
            // failure and becomes 4.
            MultiEntitlement[] multiEnt = getExternalTransferEntitlement(transferInfo,dbh);

            // multiEnt[0] is the base entitlement for ExternalTransfer, multiEnt[1]&multiEnt[2] are from/to sides of the transfer

            //  checkLimitsAdd is used regardless of Employee or Vendor.
            Limits limits = LimitCheckUtil.checkLimitsAdd(dbh, //DB Connection
                            transferInfo,
                            primaryUserId,
                            submitterId,
                            multiEnt,
                            amount,  //The amount of the transaction
                            smartDate,  // This needs to passed to get the limits for particular day
                            amtCurrency        //The currency of the amount
            );

            // Exceeded limits are appended to the caller's collection rather than returned, so the
            // caller reads them after a result of 7.
            if(limits.size() > 0) // There are some limits exceeded
            {
                if( exceededLimits == null )
                    exceededLimits = new Limits();

                exceededLimits.addAll(limits);
            }

        }
        catch(Exception e)
        {
            FFSDebug.log(mName, "Error: " + FFSDebug.stackTrace(e), 0);
            transferInfo.setStatusCode(17510);
            transferInfo.setStatusMsg("Limit Check Failed");

            // 4 with status 17510 is this method's only failure code; the add path returns it
            // unchanged.
            return 4;
        }
        return 7;
     }

    /**
     * Reverts the limits consumed by an external transfer.
     */
    private static int checkLimitsExternalTransferDelete(FFSConnectionHolder dbh, TransferInfo transferInfo, String primaryUserId, String secondaryUserId, BigDecimal amount, String amtCurrency, Date smartDate)
    {
        String mName = "ExtTrnLimitCheckApprovalProcessor.checkLimitsExtarnalTransferDelete";
        FFSDebug.log(mName+":Starts  ....", 6);

        try
        {
            // The entitlement set is rebuilt from the transfer exactly as on the add, including
            // the external account lookup, so revert and add receive the same entitlement set only
            // if the transfer and stored account are unchanged.
            MultiEntitlement[] multiEnt=getExternalTransferEntitlement(transferInfo,dbh);

            // The return value of checkLimitsDelete is not read; only an exception makes this
            // method report 5.
            LimitCheckUtil.checkLimitsDelete( dbh, // The db connection
                    transferInfo,
                    primaryUserId,
                    secondaryUserId,
                    multiEnt, // the resource groups which needs to be checked
                    amount, // The amount of transfer
                    smartDate,
                    amtCurrency    //The currency of the amount
            );
        }
        catch(Exception ex)
        {
            FFSDebug.log(mName, "Error: " + FFSDebug.stackTrace(ex), 0);
            transferInfo.setStatusCode(17505);
            transferInfo.setStatusMsg("Limit Revert Failed");
            return 5;
        }

        FFSDebug.log(mName + ": Rolled back limit for TransferInfo.", 6);

        FFSDebug.log(mName+": done",6);
        // 6 is the success code every caller compares against before treating a revert as done.
        return 6;
    }

    /**
     * Builds the entitlement set for limits and approval: one entry for employee, vendor and
     * template transfers, three for other external transfers (base, from side, to side), always
     * with the base entry first.
     */
    private static MultiEntitlement[] getExternalTransferEntitlement(TransferInfo transferInfo, FFSConnectionHolder dbh) throws FFSException {
        String curMethodName = "ExtTrnLimitCheckApprovalProcessor.getExternalTransferEntitlement: ";
        FFSDebug.log(curMethodName + ":Starts  ....", 6);

        String type = transferInfo.getTransferType();
        boolean isTemplate = "TEMPLATE".equalsIgnoreCase(type);
        boolean isRecTemplate = "RECTEMPLATE".equalsIgnoreCase(type);

        CustomLimitCheckApprovalProcessor customLimitCheckApprovalProcessorImpl = OSGIUtil.getBean(CustomLimitCheckApprovalProcessor.class);

        EntitlementsAdminService entitlementsAdminService = OSGIUtil.getBean(EntitlementsAdminService.class);

        // The base entitlement is added to the list before its operations are set, so index 0 is
        // always the base whatever branch runs.
        ArrayList multi = new ArrayList();
        MultiEntitlement multiEnt = new MultiEntitlement();
        multi.add(multiEnt);

        String category = transferInfo.getCategory();
        // Category takes precedence over transfer type, so an employee or vendor template uses the
        // payment operations rather than the template ones.
        if ((category != null) && (category.equalsIgnoreCase("Employee") || category.equalsIgnoreCase("Vendor"))) {
            try {
                if (category.equalsIgnoreCase("Employee")) {
                    String[] opNames = {"Employee Payments"};
                    multiEnt.setOperations(opNames);
                } else {
                    String[] opNames = {"Vendor Payments"};
                    multiEnt.setOperations(opNames);
                }

                ArrayList objTypeListFrom = new ArrayList();
                ArrayList objIdListFrom = new ArrayList();

                // Employee and vendor payments carry only the from account as their object; no to
                // side is built.
                String fromAcctId = AccountUtil.buildTransferFromAcctId(transferInfo);
                String fromAcctRTN = transferInfo.getBankFromRtn();

                String fromObjId = customLimitCheckApprovalProcessorImpl.getEntitlementObjectId(fromAcctRTN, fromAcctId);

                objTypeListFrom.add("Account");
                objIdListFrom.add(fromObjId);

                multiEnt.setObjects((String[]) objTypeListFrom.toArray(new String[0]),
                        (String[]) objIdListFrom.toArray(new String[0]));
                // The customer id must parse as an int; a NumberFormatException is caught below
                // and rethrown as FFSException.
                multiEnt = entitlementsAdminService.appendAccountGroups(multiEnt, Integer.parseInt(transferInfo.getCustomerId()));
            } catch (Exception ex) {
                String errDescrip = curMethodName + " failed " + ex.toString();
                FFSDebug.log(errDescrip + FFSDebug.stackTrace(ex), 0);
                throw new FFSException(ex, errDescrip);
            }
        } else if (!isTemplate && !isRecTemplate) {
            MultiEntitlement multiEntFrom = new MultiEntitlement();
            MultiEntitlement multiEntTo = new MultiEntitlement();

            multi.add(multiEntFrom);
            multi.add(multiEntTo);


            try {

                // The base entitlement checks both "External Transfers" and "Transfers" and has no
                // account object.
                String[] opNames = {"External Transfers", "Transfers"  };
                multiEnt.setOperations(opNames);

                // the base entitlement has no object
                ArrayList objTypeList = new ArrayList();
                ArrayList objIdList = new ArrayList();

                // A single null type and id give the base entitlement one empty object slot rather
                // than an account.
                objTypeList.add(null);
                objIdList.add(null);

                multiEnt.setObjects((String[]) objTypeList.toArray(new String[0]),
                        (String[]) objIdList.toArray(new String[0]));


                // Operation names depend on which side is external; a destination other than ITOE
                // or ETOI leaves both side entitlements without operations but still gives them
                // account objects.
                if ("ITOE".equalsIgnoreCase(transferInfo.getTransferDest()))
                {
                    String[] opNamesFrom = {"Transfers From"};
                    multiEntFrom.setOperations(opNamesFrom);
                    String[] opNamesTo = {"External Transfers To Unverified Account", "External Transfers To", "Transfers To"};
                    multiEntTo.setOperations(opNamesTo);
                }
                else if ("ETOI".equalsIgnoreCase(transferInfo.getTransferDest()))
                {
                    String[] opNamesFrom = {"External Transfers From", "Transfers From"};
                    multiEntFrom.setOperations(opNamesFrom);
                    String[] opNamesTo = {"Transfers To"};
                    multiEntTo.setOperations(opNamesTo);
                }
                ArrayList objTypeListFrom = new ArrayList();
                ArrayList objTypeListTo = new ArrayList();
                ArrayList objIdListFrom = new ArrayList();
                ArrayList objIdListTo = new ArrayList();

               String toAcctId = null;
               String toAcctRTN = null;
               String fromAcctId = null;
               String fromAcctRTN = null;

               ExtTransferAcctInfo extTransferAcctInfo = new ExtTransferAcctInfo();

               String acctId = null;
               // Only the external side's account id is looked up in the stored external accounts;
               // for ITOE that is the to account, for ETOI the from account.
               if("ITOE".equalsIgnoreCase(transferInfo.getTransferDest())){
                  acctId = transferInfo.getAccountToId();
               }else if("ETOI".equalsIgnoreCase(transferInfo.getTransferDest())){
                  acctId = transferInfo.getAccountFromId();
               }

               extTransferAcctInfo.setAcctId(acctId);
               extTransferAcctInfo = ExternalTransferAccount.getExternalTransferAccount(dbh, extTransferAcctInfo);

               // Stored details are used only when the lookup returns status 0; otherwise the side
               // stays null and falls back to the transfer's own fields below.
               if( extTransferAcctInfo.getStatusCode() == 0 ){

                   if("ITOE".equalsIgnoreCase(transferInfo.getTransferDest())){
                      toAcctId = AccountUtil.buildExtTransferAcctId(extTransferAcctInfo);
                      toAcctRTN = extTransferAcctInfo.getAcctBankRtn();
                   }else if("ETOI".equalsIgnoreCase(transferInfo.getTransferDest())){
                      fromAcctId = AccountUtil.buildExtTransferAcctId(extTransferAcctInfo);
                      fromAcctRTN = extTransferAcctInfo.getAcctBankRtn();
                   }
               }

                // For ITOE the lookup fills only the to side, so the from side always comes from
                // the transfer, and the reverse holds for ETOI.
                if(toAcctId == null)
                {
                   //Didn't get the to account details from the DB -- use the details on the transfer
                   toAcctId = AccountUtil.buildTransferToAcctId(transferInfo);
                   toAcctRTN = transferInfo.getBankToRtn();
                }
                if(fromAcctId == null)
                {
                   //Didn't get the from account details from the DB -- use the details on the transfer
                   fromAcctId = AccountUtil.buildTransferFromAcctId(transferInfo);
                   fromAcctRTN = transferInfo.getBankFromRtn();
                }

                // Each side gets exactly one "Account" object whose id the bean builds from the
                // routing number and account id.
                String fromObjId = customLimitCheckApprovalProcessorImpl.getEntitlementObjectId(fromAcctRTN, fromAcctId);
                objTypeListFrom.add("Account");
                objIdListFrom.add(fromObjId);

                String toObjId = customLimitCheckApprovalProcessorImpl.getEntitlementObjectId(toAcctRTN, toAcctId);
                objTypeListTo.add("Account");
                objIdListTo.add(toObjId);

                multiEntFrom.setObjects((String[]) objTypeListFrom.toArray(new String[0]),
                                    (String[]) objIdListFrom.toArray(new String[0]));

                multiEntTo.setObjects((String[]) objTypeListTo.toArray(new String[0]),
                                    (String[]) objIdListTo.toArray(new String[0]));

                // All three entitlements are extended with the customer's account groups, using
                // the same integer customer id.
                multiEnt = entitlementsAdminService.appendAccountGroups(multiEnt, Integer.parseInt(transferInfo.getCustomerId()));
                multiEntFrom = entitlementsAdminService.appendAccountGroups(multiEntFrom, Integer.parseInt(transferInfo.getCustomerId()));
                multiEntTo = entitlementsAdminService.appendAccountGroups(multiEntTo, Integer.parseInt(transferInfo.getCustomerId()));
            }
            catch(Exception ex)
            {
                String errDescrip = curMethodName + " failed " + ex.toString();
                FFSDebug.log(errDescrip + FFSDebug.stackTrace(ex), 0);
                throw new FFSException(ex, errDescrip);
            }
        } else {
            try {
                String primaryCustId = transferInfo.getCustomerId();

                String opNames[] = null;
                // Business customers' templates are also checked under "Transfers"; other user
                // types check only "Transfers Template".
                if(Customer.getCustomerInfo( primaryCustId, dbh, transferInfo ).getResolvedUserType().equals( UserType.BUSINESS )){
                   opNames = new String[2];
                   opNames[0] = "Transfers Template";
                   opNames[1] = "Transfers";
                }else{
                   opNames = new String[1];
                   opNames[0] = "Transfers Template";

                }

                multiEnt.setOperations(opNames);

                ArrayList objTypeListFrom = new ArrayList();
                ArrayList objIdListFrom = new ArrayList();

                // Templates, like payments, carry only the from account as their object.
                String fromAcctId = AccountUtil.buildTransferFromAcctId(transferInfo);
                String fromAcctRTN = transferInfo.getBankFromRtn();

                String fromObjId = customLimitCheckApprovalProcessorImpl.getEntitlementObjectId(fromAcctRTN, fromAcctId);
                objTypeListFrom.add("Account");
                objIdListFrom.add(fromObjId);

                multiEnt.setObjects((String[]) objTypeListFrom.toArray(new String[0]),
                        (String[]) objIdListFrom.toArray(new String[0]));
                multiEnt = entitlementsAdminService.appendAccountGroups(multiEnt, Integer.parseInt(transferInfo.getCustomerId()));
            } catch(Exception ex) {
                String errDescrip = curMethodName + " failed " + ex.toString();
                FFSDebug.log(errDescrip + FFSDebug.stackTrace(ex), 0);
                throw new FFSException(ex, errDescrip);
            }
        }

        FFSDebug.log(curMethodName + ":Done.", 6);
        // Array order matches insertion order: base, then from, then to when present.
        return ((MultiEntitlement[]) multi.toArray(new MultiEntitlement[0]));
   }

    /**
    * This is a helper method to check whether the customer has the appropriate entitlement to perform the transfer
    *
    */
    public static boolean checkEntitlementExtTrn (TransferInfo trnInfo, HashMap extra) throws FFSException {
        String methodName = "ExtTrnLimitCheckApprovalProcessor.checkEntitlementExtTrn";
        long start = System.currentTimeMillis();
        PerfLogContext perfLogContext = ThreadContext.getPerfLogContext();
        int uniqueIndex = 1;

        uniqueIndex = PerfLoggerUtil.populatePerfLogContext(methodName, perfLogContext, uniqueIndex, null, null);
        PerfLog.startLog(methodName, start, uniqueIndex, false);

        String customerId = trnInfo.getCustomerId();
        CustomLimitCheckApprovalProcessor customLimitCheckApprovalProcessorImpl = OSGIUtil.getBean(CustomLimitCheckApprovalProcessor.class);
        EntitlementsService entitlementsService = OSGIUtil.getBean(EntitlementsService.class);

        // A group id of -1 means the customer has no entitlement group, and the transfer is
        // treated as not entitled.
        int entGroupId = customLimitCheckApprovalProcessorImpl.getCustomerEntGroupId(customerId);

        if (entGroupId == -1) {
            FFSDebug.log(methodName + ": Cannot find entitlement group id for this user. Id: " + customerId, 0);
            return false;
        }
        try {
            String type = trnInfo.getTransferType();
            boolean isTemplate = "TEMPLATE".equalsIgnoreCase(type);
            boolean isRecTemplate = "RECTEMPLATE".equalsIgnoreCase(type);

            String category = trnInfo.getCategory();
            // Category is checked first, so employee and vendor payments never need the external
            // transfer or template entitlements.
            if ( (category != null) && (category.equalsIgnoreCase("Employee") || category.equalsIgnoreCase("Vendor")) ) {
                if (category.equalsIgnoreCase("Employee")) {
                    //Employee Payments, "Employee Payments"
                    if (!entitlementsService.checkEntitlement(entGroupId, ENT_LIMITS_EMPLOYEE_PMT)) {
                        FFSDebug.log(methodName + ": The user is not entitled to Employee Payments service. Id: " + customerId, 6);
                        return false;
                    }
                } else if (category.equalsIgnoreCase("Vendor")) {
                    //Vendor Payments, "Vendor Payments"
                    if (!entitlementsService.checkEntitlement(entGroupId, ENT_LIMITS_VENDOR_PMT)) {
                        FFSDebug.log(methodName + ": The user is not entitled to Vendor Payments service. Id: " + customerId, 6);
                        return false;
                    }
                }
            }
            else if (isTemplate || isRecTemplate) {
                //Transfers Template, "Transfers Template"
                if (!entitlementsService.checkEntitlement(entGroupId, ENT_LIMITS_TRANSFER_TEMPLATE)) {
                    FFSDebug.log(methodName + ": The user is not entitled to Transfer Template: " + customerId, 6);
                    return false;
                }
            }else {
                // Ordinary external transfers need the base entitlement plus the one for the
                // external side; a destination other than ITOE or ETOI needs only the base.
                if (!entitlementsService.checkEntitlement(entGroupId, ENT_LIMITS_EXTERNAL_TRANSFERS)) {
                    FFSDebug.log(methodName + ": The user is not entitled to external transfer service. Id: " + customerId, 6);
                    return false;
                }
                if ("ITOE".equalsIgnoreCase(trnInfo.getTransferDest()) && !entitlementsService.checkEntitlement(entGroupId, ENT_LIMITS_EXTERNAL_TRANSFERS_TO)) {
                    FFSDebug.log(methodName + ": The user is not entitled to transfer to external account. Id: " + customerId, 6);
                    return false;
                }
                if ("ETOI".equalsIgnoreCase(trnInfo.getTransferDest()) && !entitlementsService.checkEntitlement(entGroupId, ENT_LIMITS_EXTERNAL_TRANSFERS_FROM)) {
                    FFSDebug.log(methodName + ": The user is not entitled to transfer from external account. Id: " + customerId, 6);
                    return false;
                }
            }

        }
        catch (Exception e) {
            // Any failure of the entitlement service is rethrown as an FFSException carrying the
            // group id and error text.
            String errorMsg = methodName + ": Cannot check entitlement for group id: " + entGroupId + ". Error: " + e.toString();
            FFSDebug.log(errorMsg, 0);
            PerfLoggerUtil.doPerformanceLogging(methodName, start, true);
            PerfLog.stopLog(methodName, start, uniqueIndex, true, false);
            throw new FFSException(errorMsg);
        }

        PerfLoggerUtil.doPerformanceLogging(methodName, start, true);
        PerfLog.stopLog(methodName, start, uniqueIndex, true, false);
        return true;
    }

    /**
     * Determines whether an external transfer should be limit checked.
     * @param dbh ffs connection helper.
     * @param transferInfo an <code>TransferInfo</code>, that is to be checked.
     * @param extra various options.
     * @param mName used for logging purposes.
     * @param isBpwManagedCustomer a <code>boolean</code>
     * @return <code>true</code>, when external transfer should be limit checked, <code>false</code> otherwise.
     * @throws FFSException when an unexpected error occurs.
     */
    public static boolean shouldCheckExtTransferLimits(FFSConnectionHolder dbh, TransferInfo transferInfo, HashMap extra, String mName, boolean isBpwManagedCustomer) throws FFSException {
        String method = "ExtTrnLimitCheckApprovalProcessor.shouldCheckExtTransferLimits";
        long start = System.currentTimeMillis();
        PerfLogContext perfLogContext = ThreadContext.getPerfLogContext();
        int uniqueIndex = 1;

        uniqueIndex = PerfLoggerUtil.populatePerfLogContext(method, perfLogContext, uniqueIndex, null, null);
        PerfLog.startLog(method, start, uniqueIndex, false);

        // For an externally managed customer
        // there is no need to limit check the account
        if (isBpwManagedCustomer != true) {
            FFSDebug.log(mName + "Externally managed customer. ", "No need to check for limits.", 6);
            return false;
        }
        // if the customer is a virtual one, no need to check limits
        CustomerInfo customerInfo = Customer.getCustomerInfo(transferInfo.getCustomerId(), dbh, transferInfo);
        // A virtual customer ("Y") is never limit checked; a null customer info falls through to
        // the account checks.
        if (customerInfo != null && "Y".equals(customerInfo.getVirtualCustomer())) {
            return false;
        }

        String dest = transferInfo.getTransferDest();
        ExtTransferAcctInfo acctInfo = null;
        String acctId = null;

        // Internal-to-internal transfers are always limit checked without looking at any external
        // account.
        if ("ITOI".equalsIgnoreCase(dest)) {
            return true;
        } else if ("ITOE".equalsIgnoreCase(dest)) {
            // For ITOE the destination account is the external one; for ETOI it is the source. Any
            // other destination leaves both null and ends in false below.
            acctInfo = transferInfo.getAccountToInfo();
            acctId = transferInfo.getAccountToId();
        } else if ("ETOI".equalsIgnoreCase(dest)) {
            acctInfo = transferInfo.getAccountFromInfo();
            acctId = transferInfo.getAccountFromId();
        }

        // Account info already on the transfer is used as is; only when it is absent is the
        // account loaded by id.
        if (acctInfo == null) {
            // no need to load the account, if there is no account id.
            if (acctId == null) {
                FFSDebug.log(mName + "missing AccountInfo.", 0);
                return false;
            }
            acctInfo = new ExtTransferAcctInfo();
            acctInfo.setAcctId(acctId);
            acctInfo = ExternalTransferAccount.getExternalTransferAccount(dbh, acctInfo, false, true);
            // A lookup that does not return status 0 counts as a missing account, so no limit
            // check is done.
            if (acctInfo.getStatusCode() != 0) {
                FFSDebug.log(mName + "missing AccountInfo.", 0);
                return false;
            }
        }
        // Verify that this is a managed account.
        if (acctInfo.getAcctScope().equalsIgnoreCase("UNMANAGED")) {
            // Not managed account. Don't do anything
            FFSDebug.log(mName + "Unmanaged AccountInfo. ", "No need to check for limits.", 6);
            return false;
        }

        PerfLoggerUtil.doPerformanceLogging(method, start, true);
        PerfLog.stopLog(method, start, uniqueIndex, true, false);
        return true;
    }
}
