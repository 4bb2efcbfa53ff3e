package com.galtezo.ffs.bpw.custimpl.limits;

import com.galtezo.csil.beans.entitlements.Limits;
import com.galtezo.ffs.bpw.interfaces.ACHBatchInfo;
import com.galtezo.ffs.bpw.interfaces.ACHRecordInfo;
import com.galtezo.ffs.bpw.interfaces.CCEntryInfo;
import com.galtezo.ffs.bpw.interfaces.IntraTrnInfo;
import com.galtezo.ffs.bpw.interfaces.PmtInfo;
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
        HashMap extra = new HashMap();
        PmtInfo notApprovable = payment("700", "700", "6000.00");
        assertEquals(9, processor.processPmtAdd(dbh(), notApprovable, extra));
        assertEquals(2, ((Limits) extra.get("FAILED_LIMITS")).size());
        assertSame(extra.get("FAILED_LIMITS"), notApprovable.getExtInfo().get("FAILED_LIMITS"));
        assertEquals(4, processor.processIntraTrnAdd(dbh(), transfer("700", "6000"), new HashMap()));

        resetLimits();
        PmtInfo requiresApproval = payment("700", "702", "100.00");
        assertEquals(1, processor.processPmtAdd(dbh(), requiresApproval, new HashMap()));
        assertEquals("Processing", processor.getApprovalResult("702", requiresApproval, null));

        PmtInfo noFlow = payment("700", "703", "2000.00");
        assertEquals(3, processor.processPmtAdd(dbh(), noFlow, new HashMap()));
        assertEquals(17523, noFlow.getStatusCode());
        assertEquals(new BigDecimal("100.00"), total(1));
    }

    @Test
    void rejectGivesLimitsBackAndKeepsTheApprovalItem() throws Exception {
        IntraTrnInfo trn = transfer("700", "1500");
        assertEquals(1, processor.processIntraTrnAdd(dbh(), trn, new HashMap()));
        trn.status = "APPROVAL_PENDING";
        assertEquals(6, processor.processIntraTrnReject(dbh(), trn, new HashMap()));
        assertEquals(0, total(10).signum() | total(11).signum() | total(12).signum());
        assertEquals("Processing", processor.getApprovalResult("700", trn, null));
        processor.cancelApproval("700", trn.logId, null);
        assertNull(processor.getApprovalResult("700", trn, null));
    }

    @Test
    void helpersTheHostCalls() throws Exception {
        assertEquals(70, processor.getCustomerEntGroupId("700"));
        assertEquals(81, processor.getCustomerEntGroupId("800"));
        assertEquals(-1, processor.getCustomerEntGroupId("850"));
        // a member found through its entitlement profile is the one returned
        assertEquals(84, processor.getEntitlementGroupMember("804", "MOBILE").getEntitlementGroupId());
    }

    @Test
    void intraDeleteWithoutToAccountGivesBackTheLimitsAddTook() throws Exception {
        IntraTrnInfo trn = transfer("700", "250");
        trn.acctIdTo = null;
        assertEquals(0, processor.processIntraTrnAdd(dbh(), trn, new HashMap()));
        assertEquals(6, processor.processIntraTrnDelete(dbh(), trn, new HashMap()));
        assertEquals(0, total(10).signum());
        assertEquals(0, total(11).signum());
    }

    @Test
    void intraVirtualSkipWithUserAssignedToAmountTakesNothing() throws Exception {
        IntraTrnInfo trn = transfer("700", "100");
        trn.userAssignedAmount = UserAssignedAmount.TO;
        trn.toAmount = "80";
        trn.toAmtCurrency = "EUR";
        trn.setSkipVirtual(true);
        assertEquals(0, processor.processIntraTrnAdd(dbh(), trn, new HashMap()));
        assertEquals(0, total(10).signum());
        trn.status = "SKIPPEDON";
        assertEquals(6, processor.processIntraTrnDelete(dbh(), trn, new HashMap()));
        assertEquals(0, total(10).signum());
    }

    @Test
    void achDeleteWorksOutApprovalForBothSides() throws Exception {
        // debit entries of zero sum (prenotes) whose debit operation requires approval for user 801's group
        ACHBatchInfo batch = batch("800", 0);
        batch.setNonOffBatchCreditEntryCount(0);
        batch.setNonOffBatchDebitEntryCount(1);
        batch.setRecords(new ACHRecordInfo[0]);
        assertEquals(1, processor.processACHBatchAdd(dbh(), batch, new HashMap()));
        batch.setRequiresApproval(true);
        batch.setLastModifier("801");
        batch.setBatchStatus("APPROVAL_PENDING");
        assertEquals(1, processor.processACHBatchDelete(dbh(), batch, new HashMap()));
        assertEquals("Deletion", processor.getApprovalResult("801", batch, null));
    }

    @Test
    void bankTemplateWireOverItsLimitGivesTheLimitBack() throws Exception {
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
        CCEntryInfo entry = entry("10000");
        entry.setRequiresApproval(true);
        entry.setLastModifier("999");
        assertEquals(3, processor.processCCEntryDelete(dbh(), entry, new HashMap()));
        assertEquals(17522, entry.getStatusCode());
    }
}
