/*
 * Drives the limit processor through outcomes other than a plain accept. It covers adds refused by
 * limits that do not allow approval, adds that fail after taking their limits, deletes refused
 * because the approver has no approval flow, a reject, the host helper lookups and a few edge
 * cases. Each test builds transactions with the base's builders and calls the processor with a
 * fresh holder from dbh(). It then checks the returned code, the status code and the limit totals
 * read through total(). The base zeroes all limits before each test, so the totals show only what
 * that test's own calls left.
 */
package com.galtezo.ffs.bpw.custimpl.limits;

import com.galtezo.csil.beans.entitlements.Limits;
import com.galtezo.ffs.bpw.interfaces.ACHBatchInfo;
import com.galtezo.ffs.bpw.interfaces.ACHRecordInfo;
import com.galtezo.ffs.bpw.interfaces.CCEntryInfo;
import com.galtezo.ffs.bpw.interfaces.IntraTrnInfo;
import com.galtezo.ffs.bpw.interfaces.PmtInfo;
import com.galtezo.ffs.bpw.interfaces.TransferInfo;
import com.galtezo.ffs.bpw.interfaces.WireInfo;
import com.galtezo.util.enums.UserAssignedAmount;
import org.junit.jupiter.api.Test;

import java.math.BigDecimal;
import java.util.HashMap;

import static org.junit.jupiter.api.Assertions.*;

/** The add outcomes other than 0 and 1, the processor's helpers, and the gaps mended in limits/. */
class LimitCheckApprovalBranchesTest extends LimitCheckApprovalTestBase {

    @Test
    void addOutcomesBeyondLimitsAndApproval() throws Exception {
        // extra is the map handed to the add; the test expects the failed limits to appear in it
        // under FAILED_LIMITS.
        HashMap extra = new HashMap();
        // 6000.00 from customer and submitter 700 goes over limits that do not allow approval, so
        // the add returns 9 and two limits are listed as failed.
        PmtInfo notApprovable = payment("700", "700", "6000.00");
        assertEquals(9, processor.processPmtAdd(dbh(), notApprovable, extra));
        assertEquals(2, ((Limits) extra.get("FAILED_LIMITS")).size());
        // assertSame proves the map and the payment's ext info hold one and the same Limits
        // instance, not two equal ones.
        assertSame(extra.get("FAILED_LIMITS"), notApprovable.getExtInfo().get("FAILED_LIMITS"));
        // The intrabank add of the same amount is refused with 4 rather than 9, so the refusal
        // code depends on the transaction type.
        assertEquals(4, processor.processIntraTrnAdd(dbh(), transfer("700", "6000"), new HashMap()));

        // Calls the @BeforeEach method directly, so total(1) below counts only the payments that
        // follow.
        resetLimits();
        // Submitter 702 needs approval even for 100.00, so the add returns 1 and leaves an
        // approval item in Processing state for 702.
        PmtInfo requiresApproval = payment("700", "702", "100.00");
        assertEquals(1, processor.processPmtAdd(dbh(), requiresApproval, new HashMap()));
        assertEquals("Processing", processor.getApprovalResult("702", requiresApproval, null));

        // 703's 2000.00 payment fails with 3 and status 17523, yet limit 1 holds exactly 100.00:
        // the pending 100.00 payment keeps its amount and the failed 2000.00 gives its own back.
        PmtInfo noFlow = payment("700", "703", "2000.00");
        assertEquals(3, processor.processPmtAdd(dbh(), noFlow, new HashMap()));
        assertEquals(17523, noFlow.getStatusCode());
        assertEquals(new BigDecimal("100.00"), total(1));
    }

    @Test
    void refusedAddsGiveTheirLimitsBack() throws Exception {
        // over a limit that does not allow approval
        assertEquals(9, processor.processPmtAdd(dbh(), payment("700", "700", "6000.00"), new HashMap()));
        // Over non-approvable limits, intrabank and external transfers are refused with 4, and
        // wires and ACH batches with 9 as payments are; the batch credit is in cents, so 600000 is
        // 6000.00.
        assertEquals(4, processor.processIntraTrnAdd(dbh(), transfer("700", "6000"), new HashMap()));
        assertEquals(4, processor.processExternalTransferAdd(dbh(), extTransfer("800", "3500"), new HashMap()));
        assertEquals(9, processor.processWireAdd(dbh(), wire("800", "20000"), new HashMap()));
        assertEquals(9, processor.processACHBatchAdd(dbh(), batch("800", 600000), new HashMap()));
        // the approval lookup fails (submitter 999 is no member) after the limits were applied
        IntraTrnInfo trn = transfer("700", "100");
        // 999 belongs to no group, so the approval lookup fails after the limits were taken; wires
        // set the submitter through setSubmittedBy instead of the public field.
        trn.submittedBy = "999";
        assertEquals(3, processor.processIntraTrnAdd(dbh(), trn, new HashMap()));
        assertEquals(3, processor.processPmtAdd(dbh(), payment("700", "999", "100.00"), new HashMap()));
        WireInfo wire = wire("800", "100");
        wire.setSubmittedBy("999");
        assertEquals(3, processor.processWireAdd(dbh(), wire, new HashMap()));
        // approval required, but 704 has no approval flow
        assertEquals(3, processor.processPmtAdd(dbh(), payment("700", "704", "100.00"), new HashMap()));
        // 704's group requires approval, but 704 has no flow, so every type's add returns 3.
        IntraTrnInfo required = transfer("700", "100");
        required.submittedBy = "704";
        assertEquals(3, processor.processIntraTrnAdd(dbh(), required, new HashMap()));
        TransferInfo ext = extTransfer("800", "100");
        ext.setSubmittedBy("704");
        assertEquals(3, processor.processExternalTransferAdd(dbh(), ext, new HashMap()));
        CCEntryInfo entry = entry("20000");
        entry.setSubmittedBy("704");
        // The entry requires approval only through channel MOBILE with channel group 5.
        entry.setChannelId("MOBILE");
        entry.setChannelGroupId(5);
        assertEquals(3, processor.processCCEntryAdd(dbh(), entry, new HashMap()));
        // Every limit id the six transaction types use must be back at zero, so none of the
        // refused or failed adds above kept any amount.
        for (int limitId : new int[] {1, 2, 10, 11, 12, 20, 21, 30, 31, 40, 41, 50}) {
            assertEquals(0, total(limitId).signum(), "limit " + limitId);
        }
    }

    @Test
    void deleteRefusedForWantOfAnApprovalFlowKeepsItsLimits() throws Exception {
        // 704's group requires approval for Transfers and Payments, but 704 has no approval flow
        TransferInfo ext = extTransfer("800", "200");
        // The add by submitter 801 succeeds and takes 200.00 from limit 20; only the delete needs
        // approval.
        assertEquals(0, processor.processExternalTransferAdd(dbh(), ext, new HashMap()));
        // With approval required and 704 as canceller, the delete looks for 704's approval flow;
        // finding none, it returns 3 and limit 20 keeps the 200.00.
        ext.setRequiresApproval(true);
        ext.setCanceller("704");
        assertEquals(3, processor.processExternalTransferDelete(dbh(), ext, new HashMap()));
        assertEquals(new BigDecimal("200.00"), total(20));

        resetLimits();
        // Same check for an intrabank transfer, whose amount is counted on limit 10.
        IntraTrnInfo trn = transfer("700", "300");
        assertEquals(0, processor.processIntraTrnAdd(dbh(), trn, new HashMap()));
        trn.setRequiresApproval(true);
        trn.setCanceller("704");
        assertEquals(3, processor.processIntraTrnDelete(dbh(), trn, new HashMap()));
        assertEquals(new BigDecimal("300.00"), total(10));

        PmtInfo pmt = payment("700", "700", "100.00");
        assertEquals(0, processor.processPmtAdd(dbh(), pmt, new HashMap()));
        // Same again for a payment, which counts on limit 1.
        pmt.setRequiresApproval(true);
        pmt.setCanceller("704");
        assertEquals(3, processor.processPmtDelete(dbh(), pmt, new HashMap()));
        assertEquals(new BigDecimal("100.00"), total(1));

        // channel group 5 requires approval for deposit entries
        CCEntryInfo entry = entry("20000");
        assertEquals(0, processor.processCCEntryAdd(dbh(), entry, new HashMap()));
        // For an entry the deleting user is given through lastModifier, not a canceller; the entry
        // amount is in cents, so 200.00 stays on limit 50.
        entry.setRequiresApproval(true);
        entry.setResultOfApproval(null);
        entry.setChannelId("MOBILE");
        entry.setChannelGroupId(5);
        entry.setLastModifier("704");
        assertEquals(3, processor.processCCEntryDelete(dbh(), entry, new HashMap()));
        assertEquals(new BigDecimal("200.00"), total(50));
    }

    @Test
    void rejectGivesLimitsBackAndKeepsTheApprovalItem() throws Exception {
        // 1500 is over 700's approval threshold, so the add returns 1.
        IntraTrnInfo trn = transfer("700", "1500");
        assertEquals(1, processor.processIntraTrnAdd(dbh(), trn, new HashMap()));
        // The transfer is marked APPROVAL_PENDING before the reject, as the pending deletes in the
        // jobs tests are.
        trn.status = "APPROVAL_PENDING";
        assertEquals(6, processor.processIntraTrnReject(dbh(), trn, new HashMap()));
        // The OR of the three signums is zero only when all three totals are zero, since each
        // signum is -1, 0 or 1 and 1|-1 is -1.
        assertEquals(0, total(10).signum() | total(11).signum() | total(12).signum());
        // The reject leaves the approval item in Processing; only cancelApproval with the log id
        // removes it, after which the lookup gives null.
        assertEquals("Processing", processor.getApprovalResult("700", trn, null));
        processor.cancelApproval("700", trn.logId, null);
        assertNull(processor.getApprovalResult("700", trn, null));
    }

    @Test
    void helpersTheHostCalls() throws Exception {
        // Customer 700 maps to entitlement group 70 and 800 to 81; 850 has no group and gives -1.
        assertEquals(70, processor.getCustomerEntGroupId("700"));
        assertEquals(81, processor.getCustomerEntGroupId("800"));
        assertEquals(-1, processor.getCustomerEntGroupId("850"));
        // a member found through its entitlement profile is the one returned
        assertEquals(84, processor.getEntitlementGroupMember("804", "MOBILE").getEntitlementGroupId());
    }

    @Test
    void intraDeleteWithoutToAccountGivesBackTheLimitsAddTook() throws Exception {
        IntraTrnInfo trn = transfer("700", "250");
        // Even without a to-account the add succeeds, and the delete must give back all it took
        // from limits 10 and 11.
        trn.acctIdTo = null;
        assertEquals(0, processor.processIntraTrnAdd(dbh(), trn, new HashMap()));
        assertEquals(6, processor.processIntraTrnDelete(dbh(), trn, new HashMap()));
        assertEquals(0, total(10).signum());
        assertEquals(0, total(11).signum());
    }

    @Test
    void intraVirtualSkipWithUserAssignedToAmountTakesNothing() throws Exception {
        IntraTrnInfo trn = transfer("700", "100");
        // The user fixed the TO amount, 80 EUR, and the transfer skips virtual, so the add takes
        // nothing from limit 10.
        trn.userAssignedAmount = UserAssignedAmount.TO;
        trn.toAmount = "80";
        trn.toAmtCurrency = "EUR";
        trn.setSkipVirtual(true);
        assertEquals(0, processor.processIntraTrnAdd(dbh(), trn, new HashMap()));
        assertEquals(0, total(10).signum());
        // Deleting the SKIPPEDON transfer gives nothing back, so limit 10 stays at zero instead of
        // going below it.
        trn.status = "SKIPPEDON";
        assertEquals(6, processor.processIntraTrnDelete(dbh(), trn, new HashMap()));
        assertEquals(0, total(10).signum());
    }

    @Test
    void achDeleteWorksOutApprovalForBothSides() throws Exception {
        // debit entries of zero sum (prenotes) whose debit operation requires approval for user 801's group
        ACHBatchInfo batch = batch("800", 0);
        // No credit entries, one debit entry and no records make a zero-sum debit batch; its debit
        // operation needs approval for 801's group, so the add returns 1.
        batch.setNonOffBatchCreditEntryCount(0);
        batch.setNonOffBatchDebitEntryCount(1);
        batch.setRecords(new ACHRecordInfo[0]);
        assertEquals(1, processor.processACHBatchAdd(dbh(), batch, new HashMap()));
        // The delete by 801 of the pending batch also needs approval: it returns 1 and the
        // approval item turns from Processing into Deletion.
        batch.setRequiresApproval(true);
        batch.setLastModifier("801");
        batch.setBatchStatus("APPROVAL_PENDING");
        assertEquals(1, processor.processACHBatchDelete(dbh(), batch, new HashMap()));
        assertEquals("Deletion", processor.getApprovalResult("801", batch, null));
    }

    @Test
    void bankTemplateWireOverItsLimitGivesTheLimitBack() throws Exception {
        // A bank-scoped template wire of amount 0 with an empty agent id is refused with 3 and
        // status 17525, and limit 32 is left at zero.
        WireInfo template = wire("800", "0");
        template.wireType = "TEMPLATE";
        template.wireScope = "BANK";
        template.agentId = "";
        assertEquals(3, processor.processWireAdd(dbh(), template, new HashMap()));
        assertEquals(17525, template.getStatusCode());
        assertEquals(0, total(32).signum());
    }

    @Test
    void cashConDeleteApprovalErrorIsNotReportedAsSuccess() throws Exception {
        // 999 is no member, so the approval lookup for the delete fails; the delete must return 3
        // with status 17522 rather than success.
        CCEntryInfo entry = entry("10000");
        entry.setRequiresApproval(true);
        entry.setLastModifier("999");
        assertEquals(3, processor.processCCEntryDelete(dbh(), entry, new HashMap()));
        assertEquals(17522, entry.getStatusCode());
    }
}
