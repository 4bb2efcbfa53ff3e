/*
 * Tests the ToBackend handler that the provider returns inside the shared host context. They cover
 * intra-bank transfers in batch and immediate mode, the backend-type setting, currency conversion,
 * external transfers, and wallet bill payments. Each test resets the backend type to "0" and
 * clears the calls recorded by BPWExternalProcessor. It then reads balances before and after the
 * call and inspects the result arrays recorded under each callback name. Most checks compare
 * against balances read at the start of the test, so the starting amounts don't matter. The
 * exception is account 1003, which the tests expect to hold exactly 40.00.
 */
package com.galtezo.ffs.bpw.custimpl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galtezo.ffs.bpw.interfaces.IntraTrnInfo;
import com.galtezo.ffs.bpw.interfaces.IntraTrnRslt;
import com.galtezo.ffs.bpw.interfaces.PayeeInfo;
import com.galtezo.ffs.bpw.interfaces.PayeeRouteInfo;
import com.galtezo.ffs.bpw.interfaces.PmtInfo;
import com.galtezo.ffs.bpw.interfaces.PmtTrnRslt;
import com.galtezo.ffs.bpw.interfaces.ToBackend;
import com.galtezo.ffs.bpw.interfaces.TransferInfo;
import com.galtezo.ffs.bpw.master.BPWExternalProcessor;
import com.galtezo.host.ExampleHost;
import com.galtezo.util.enums.UserAssignedAmount;
import com.sap.banking.common.bo.interfaces.CommonConfig;
import com.sap.banking.storevalueasset.bo.interfaces.SVAAccount;
import com.sap.banking.storevalueasset.services.interfaces.WalletAccountService;
import java.io.File;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Area A jobs 1-6 (backend posting) through the context that ExampleHost.start builds. */
class ToBackendTest extends HostContextTest {
    /**
     * Fetched again before every test, so no handler state carries over between tests.
     */
    ToBackend toBackend;

    @BeforeEach
    void reset() throws Exception {
        toBackend = provider().getToBackendInstance();
        // Later tests switch the type to "1", "2" or "3". Setting it back here keeps one test's
        // type from leaking into the next.
        setting("bpw.intra.backend.type", "0");
        // The recorded calls build up across calls, and exact counts such as a single
        // processIntraTrnRslt call only hold from an empty start.
        BPWExternalProcessor.clearReceived();
    }

    static BigDecimal wallet(String phone) {
        // Looks a wallet up by phone number, with null for the other two arguments, and returns
        // its balance.
        return context.getBean(WalletAccountService.class).getWalletAccountByPhoneNumber(null, phone, null).getBalance();
    }

    /**
     * Currency, customer, submitter and batch key are fixed. The batch test passes sequence 0 and
     * 2 with null accounts as the start and end markers around the sequence-1 transfers.
     */
    static IntraTrnInfo transfer(String srvrTid, int eventSequence, String from, String to, String amount) {
        IntraTrnInfo info = new IntraTrnInfo();
        info.srvrTid = srvrTid;
        info.eventSequence = eventSequence;
        info.acctIdFrom = from;
        info.acctIdTo = to;
        info.amount = amount;
        info.curDef = "USD";
        info.customerId = "501";
        info.submittedBy = "501";
        info.batchKey = "B1";
        return info;
    }

    static IntraTrnInfo withMemo(IntraTrnInfo info, String key, String value) {
        HashMap<String, Object> extra = new HashMap<>();
        extra.put(key, value);
        // Replaces extraFields with a one-entry map, so calling withMemo twice on one transfer
        // keeps only the last key.
        info.extraFields = extra;
        return info;
    }

    static void assertAmount(String expected, BigDecimal actual) {
        assertAmount(expected, actual, "expected " + expected + " but was " + actual);
    }

    static void assertAmount(String expected, BigDecimal actual, String message) {
        // compareTo ignores scale, so "30" matches a balance of 30.00, which equals() would
        // reject.
        assertEquals(0, new BigDecimal(expected).compareTo(actual), message);
    }

    @Test
    void batchThroughSimulatorSendsEveryResultToBpw() throws Exception {
        BigDecimal from = balance("1001"), to = balance("1002");
        // Only the two sequence-1 transfers come back as results. The start marker S and the end
        // marker E yield no result entries.
        int status = toBackend.ProcessIntraTrn(new IntraTrnInfo[] { transfer("S", 0, null, null, null),
                transfer("T1", 1, "1001", "1002", "10.00"), transfer("T2", 1, "9999", "1002", "5.00"),
                transfer("E", 2, null, null, null) });

        assertEquals(0, status, "batch mode returns 0, results go to BPW");
        List<Object[]> received = BPWExternalProcessor.received("processIntraTrnRslt");
        assertEquals(1, received.size());
        IntraTrnRslt[] results = (IntraTrnRslt[]) received.get(0);
        assertEquals(2, results.length);
        assertEquals("T1", results[0].srvrTid);
        assertEquals(0, results[0].status);
        assertEquals("T2", results[1].srvrTid);
        // T2 debits the unknown account 9999 and fails with 2000, while T1 still posts: 1001 drops
        // by 10.00 and 1002 rises by 10.00.
        assertEquals(2000, results[1].status);
        assertAmount(from.subtract(new BigDecimal("10.00")).toString(), balance("1001"));
        assertAmount(to.add(new BigDecimal("10.00")).toString(), balance("1002"));

        // Outside a batch the call returns the status of the last transfer.
        assertEquals(2000, toBackend.ProcessIntraTrn(new IntraTrnInfo[] { transfer("T3", 1, "9999", "1002", "1.00") }));
    }

    @Test
    void loopBackFileAndErrorBackendTypes() throws Exception {
        BigDecimal from = balance("1001");
        // Type "1" is loop-back: it returns 0 and hands L1's result to BPW without moving money.
        // The final check shows that none of types 1 to 3 touch account 1001.
        setting("bpw.intra.backend.type", "1");
        assertEquals(0, toBackend.ProcessIntraTrn(new IntraTrnInfo[] { transfer("L1", 1, "1001", "1002", "7.00") }));
        assertEquals("L1", ((IntraTrnRslt[]) BPWExternalProcessor.received("processIntraTrnRslt").get(0))[0].srvrTid);

        // Type "2" appends one line per transfer to TransferInfo.dat, in the field order asserted
        // below. Each call still sends one result, so the count reaches 3 (L1, F1, F2).
        setting("bpw.intra.backend.type", "2");
        IntraTrnInfo first = transfer("F1", 1, "1001", "1002", "8.00");
        first.fromBankId = "111000025";
        first.bankId = "222000111";
        toBackend.ProcessIntraTrn(new IntraTrnInfo[] { first });
        toBackend.ProcessIntraTrn(new IntraTrnInfo[] { transfer("F2", 1, "1001", "1002", "9.00") });
        List<String> lines = Files.readAllLines(Path.of(folder.getPath(), "TransferInfo.dat"));
        assertEquals(2, lines.size(), "each transfer is appended to the one file");
        assertTrue(lines.get(0).startsWith("srvrTId=F1, customerId=501, amount=8.00, amountCurrency=USD, accountFromNum=1001, "));
        assertTrue(lines.get(0).contains("bankFromRtn=111000025, bankToRtn=222000111, accountToNum=1002, "), lines.get(0));
        assertTrue(lines.get(1).startsWith("srvrTId=F2, "));
        assertEquals(3, BPWExternalProcessor.received("processIntraTrnRslt").size());

        // Type "3" returns 0 but sends no result, so the count stays at 3.
        setting("bpw.intra.backend.type", "3");
        assertEquals(0, toBackend.ProcessIntraTrn(new IntraTrnInfo[] { transfer("X1", 1, "1001", "1002", "6.00") }));
        assertEquals(3, BPWExternalProcessor.received("processIntraTrnRslt").size(), "error type sends nothing");
        assertAmount(from.toString(), balance("1001"));
    }

    @Test
    void fileBackendThatCannotWriteTheTransferFileFails() throws Exception {
        setting("bpw.intra.backend.type", "2");
        File file = new File(folder, "TransferInfo.dat");
        Files.deleteIfExists(file.toPath());
        // A directory at the file's path makes the append fail. The finally block removes it so
        // later tests in file mode can write again.
        assertTrue(file.mkdir(), "a folder in its place cannot be written");
        try {
            // The write failure surfaces as an exception, and no result reaches BPW. A redeem bill
            // payment in file mode fails the same way.
            assertThrows(Exception.class, () -> toBackend.ProcessIntraTrn(new IntraTrnInfo[] { transfer("W1", 1, "1001", "1002", "1.00") }));
            assertTrue(BPWExternalProcessor.received("processIntraTrnRslt").isEmpty());
            assertThrows(Exception.class, () -> toBackend.processImmediateBillPayment(redeem("W2", "1.00", "2001"), new HashMap<>()));
        } finally {
            file.delete();
        }
    }

    @Test
    void immediateTransferMovesBalancesAndMapsErrors() throws Exception {
        BigDecimal from = balance("1001"), to = balance("2001");
        // Immediate mode returns its result directly instead of sending it to BPW.
        IntraTrnRslt ok = toBackend.ProcessImmediateIntraTrn(transfer("I1", 1, "1001", "2001", "50.00"));
        assertEquals(0, ok.status);
        assertEquals("50.00", ok.getFromAmount());
        assertAmount(from.subtract(new BigDecimal("50.00")).toString(), balance("1001"));
        assertAmount(to.add(new BigDecimal("50.00")).toString(), balance("2001"));

        // Memo keywords select simulated outcomes: "OCB NO FUNDS" gives 10504 "Insufficient
        // Funds", "OCB ERROR" gives 2000 "Backend Error", and the lowercase "ocb no account" still
        // gives 2000.
        IntraTrnRslt noFunds = toBackend.ProcessImmediateIntraTrn(withMemo(transfer("I2", 1, "1001", "2001", "1.00"), "Memo", "OCB NO FUNDS"));
        assertEquals(10504, noFunds.status);
        assertEquals("Insufficient Funds", noFunds.getStatusMsg());
        assertEquals(2000, toBackend.ProcessImmediateIntraTrn(withMemo(transfer("I3", 1, "1001", "2001", "1.00"), "Memo", "ocb no account")).status);
        IntraTrnRslt error = toBackend.ProcessImmediateIntraTrn(withMemo(transfer("I4", 1, "1001", "2001", "1.00"), "Memo", "OCB ERROR"));
        assertEquals(2000, error.status);
        assertEquals("Backend Error", error.getStatusMsg());
        assertEquals(2000, toBackend.ProcessImmediateIntraTrn(transfer("I5", 1, "9999", "2001", "1.00")).status);
        // Account 1003 holds 40.00, so 40.01 is one cent short and fails with 10504 while the
        // balance stays at 40.00.
        assertEquals(10504, toBackend.ProcessImmediateIntraTrn(transfer("I6", 1, "1003", "2001", "40.01")).status);
        // After I2 to I6 have all failed, 1001 is still down only by the 50.00 from I1.
        assertAmount(from.subtract(new BigDecimal("50.00")).toString(), balance("1001"));
        assertAmount("40.00", balance("1003"));

        // When extraFields marks the transfer as pay-to-contact, the result carries the
        // confirmation number set on the request.
        IntraTrnInfo payToContact = withMemo(transfer("I7", 1, "1001", "2001", "2.00"), "isPayToContact", "true");
        payToContact.setConfirmNum("PTC-77");
        assertEquals("PTC-77", toBackend.ProcessImmediateIntraTrn(payToContact).confirmationNum);

        // A simulator without a backend of the configured type is not initialised: loop-back.
        CommonConfig config = context.getBean(CommonConfig.class);
        // The context is shared, so the finally block restores BANKSIM for the other tests. Under
        // "NONE" the transfer returns 0 and leaves 1001 unchanged.
        config.setBankingBackendType("NONE");
        try {
            BigDecimal before = balance("1001");
            assertEquals(0, toBackend.ProcessImmediateIntraTrn(transfer("I8", 1, "1001", "2001", "3.00")).status);
            assertAmount(before.toString(), balance("1001"));
        } finally {
            config.setBankingBackendType("BANKSIM");
        }
    }

    @Test
    void fxLockInConvertsAtRateAndRoundsToTargetDecimals() throws Exception {
        BigDecimal from = balance("1001");
        // With the TO side assigned, 100.00 EUR requires 108.28 USD. That amount is returned as
        // the from amount and debited from 1001.
        IntraTrnInfo toAssigned = transfer("FX1", 1, "1001", "2001", "0.00");
        toAssigned.toAmount = "100.00";
        toAssigned.toAmtCurrency = "EUR";
        toAssigned.userAssignedAmount = UserAssignedAmount.TO;
        IntraTrnRslt rslt = toBackend.ProcessImmediateIntraTrn(toAssigned);
        assertEquals("108.28", rslt.getFromAmount());
        assertAmount(from.subtract(new BigDecimal("108.28")).toString(), balance("1001"));

        // With the FROM side assigned, 100.00 USD becomes 15145 JPY, rounded to a whole number
        // with no decimal places.
        IntraTrnInfo fromAssigned = transfer("FX2", 1, "1001", "2001", "100.00");
        fromAssigned.toAmount = "0.00";
        fromAssigned.toAmtCurrency = "JPY";
        fromAssigned.userAssignedAmount = UserAssignedAmount.FROM;
        assertEquals("15145", toBackend.ProcessImmediateIntraTrn(fromAssigned).getToAmount());
    }

    static TransferInfo extTransfer(String srvrTid, String eventId, String memo) {
        // Sets only the server id, event id and memo, which are the fields these tests vary.
        TransferInfo info = new TransferInfo();
        info.setSrvrTId(srvrTid);
        info.setEventId(eventId);
        info.setMemo(memo);
        return info;
    }

    @Test
    void externalTransfersArePostedOrFailedAndSentToBpw() throws Exception {
        TransferInfo[] transfers = { extTransfer("E1", "1", null), extTransfer("E2", "1", "OCB NO FUNDS"),
                extTransfer("E3", "1", "ocb error"), extTransfer("E4", "0", null) };
        assertEquals(0, toBackend.processExtTrn(transfers));
        assertEquals("POSTEDON", transfers[0].getPrcStatus());
        assertEquals(0, transfers[0].getStatusCode());
        assertEquals("BACKENDFAILED", transfers[1].getPrcStatus());
        assertEquals(99, transfers[1].getStatusCode());
        assertEquals("BACKENDFAILED", transfers[2].getPrcStatus());
        assertNull(transfers[3].getPrcStatus(), "only event id 1 goes to the backend");
        // Arrays compare by identity inside List.equals. This proves BPW received exactly one
        // call, whose argument is the same array passed in, with E4 included.
        assertEquals(List.<Object[]>of(transfers), BPWExternalProcessor.received("processTransferBackendlRslt"));
    }

    static PmtInfo payment(String srvrTid, String subType, String customerId, String amount) {
        PmtInfo pmt = new PmtInfo();
        pmt.SrvrTID = srvrTid;
        pmt.CustomerID = customerId;
        pmt.CurDef = "USD";
        pmt.setPaymentSubType(subType);
        pmt.setAmt(amount);
        // Starts with an empty PayeeInfo so callers can set ReceiverId or a route on it.
        pmt.setPayeeInfo(new PayeeInfo());
        return pmt;
    }

    static PmtInfo redeem(String srvrTid, String amount, String toAcct) {
        // Redeems from customer 501's wallet into the bank account set as the route's AcctID.
        PmtInfo pmt = payment(srvrTid, "WALLET_REDEEM", "501", amount);
        PayeeRouteInfo route = new PayeeRouteInfo();
        route.AcctID = toAcct;
        pmt.getPayeeInfo().setPayeeRouteInfo(route);
        return pmt;
    }

    @Test
    void walletPaymentsBySubType() throws Exception {
        HashMap<String, Object> extra = new HashMap<>();
        BigDecimal w1 = wallet("5550101"), w2 = wallet("5550102");
        // The 30.00 payment by customer 501 debits wallet 5550101 and credits the receiver wallet
        // 5550102.
        PmtInfo toWallet = payment("P1", "WALLET", "501", "30.00");
        toWallet.getPayeeInfo().ReceiverId = "5550102";
        assertEquals(0, toBackend.processImmediateBillPayment(toWallet, extra).getStatusCode());
        assertAmount(w1.subtract(new BigDecimal("30")).toString(), wallet("5550101"));
        assertAmount(w2.add(new BigDecimal("30")).toString(), wallet("5550102"));

        // 100000.00 exceeds the wallet of customer 502 and fails with 10504. Customer 999 has no
        // wallet and gets 2000.
        PmtInfo tooMuch = payment("P2", "WALLET", "502", "100000.00");
        tooMuch.getPayeeInfo().ReceiverId = "5550101";
        PmtTrnRslt noFunds = toBackend.processImmediateBillPayment(tooMuch, extra);
        assertEquals(10504, noFunds.getStatusCode());
        assertEquals("Insufficient Funds", noFunds.getStatusMsg());
        PmtInfo noWallet = payment("P3", "WALLET", "999", "1.00");
        noWallet.getPayeeInfo().ReceiverId = "5550101";
        assertEquals(2000, toBackend.processImmediateBillPayment(noWallet, extra).getStatusCode());

        BigDecimal account = balance("1002"), w2Before = wallet("5550102");
        // A 30.00 top-up debits account 1002, credits wallet 5550102 and adds 2 loyalty points. A
        // 20.00 top-up adds none.
        SVAAccount loyalty = context.getBean(SVAAccount.class);
        BigDecimal points = loyalty.getLoyaltyPoints(12);
        PmtInfo topUp = payment("P4", "WALLET_TOPUP", "502", "30.00");
        topUp.AcctDebitID = "1002";
        assertEquals(0, toBackend.processImmediateBillPayment(topUp, extra).getStatusCode());
        assertAmount(w2Before.add(new BigDecimal("30")).toString(), wallet("5550102"));
        assertAmount(account.subtract(new BigDecimal("30.00")).toString(), balance("1002"));
        assertAmount(points.add(new BigDecimal(2)).toString(), loyalty.getLoyaltyPoints(12));
        PmtInfo smallTopUp = payment("P5", "WALLET_TOPUP", "502", "20.00");
        smallTopUp.AcctDebitID = "1002";
        toBackend.processImmediateBillPayment(smallTopUp, extra);
        assertAmount(points.add(new BigDecimal(2)).toString(), loyalty.getLoyaltyPoints(12), "no points up to 20");

        BigDecimal target = balance("2001"), w1Before = wallet("5550101");
        // The 20.00 redeem debits wallet 5550101 and credits account 2001. A redeem that fails
        // keeps status 10504 and leaves 2001 as it was.
        assertEquals(0, toBackend.processImmediateBillPayment(redeem("P6", "20.00", "2001"), extra).getStatusCode());
        assertAmount(w1Before.subtract(new BigDecimal("20")).toString(), wallet("5550101"));
        assertAmount(target.add(new BigDecimal("20.00")).toString(), balance("2001"));
        PmtTrnRslt failed = toBackend.processImmediateBillPayment(redeem("P7", "100000.00", "2001"), extra);
        assertEquals(10504, failed.getStatusCode(), "a failed redeem keeps its status");
        assertAmount(target.add(new BigDecimal("20.00")).toString(), balance("2001"));
    }

    @Test
    void walletPaymentWhoseBankLegFailsReportsTheFailure() throws Exception {
        HashMap<String, Object> extra = new HashMap<>();
        PmtInfo topUp = payment("P8", "WALLET_TOPUP", "502", "100.00");
        topUp.AcctDebitID = "1003";
        // The top-up of 100.00 needs a debit from account 1003, which holds 40.00. The debit fails
        // and 10504 is reported in both getStatusCode() and the status field.
        PmtTrnRslt noFunds = toBackend.processImmediateBillPayment(topUp, extra);
        assertEquals(10504, noFunds.getStatusCode(), "the bank debit failed");
        assertEquals(10504, noFunds.status);
        assertEquals("Insufficient Funds", noFunds.getStatusMsg());
        assertAmount("40.00", balance("1003"));
        // The credit to the unknown account 9999 fails, so the redeem returns 2000.
        assertEquals(2000, toBackend.processImmediateBillPayment(redeem("P9", "1.00", "9999"), extra).getStatusCode(), "the bank credit failed");
    }

    @Test
    void scheduledBillPaymentsAreProcessedAndSentToBpw() throws Exception {
        BigDecimal w1 = wallet("5550101");
        PmtInfo toWallet = payment("SP1", "WALLET", "501", "5.00");
        toWallet.getPayeeInfo().ReceiverId = "5550102";
        // Scheduled payments send their results to BPW in a single processPmtTrnRslt call, in
        // input order: SP1 succeeds and SP2 fails with 10504.
        toBackend.processScheduledBillPayments(new PmtInfo[] { toWallet, redeem("SP2", "100000.00", "2001") }, new HashMap<>());

        assertAmount(w1.subtract(new BigDecimal("5")).toString(), wallet("5550101"));
        List<Object[]> received = BPWExternalProcessor.received("processPmtTrnRslt");
        assertEquals(1, received.size());
        PmtTrnRslt[] results = (PmtTrnRslt[]) received.get(0);
        assertEquals("SP1", results[0].srvrTid);
        assertEquals(0, results[0].status);
        assertEquals("SP2", results[1].srvrTid);
        assertEquals(10504, results[1].status);
    }
}
