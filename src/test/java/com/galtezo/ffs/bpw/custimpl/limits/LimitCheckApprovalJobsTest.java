package com.galtezo.ffs.bpw.custimpl.limits;

import com.galtezo.csil.beans.entitlements.EntitlementGroupMember;
import com.galtezo.csil.beans.entitlements.Limit;
import com.galtezo.ffs.bpw.db.DBUtil;
import com.galtezo.ffs.bpw.interfaces.ACHBatchInfo;
import com.galtezo.ffs.bpw.interfaces.CCEntryInfo;
import com.galtezo.ffs.bpw.interfaces.CustomLimitCheckApprovalProcessor;
import com.galtezo.ffs.bpw.interfaces.IntraTrnInfo;
import com.galtezo.ffs.bpw.interfaces.PmtInfo;
import com.galtezo.ffs.bpw.interfaces.TransferInfo;
import com.galtezo.ffs.bpw.interfaces.WireInfo;
import com.galtezo.ffs.db.FFSConnectionHolder;
import com.galtezo.host.ExampleHost;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.context.ConfigurableApplicationContext;

import java.io.File;
import java.math.BigDecimal;
import java.util.HashMap;

import static org.junit.jupiter.api.Assertions.*;

/** Jobs 19-24: each transaction type through the limit processor the host looks up in the example host's context. */
class LimitCheckApprovalJobsTest {

    static ConfigurableApplicationContext context;
    static CustomLimitCheckApprovalProcessor processor;

    @BeforeAll
    static void start(@TempDir File folder) {
        context = ExampleHost.start(folder);
        processor = context.getBean(CustomLimitCheckApprovalProcessor.class);
    }

    @AfterAll
    static void stop() {
        context.close();
    }

    @BeforeEach
    void resetLimits() {
        context.getBeansOfType(Limit.class).values().forEach(limit -> limit.setRunningTotal(BigDecimal.ZERO));
    }

    static FFSConnectionHolder dbh() {
        FFSConnectionHolder dbh = new FFSConnectionHolder();
        dbh.conn = DBUtil.getConnection();
        return dbh;
    }

    static BigDecimal total(int limitId) {
        return context.getBean("limit" + limitId, Limit.class).getRunningTotal();
    }

    static EntitlementGroupMember member(int groupId) {
        EntitlementGroupMember member = new EntitlementGroupMember();
        member.setEntitlementGroupId(groupId);
        return member;
    }

    static PmtInfo payment(String customerId, String submitter, String amount) {
        PmtInfo pmt = new PmtInfo();
        pmt.CustomerID = customerId;
        pmt.submittedBy = submitter;
        pmt.setAmt(amount);
        pmt.FIID = "1000";
        pmt.StartDate = 20261214;
        pmt.AcctDebitID = "5001";
        pmt.AcctDebitType = "Checking";
        pmt.BankID = "011000015";
        pmt.CurDef = "USD";
        pmt.LogID = "PMT-" + submitter + "-" + amount;
        pmt.Status = "WILLPROCESSON";
        return pmt;
    }

    static IntraTrnInfo transfer(String customerId, String amount) {
        IntraTrnInfo trn = new IntraTrnInfo();
        trn.customerId = customerId;
        trn.submittedBy = customerId;
        trn.fiId = "1000";
        trn.dateToPost = "20261214";
        trn.acctIdFrom = "1001";
        trn.acctTypeFrom = "Checking";
        trn.fromBankId = "011000015";
        trn.acctIdTo = "1002";
        trn.acctTypeTo = "Savings";
        trn.bankId = "011000015";
        trn.amount = amount;
        trn.curDef = "USD";
        trn.logId = "INTRA-" + amount;
        trn.status = "WILLPROCESSON";
        return trn;
    }

    static TransferInfo extTransfer(String customerId, String amount) {
        TransferInfo trn = new TransferInfo();
        trn.setCustomerId(customerId);
        trn.setSubmittedBy("801");
        trn.setTransferType("CURRENT");
        trn.setTransferDest("ITOE");
        trn.setAccountToId("EXT1");
        trn.setAccountFromNum("1001");
        trn.setAccountFromType("Checking");
        trn.setBankFromRtn("011000015");
        trn.setAmount(amount);
        trn.setAmountCurrency("USD");
        trn.setFIId("1000");
        trn.setDateDue("20261214");
        trn.setLogId("EXT-" + amount);
        trn.setPrcStatus("WILLPROCESSON");
        return trn;
    }

    static WireInfo wire(String customerId, String amount) {
        WireInfo wire = new WireInfo();
        wire.customerId = customerId;
        wire.userId = "801";
        wire.setSubmittedBy("801");
        wire.extId = "WIRE-" + amount;
        wire.fiID = "1000";
        wire.dateDue = "20261214";
        wire.amount = amount;
        wire.wireType = "SINGLE";
        wire.wireSource = "FREEFORM";
        wire.wireDest = "DOMESTIC";
        wire.fromAcctId = "1001";
        wire.fromAcctType = "Checking";
        wire.fromBankId = "011000015";
        wire.prcStatus = "WILLPROCESSON";
        return wire;
    }

    static ACHBatchInfo batch(String customerId, long creditCents) {
        ACHBatchInfo batch = new ACHBatchInfo();
        batch.setCustomerId(customerId);
        batch.setSubmittedBy("801");
        batch.setFiId("1000");
        batch.setDueDate("20261214");
        batch.setBatchCategory("ACH_BATCH");
        batch.setClassCode("PPD");
        batch.setCompAchId("C1");
        batch.setNonOffBatchCreditSum(creditCents);
        batch.setNonOffBatchCreditEntryCount(2);
        batch.setLogId("ACH-" + creditCents);
        batch.setBatchStatus("WILLPROCESSON");
        return batch;
    }

    static CCEntryInfo entry(String amountCents) {
        CCEntryInfo entry = new CCEntryInfo();
        entry.setLocationId("L1");
        entry.setTransactionType("DEPOSIT");
        entry.setAmount(amountCents);
        entry.setDueDate("20261214");
        entry.setSubmittedBy("801");
        entry.setLastModifier("801");
        entry.setLogId("CC-" + amountCents);
        entry.setStatus("WILLPROCESSON");
        return entry;
    }

    @Test
    void payments() throws Exception {
        PmtInfo pmt = payment("700", "700", "100.00");
        assertEquals(0, processor.processPmtAdd(dbh(), pmt, new HashMap()));
        assertEquals(new BigDecimal("100.00"), total(1));
        assertEquals(6, processor.processPmtDelete(dbh(), pmt, new HashMap()));
        assertEquals(0, total(1).signum());

        PmtInfo over = payment("700", "700", "2000.00");
        assertEquals(1, processor.processPmtAdd(dbh(), over, new HashMap()));
        assertEquals("Processing", processor.getApprovalResult("700", over, null));
        over.Status = "APPROVAL_PENDING";
        assertEquals(6, processor.processPmtDelete(dbh(), over, new HashMap()));
        assertNull(processor.getApprovalResult("700", over, null));
        assertEquals(0, total(1).signum());

        assertTrue(processor.checkEntitlementPmt(payment("700", "700", "1"), null));
        assertFalse(processor.checkEntitlementPmt(payment("710", "710", "1"), null));
        assertFalse(processor.checkEntitlementPmt(payment("850", "850", "1"), null));
    }

    @Test
    void intrabankTransfers() throws Exception {
        IntraTrnInfo trn = transfer("700", "300");
        assertEquals(0, processor.processIntraTrnAdd(dbh(), trn, new HashMap()));
        assertEquals(new BigDecimal("300.00"), total(10));
        assertEquals(new BigDecimal("300.00"), total(11));
        assertEquals(new BigDecimal("300.00"), total(12));
        assertEquals(6, processor.processIntraTrnDelete(dbh(), trn, new HashMap()));
        assertEquals(0, total(10).signum() | total(11).signum() | total(12).signum());

        IntraTrnInfo over = transfer("700", "1500");
        assertEquals(1, processor.processIntraTrnAdd(dbh(), over, new HashMap()));
        over.status = "APPROVAL_PENDING";
        assertEquals(6, processor.processIntraTrnDelete(dbh(), over, new HashMap()));
        assertNull(processor.getApprovalResult("700", over, null));
        assertEquals(0, total(10).signum() | total(11).signum() | total(12).signum());

        assertTrue(processor.checkEntitlementIntra(transfer("700", "1"), null));
        assertFalse(processor.checkEntitlementIntra(transfer("710", "1"), null));
    }

    @Test
    void externalTransfers() throws Exception {
        TransferInfo trn = extTransfer("800", "200");
        assertEquals(0, processor.processExternalTransferAdd(dbh(), trn, new HashMap()));
        assertEquals(new BigDecimal("200.00"), total(20));
        assertEquals(new BigDecimal("200.00"), total(21));
        assertEquals(6, processor.processExternalTransferDelete(dbh(), trn, new HashMap()));
        assertEquals(0, total(20).signum() | total(21).signum());

        TransferInfo over = extTransfer("800", "1500");
        assertEquals(1, processor.processExternalTransferAdd(dbh(), over, new HashMap()));
        assertEquals("Processing", processor.getApprovalResult("801", over, null));
        over.setPrcStatus("APPROVAL_PENDING");
        assertEquals(6, processor.processExternalTransferDelete(dbh(), over, new HashMap()));
        assertNull(processor.getApprovalResult("801", over, null));

        TransferInfo notApprovable = extTransfer("800", "3500");
        assertEquals(4, processor.processExternalTransferAdd(dbh(), notApprovable, new HashMap()));
        assertEquals(17521, notApprovable.getStatusCode());
        assertTrue(notApprovable.getExtInfo().get("NOT_ALLOWED_APPROVAL_LIMITS").toString().contains("Limit"));

        assertTrue(processor.checkEntitlementExtTrn(extTransfer("800", "1"), null));
        assertFalse(processor.checkEntitlementExtTrn(extTransfer("850", "1"), null));
    }

    @Test
    void wires() throws Exception {
        WireInfo wire = wire("800", "300");
        assertEquals(0, processor.processWireAdd(dbh(), wire, new HashMap()));
        assertEquals(new BigDecimal("300"), total(30));
        assertEquals(6, processor.processWireDelete(dbh(), wire, new HashMap()));
        assertEquals(0, total(30).signum() | total(31).signum());

        WireInfo over = wire("800", "1500");
        assertEquals(1, processor.processWireAdd(dbh(), over, new HashMap()));
        assertEquals("Processing", processor.getApprovalResult("801", over, null));
        over.prcStatus = "APPROVAL_PENDING";
        assertEquals(6, processor.processWireDelete(dbh(), over, new HashMap()));
        assertNull(processor.getApprovalResult("801", over, null));

        assertTrue(processor.checkEntitlementWire(dbh(), wire("800", "1"), null));
        assertFalse(processor.checkEntitlementWire(dbh(), wire("850", "1"), null));
    }

    @Test
    void achBatches() throws Exception {
        ACHBatchInfo batch = batch("800", 50000);
        assertEquals(0, processor.processACHBatchAdd(dbh(), batch, new HashMap()));
        assertEquals(new BigDecimal("500.00"), total(40));
        assertEquals(new BigDecimal("500.00"), total(41));
        assertEquals(6, processor.processACHBatchDelete(dbh(), batch, new HashMap()));
        assertEquals(0, total(40).signum() | total(41).signum());

        ACHBatchInfo over = batch("800", 150000);
        assertEquals(1, processor.processACHBatchAdd(dbh(), over, new HashMap()));
        assertEquals("Processing", processor.getApprovalResult("801", over, null));
        over.setBatchStatus("APPROVAL_PENDING");
        assertEquals(6, processor.processACHBatchDelete(dbh(), over, new HashMap()));
        assertNull(processor.getApprovalResult("801", over, null));
        assertEquals(0, total(40).signum());

        assertTrue(processor.checkEntitlementACHBatch(batch("800", 100), null));
        assertFalse(processor.checkEntitlementACHBatch(batch("850", 100), null));
        assertTrue(processor.checkEntitlementACHBatchViewing(batch("800", 100), member(82), null));
        assertFalse(processor.checkEntitlementACHBatchViewing(batch("800", 100), member(71), null));
    }

    @Test
    void cashConcentrationEntries() throws Exception {
        CCEntryInfo entry = entry("20000");
        assertEquals(0, processor.processCCEntryAdd(dbh(), entry, new HashMap()));
        assertEquals(new BigDecimal("200.00"), total(50));
        assertEquals(6, processor.processCCEntryDelete(dbh(), entry, new HashMap()));
        assertEquals(0, total(50).signum());

        CCEntryInfo over = entry("150000");
        assertEquals(1, processor.processCCEntryAdd(dbh(), over, new HashMap()));
        assertEquals("Processing", processor.getApprovalResult("801", over, null));
        over.setStatus("APPROVAL_PENDING");
        assertEquals(6, processor.processCCEntryDelete(dbh(), over, new HashMap()));
        assertNull(processor.getApprovalResult("801", over, null));

        assertTrue(processor.checkEntitlementCCEntry(entry("1"), "800", null));
        assertFalse(processor.checkEntitlementCCEntry(entry("1"), "850", null));
        assertTrue(processor.checkEntitlementCCEntryViewing(entry("1"), member(82), null));
        assertFalse(processor.checkEntitlementCCEntryViewing(entry("1"), member(71), null));
    }
}
