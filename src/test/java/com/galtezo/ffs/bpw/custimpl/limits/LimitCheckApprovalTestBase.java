/*
 * Provides the shared setup for the limit tests. The processor bean is fetched once from the
 * context inherited from HostContextTest, and every Limit bean's running total is zeroed before
 * each test. Static builders fill in the transactions the tests send to the processor. Limits are
 * read back by bean name, so total(10) reads the running total of the bean named limit10.
 */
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
import com.galtezo.ffs.bpw.custimpl.HostContextTest;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;

import java.math.BigDecimal;

/** Starts the example host's context for the limit tests, resets the limits before each test and builds transactions. */
abstract class LimitCheckApprovalTestBase extends HostContextTest {

    static CustomLimitCheckApprovalProcessor processor;

    @BeforeAll
    static void start() {
        // getBean by type needs exactly one CustomLimitCheckApprovalProcessor bean in the context.
        processor = context.getBean(CustomLimitCheckApprovalProcessor.class);
    }

    @BeforeEach
    void resetLimits() {
        // Running totals live on the Limit beans and would carry over from test to test without
        // this; tests also call it to start a new part at zero.
        context.getBeansOfType(Limit.class).values().forEach(limit -> limit.setRunningTotal(BigDecimal.ZERO));
    }

    static FFSConnectionHolder dbh() {
        // Each call makes a new holder whose conn comes from DBUtil.
        FFSConnectionHolder dbh = new FFSConnectionHolder();
        dbh.conn = DBUtil.getConnection();
        return dbh;
    }

    static BigDecimal total(int limitId) {
        // Bean names are "limit" plus the id, so total(50) reads the bean limit50.
        return context.getBean("limit" + limitId, Limit.class).getRunningTotal();
    }

    static EntitlementGroupMember member(int groupId) {
        // Only the entitlement group id is set.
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
        // The log id joins submitter and amount, e.g. PMT-700-100.00, so two payments of one test
        // differ in id when either value differs.
        pmt.LogID = "PMT-" + submitter + "-" + amount;
        pmt.Status = "WILLPROCESSON";
        return pmt;
    }

    static IntraTrnInfo transfer(String customerId, String amount) {
        IntraTrnInfo trn = new IntraTrnInfo();
        trn.customerId = customerId;
        // The customer submits its own transfer; tests overwrite submittedBy for other users. The
        // log id holds only the amount, so two transfers of one amount share it.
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
        // Every external transfer is submitted by 801, whose group the approval lookups use.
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
        // The wire user and the submitter are both 801.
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
        // creditCents is the non-offset credit sum in cents over two credit entries, so 150000
        // means 1500.00.
        batch.setNonOffBatchCreditSum(creditCents);
        batch.setNonOffBatchCreditEntryCount(2);
        batch.setLogId("ACH-" + creditCents);
        batch.setBatchStatus("WILLPROCESSON");
        return batch;
    }

    /**
     * amountCents is a string of cents, so entry("20000") is 200.00. Submitter and last modifier
     * are both 801, and no customer id is set.
     */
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
}
