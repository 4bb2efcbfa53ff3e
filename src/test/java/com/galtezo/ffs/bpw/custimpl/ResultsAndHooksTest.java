/*
 * Drives the plug-in's funds allocators, result readers, status classes, reconciliation ids,
 * sign-on handler and failure hooks through the shared host context. Each test sets backend
 * settings and calls a handler from the provider bean. It then checks what BPWExternalProcessor or
 * FundAllocRsltProcessor recorded, or simulator balances and files in the scratch folder. The
 * context, settings and folder last for the whole class, so reset runs before each test.
 */
package com.galtezo.ffs.bpw.custimpl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galtezo.ffs.bpw.interfaces.FundsAllocInfo;
import com.galtezo.ffs.bpw.interfaces.FundsAllocRslt;
import com.galtezo.ffs.bpw.interfaces.FundsAllocator;
import com.galtezo.ffs.bpw.interfaces.IntraTrnInfo;
import com.galtezo.ffs.bpw.interfaces.IntraTrnRslt;
import com.galtezo.ffs.bpw.interfaces.PmtInfo;
import com.galtezo.ffs.bpw.interfaces.PmtTrnRslt;
import com.galtezo.ffs.bpw.interfaces.Reconcilable;
import com.galtezo.ffs.bpw.interfaces.ReconciliationConfig;
import com.galtezo.ffs.bpw.interfaces.TransferInfo;
import com.galtezo.ffs.bpw.interfaces.WireInfo;
import com.galtezo.ffs.bpw.custimpl.interfaces.PmtResult;
import com.galtezo.ffs.bpw.custimpl.interfaces.ReconciliationProvider;
import com.galtezo.ffs.bpw.custimpl.interfaces.TransactionStatusProvider;
import com.galtezo.ffs.bpw.custimpl.interfaces.RevertFundsAllocResult;
import com.galtezo.ffs.bpw.master.BPWExternalProcessor;
import com.galtezo.ffs.bpw.master.FundAllocRsltProcessor;
import com.galtezo.msgbroker.generated.MessageBroker.mdf.IFX14.TypeCustId;
import com.galtezo.msgbroker.generated.MessageBroker.mdf.IFX14.TypeSignonCert;
import com.galtezo.msgbroker.generated.MessageBroker.mdf.IFX14.TypeSignonPswd;
import com.galtezo.msgbroker.generated.MessageBroker.mdf.IFX14.TypeSignonRq;
import com.galtezo.msgbroker.generated.MessageBroker.mdf.IFX14.TypeSignonRq_1;
import com.galtezo.msgbroker.generated.MessageBroker.mdf.IFX14.TypeSignonRs;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Area B jobs 7-10 (funds allocation, result readers, status, reconciliation, hooks) through the ExampleHost context. */
class ResultsAndHooksTest extends HostContextTest {

    /**
     * Settings and recorded calls outlive a test because the context starts once per class.
     * Restoring backend types to "0" and clearing both recorders lets received see only the
     * current test's arrays, in whatever order the tests run.
     */
    @BeforeEach
    void reset() {
        setting("bpw.fundalloc.backend.type", "0");
        setting("bpw.intra.backend.type", "0");
        setting("bpw.intra.server.crash", "false");
        BPWExternalProcessor.clearReceived();
        FundAllocRsltProcessor.clearReceived();
    }

    /**
     * Every fund shares customer 501, bank 111000025, credit account PAYEE-7, USD and batch key
     * FA; tests vary only id, event sequence, debit account and amount, and the fixed fields come
     * back in the results and the file line.
     */
    static FundsAllocInfo fund(String srvrTid, int eventSequence, String debitAcct, String amount) {
        FundsAllocInfo fund = new FundsAllocInfo();
        fund.srvrTid = srvrTid;
        fund.eventSequence = eventSequence;
        fund.customerId = "501";
        fund.bankId = "111000025";
        fund.acctDebitId = debitAcct;
        fund.acctDebitType = "Checking";
        fund.acctCreditId = "PAYEE-7";
        fund.amount = amount;
        fund.curDef = "USD";
        fund.payeeID = "7";
        fund.payeeName = "Power Co";
        fund.batchKey = "FA";
        return fund;
    }

    /**
     * Intrabank transfer from 1001 Checking to 1002 Savings with event sequence 1 and batch key
     * B8, which the status test expects to be carried over.
     */
    static IntraTrnInfo transfer(String srvrTid, String amount) {
        IntraTrnInfo info = new IntraTrnInfo();
        info.srvrTid = srvrTid;
        info.eventSequence = 1;
        info.customerId = "501";
        info.acctIdFrom = "1001";
        info.acctTypeFrom = "Checking";
        info.acctIdTo = "1002";
        info.acctTypeTo = "Savings";
        info.amount = amount;
        info.curDef = "USD";
        info.batchKey = "B8";
        return info;
    }

    /**
     * The generic cast is unchecked here; the caller's array type is checked on assignment, so the
     * recorded array must really have that element type.
     */
    static <T> T[] received(List<Object[]> arrays) {
        assertEquals(1, arrays.size(), "one array handed on");
        @SuppressWarnings("unchecked")
        T[] items = (T[]) arrays.get(0);
        return items;
    }

    @Test
    void fundsVerificationChargesTheDebitAccountThroughTheSimulator() throws Exception {
        BigDecimal before = balance("1001");
        // Traced: FA-0 has event sequence 0 and gets no result; FA-1 takes 100.00 from 1001; FA-2
        // asks 500.00 of 1003, which holds 40.00; FA-3 names account 9999.
        provider().getFundsAllocatorInstance().addFundsVerification(new FundsAllocInfo[] { fund("FA-0", 0, "1001", "1.00"),
                fund("FA-1", 1, "1001", "100.00"), fund("FA-2", 1, "1003", "500.00"), fund("FA-3", 1, "9999", "1.00") });

        FundsAllocRslt[] results = received(FundAllocRsltProcessor.received("ProcessFundAllocRslt"));
        assertEquals(3, results.length, "only event sequence 1 is allocated");
        assertEquals("FA-1", results[0].srvrTid);
        assertEquals(0, results[0].status);
        assertEquals("501", results[0].customerId);
        assertEquals("FA", results[0].batchKey);
        // Results keep input order, so index 1 is FA-2 and index 2 is FA-3.
        assertEquals(10504, results[1].status, "insufficient funds");
        assertEquals(2000, results[2].status, "unknown account");
        // Only the allocated fund moves money: 1001 drops by exactly 100.00, and the rejected 1003
        // keeps its 40.00.
        assertEquals(0, before.subtract(new BigDecimal("100.00")).compareTo(balance("1001")));
        assertEquals(0, new BigDecimal("40.00").compareTo(balance("1003")));
    }

    @Test
    void fundsAllocationByLoopBackAndByFile() throws Exception {
        BigDecimal before = balance("1001");
        // The allocator is fetched once and the backend type is changed afterwards, so the setting
        // is read on each call, not when the instance is built.
        FundsAllocator allocator = provider().getFundsAllocatorInstance();
        setting("bpw.fundalloc.backend.type", "1");
        assertEquals(0, allocator.processFundsAllocation(fund("FA-4", 1, "1001", "30.00")));
        assertEquals(0, before.compareTo(balance("1001")), "loop-back leaves the bank untouched");

        setting("bpw.fundalloc.backend.type", "2");
        assertEquals(0, allocator.processFundsAllocation(fund("FA-5", 1, "1001", "30.00")));
        // The file backend writes one comma-separated line per fund into FundsAlloc.<digits>.dat:
        // srvrTid, customer, bank, debit account and type, amount, currency, payee id and name.
        // Neither type 1 nor type 2 touches the balance.
        File[] files = folder.listFiles((dir, name) -> name.matches("FundsAlloc\\.\\d+\\.dat"));
        assertEquals(1, files.length);
        assertEquals(List.of("FA-5, 501, 111000025, 1001, Checking, 30.00, USD, 7, Power Co"), Files.readAllLines(files[0].toPath()));
        assertEquals(0, before.compareTo(balance("1001")));
    }

    @Test
    void xferResultHandsTheFileBackendsTransfersToBpwAndDeletesTheFile() throws Exception {
        setting("bpw.intra.backend.type", "2");
        // Backend type 2 stores the transfers in TransferInfo.dat; clearing afterwards drops
        // anything recorded while storing, so received counts only the reader's hand-off.
        provider().getToBackendInstance().ProcessIntraTrn(new IntraTrnInfo[] { transfer("X-1", "10.00"), transfer("X-2", "20.00") });
        BPWExternalProcessor.clearReceived();

        provider().getXferResultInstance().ProcessXferRslt("BATCH-8");

        // The reader hands on TransferInfo objects built from the file. The batch key passed in
        // becomes the dbTransKey, acctIdTo becomes the to-account, and each is marked POSTEDON
        // with an MTS_ confirmation number.
        IntraTrnRslt[] results = received(BPWExternalProcessor.received("processIntraTrnRslt"));
        assertEquals(2, results.length);
        TransferInfo second = (TransferInfo) results[1];
        assertEquals("X-2", second.getSrvrTId());
        assertEquals("20.00", second.getAmount());
        assertEquals("1002", second.getAccountToNum());
        assertEquals("BATCH-8", second.getDbTransKey());
        assertEquals("POSTEDON", second.getPrcStatus());
        assertTrue(second.getConfirmNum().startsWith("MTS_"), second.getConfirmNum());
        assertFalse(new File(folder, "TransferInfo.dat").exists(), "the file is deleted once read");
    }

    @Test
    void xferResultKeepsTheFileWhenTheServerCrashes() throws Exception {
        setting("bpw.intra.backend.type", "2");
        provider().getToBackendInstance().ProcessIntraTrn(new IntraTrnInfo[] { transfer("C-1", "1.00"), transfer("C-2", "2.00"), transfer("C-3", "3.00") });
        BPWExternalProcessor.clearReceived();
        // Crash is switched on only after the file is written, so the write is complete and only
        // the reading is cut short.
        setting("bpw.intra.server.crash", "true");

        provider().getXferResultInstance().ProcessXferRslt("BATCH-C");

        IntraTrnRslt[] results = received(BPWExternalProcessor.received("processIntraTrnRslt"));
        assertEquals(3, results.length, "the partly processed list still reaches BPW");
        assertEquals("POSTEDON", ((TransferInfo) results[1]).getPrcStatus());
        // Of three transfers the second is posted and the third has no status, yet the partial
        // list is still handed on and the file is kept.
        assertNull(((TransferInfo) results[2]).getPrcStatus(), "processing stopped past the middle");
        assertTrue(new File(folder, "TransferInfo.dat").exists(), "kept for the next run");
        // Deleted here so later tests that write and read TransferInfo.dat do not find these three
        // transfers.
        Files.delete(Path.of(folder.getPath(), "TransferInfo.dat"));
    }

    @Test
    void xferResultKeepsTheFileWhenBpwFails() throws Exception {
        setting("bpw.intra.backend.type", "2");
        provider().getToBackendInstance().ProcessIntraTrn(new IntraTrnInfo[] { transfer("K-1", "1.00") });
        // failOn makes processIntraTrnRslt throw; the reader must pass the failure up and leave
        // the file in place.
        BPWExternalProcessor.failOn("processIntraTrnRslt");
        try {
            assertThrows(Exception.class, () -> provider().getXferResultInstance().ProcessXferRslt("BATCH-K"));
            assertTrue(new File(folder, "TransferInfo.dat").exists(), "kept for the next run");
        } finally {
            BPWExternalProcessor.clearReceived();
        }
        // The rerun succeeds after the clear above, reading the kept file and delivering K-1, the
        // only transfer written.
        provider().getXferResultInstance().ProcessXferRslt("BATCH-K");
        assertEquals("K-1", ((TransferInfo) received(BPWExternalProcessor.received("processIntraTrnRslt"))[0]).getSrvrTId());
    }

    @Test
    void resultsThatTheHostCannotStoreFailTheCall() throws Exception {
        // A valid result line, so both payment readers reach the hand-off that is made to fail.
        Files.writeString(Path.of(folder.getPath(), "SampleFulfillment Payments.out"), "P-1|501|PAID\n");
        FundAllocRsltProcessor.failOn("ProcessFundAllocRslt");
        BPWExternalProcessor.failOn("processPmtTrnRslt");
        try {
            // Each failing hand-off must surface as an exception from the handler: funds
            // verification through FundAllocRsltProcessor, and both payment readers through
            // processPmtTrnRslt.
            assertThrows(Exception.class, () -> provider().getFundsAllocatorInstance()
                    .addFundsVerification(new FundsAllocInfo[] { fund("FA-7", 1, "1001", "1.00") }));
            assertThrows(Exception.class, () -> provider().getSamplePmtResultInstance().ProcessPmtRslt("PB"));
            assertThrows(Exception.class, () -> provider().getMobilePmtResultInstance().ProcessPmtRslt("PB"));
        } finally {
            // Clearing in finally keeps the forced failures out of later tests.
            FundAllocRsltProcessor.clearReceived();
            BPWExternalProcessor.clearReceived();
        }
    }

    @Test
    void paymentResultReadersHandEveryResultLineToBpw() throws Exception {
        // Four lines: P-1 paid, P-2 with its memo in lower case, P-3 with an empty customer field,
        // and a line with no separators; only the first two produce results.
        Files.writeString(Path.of(folder.getPath(), "SampleFulfillment Payments.out"),
                "P-1|501|PAID\nP-2|502|error\nP-3||ERROR\nnot a result line\n");
        // Both readers read the same file in turn, so the sample reader must leave it in place for
        // the mobile one.
        for (String reader : List.of("sample", "mobile")) {
            BPWExternalProcessor.clearReceived();
            if (reader.equals("sample")) {
                provider().getSamplePmtResultInstance().ProcessPmtRslt("PB");
            } else {
                provider().getMobilePmtResultInstance().ProcessPmtRslt("PB");
            }
            PmtTrnRslt[] results = received(BPWExternalProcessor.received("processPmtTrnRslt"));
            assertEquals(2, results.length, reader + ": lines without three fields are skipped");
            assertEquals("P-1", results[0].srvrTid);
            assertEquals("501", results[0].customerID);
            // PAID maps to status 0, and the caller's batch key PB is stamped on the result.
            assertEquals(0, results[0].status);
            assertEquals("PB", results[0].batchKey);
            assertEquals("P-2", results[1].srvrTid);
            assertEquals(2000, results[1].status, "memo ERROR in any case");
        }
    }

    @Test
    void fundsResultReportsItsSampleResultAndTheOtherResultHooksReportNothing() throws Exception {
        // FundsResult reports one fixed result, customer 12341234 and id 48, through
        // BPWExternalProcessor rather than FundAllocRsltProcessor, stamped with the batch key
        // passed in.
        provider().getFundsResultInstance().ProcessFundsRslt("FB");
        FundsAllocRslt[] results = received(BPWExternalProcessor.received("ProcessFundAllocRslt"));
        assertEquals("12341234", results[0].customerId);
        assertEquals("48", results[0].srvrTid);
        assertEquals(0, results[0].status);
        assertEquals("FB", results[0].batchKey);

        BPWExternalProcessor.clearReceived();
        PmtResult pmtResult = provider().getPmtResultInstance();
        // Even with an FI list set, PmtResult and RevertFundsAllocResult hand nothing to BPW on
        // either checked channel.
        pmtResult.setScheduleFIIDList(new ArrayList<>(List.of("FI1")));
        pmtResult.ProcessPmtRslt("PB");
        RevertFundsAllocResult revert = provider().getRevertFundsAllocResultInstance();
        revert.setScheduleFIIDList(new ArrayList<>(List.of("FI1")));
        revert.ProcessRevertFundsAllocRslt("RB");
        assertTrue(BPWExternalProcessor.received("processPmtTrnRslt").isEmpty());
        assertTrue(BPWExternalProcessor.received("ProcessFundAllocRslt").isEmpty());
    }

    @Test
    void statusClassesAnswerForEveryItemInOrder() throws Exception {
        TransactionStatusProvider provider = context.getBean("transactionStatusProviderImpl", TransactionStatusProvider.class);
        HashMap<String, Object> extra = new HashMap<>();
        // Transfer status answers one result per input, in order, with status 0 and the input's
        // batch key; an empty array gives null rather than an empty array.
        IntraTrnRslt[] transfers = provider.getTransferStatusInstance()
                .getTransferStatus(new IntraTrnInfo[] { transfer("S-1", "1.00"), transfer("S-2", "2.00") }, extra);
        assertEquals(2, transfers.length);
        assertEquals("S-2", transfers[1].srvrTid);
        assertEquals(0, transfers[1].status);
        assertEquals("B8", transfers[1].batchKey);
        assertNull(provider.getTransferStatusInstance().getTransferStatus(new IntraTrnInfo[0], extra));

        PmtInfo pmt = new PmtInfo();
        pmt.SrvrTID = "SP-1";
        pmt.CustomerID = "501";
        // Payment status copies the server transaction id and the customer id and reports status
        // 0.
        PmtTrnRslt[] pmts = provider.getPaymentStatusInstance().getPaymentStatus(new PmtInfo[] { pmt }, extra);
        assertEquals("SP-1", pmts[0].srvrTid);
        assertEquals("501", pmts[0].customerID);
        assertEquals(0, pmts[0].status);

        TransferInfo ext = new TransferInfo();
        ext.setSrvrTId("SE-1");
        // Status code 2000 is set first to show that the external status call overwrites it with 0
        // on the very object passed in, and marks that object POSTEDON.
        ext.setStatusCode(2000);
        TransferInfo[] exts = provider.getExtTransferStatusInstance().getExernalTransferStatus(new TransferInfo[] { ext }, extra);
        assertSame(ext, exts[0]);
        assertEquals("POSTEDON", ext.getPrcStatus());
        assertEquals(0, ext.getStatusCode());
        assertNull(provider.getExtTransferStatusInstance().getExernalTransferStatus(null, extra));
    }

    @Test
    void reconciliationIdsCarryTheTypePrefixAndTodayIn32Characters() throws Exception {
        String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
        for (String name : List.of("reconciliationProviderImpl", "c4bReconciliationProviderImpl")) {
            ReconciliationProvider provider = context.getBean(name, ReconciliationProvider.class);
            ReconciliationConfig config = provider.getReconciliationConfigInstance();
            String first = config.getReconciliationId(new IntraTrnInfo(), null);
            // An id is a prefix, zero padding, today as yyyyMMdd and 13 digits, 32 characters in
            // all, so ITR gets 32 - 3 - 8 - 13 = 8 zeros and WT gets 9.
            assertTrue(first.matches("ITR0+" + today + "\\d{13}") && first.length() == 32, first);
            assertTrue(config.getReconciliationId(new PmtInfo(), null).matches("PMT0+" + today + "\\d{13}"));
            assertTrue(config.getReconciliationId(new TransferInfo(), null).matches("ETF0+" + today + "\\d{13}"));
            String wire = config.getReconciliationId(new WireInfo(), null);
            assertTrue(wire.matches("WT0+" + today + "\\d{13}") && wire.length() == 32, wire);
            // Ids must be unique per call, not just per type and day.
            assertFalse(first.equals(config.getReconciliationId(new IntraTrnInfo(), null)), "each transaction gets its own id");
            // A null transaction and a Reconcilable of none of the four types both throw.
            assertThrows(Exception.class, () -> config.getReconciliationId(null, null));
            assertThrows(Exception.class, () -> config.getReconciliationId(new Reconcilable() {}, null));
        }
    }

    @Test
    void handlerProviderHandsOutAFundsAllocatorThatPostsOnTheSimulator() throws Exception {
        BigDecimal before = balance("1001");
        // The static handler provider gives an allocator that, with the backend type reset to 0,
        // posts on the simulator, unlike types 1 and 2 above.
        FundsAllocator allocator = (FundsAllocator) BPWBackendHandlerProvider.getBackendHandler(FundsAllocator.class);
        assertEquals(0, allocator.processFundsAllocation(fund("FA-6", 1, "1001", "12.00")));
        assertEquals(0, before.subtract(new BigDecimal("12.00")).compareTo(balance("1001")));
    }

    @Test
    void ifxSignOnAnswersForAPasswordOrCertificateSignOn() throws Exception {
        IFXSignOnHandler handler = new IFXSignOnHandler();
        // __memberName picks which sign-on branch is read; a null request gets null back.
        assertNull(handler.processIFXSignOn(null));

        TypeSignonRq rq = new TypeSignonRq();
        rq.SignonRq_1Exists = true;
        rq.SignonRq_1 = new TypeSignonRq_1();
        rq.SignonRq_1.__memberName = "SignonPswd";
        rq.SignonRq_1.SignonPswd = new TypeSignonPswd();
        rq.SignonRq_1.SignonPswd.CustId = new TypeCustId();
        rq.SignonRq_1.SignonPswd.CustId.CustLoginIdExists = true;
        rq.SignonRq_1.SignonPswd.CustId.CustLoginId = "jdoe";
        rq.SignonRq_1.SignonPswd.CustId.SPName = "BANK";
        // A password sign-on echoes the login id and SPName with status code 0 and severity INFO.
        TypeSignonRs rs = handler.processIFXSignOn(rq);
        assertEquals("jdoe", rs.SignonRs_1.CustId.CustLoginId);
        assertEquals("BANK", rs.SignonRs_1.CustId.SPName);
        assertEquals("0", rs.SignonRs_1.Status.StatusCode.data);
        assertEquals("INFO", rs.SignonRs_1.Status.Severity.data);

        // The same request is reused with only the member name switched; the response then carries
        // the permanent id and no login id, although the password data is still set on the
        // request.
        rq.SignonRq_1.__memberName = "SignonCert";
        rq.SignonRq_1.SignonCert = new TypeSignonCert();
        rq.SignonRq_1.SignonCert.CustId = new TypeCustId();
        rq.SignonRq_1.SignonCert.CustId.CustPermIdExists = true;
        rq.SignonRq_1.SignonCert.CustId.CustPermId = "P-77";
        rs = handler.processIFXSignOn(rq);
        assertTrue(rs.SignonRs_1.CustId.CustPermIdExists);
        assertEquals("P-77", rs.SignonRs_1.CustId.CustPermId);
        assertNull(rs.SignonRs_1.CustId.CustLoginId);
    }

    @Test
    void failedItemAndCustomBackendHooksLogWhatTheyAreGiven() throws Exception {
        PmtInfo pmt = new PmtInfo();
        pmt.SrvrTID = "FP-1";
        pmt.Status = "FAILEDON";
        IntraTrnInfo xfer = transfer("FT-1", "1.00");
        xfer.status = "FAILEDON";
        WireInfo wire = new WireInfo();
        wire.srvrTid = "FW-1";
        // The hooks report by printing, so System.out is swapped for a buffer and restored in
        // finally, whatever the hooks throw.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            provider().getFailedPaymentInstance().processFailedPayments(new PmtInfo[] { pmt });
            provider().getFailedTransferInstance().processFailedTransfers(new IntraTrnInfo[] { xfer });
            provider().getFailedWireInstance().processFailedWires(new WireInfo[] { wire }, new Hashtable());
            provider().getCustomBackendInstance().processCustomImpl();
            provider().getMyCustomBackendInstance().processCustomImpl();
        } finally {
            System.setOut(out);
        }
        String log = printed.toString();
        // Payments print SrvrTID and Status, and transfers print srvrTid and status, following
        // each type's field names; the two custom backend getters must print distinct markers.
        assertTrue(log.contains("SrvrTID=FP-1,Status=FAILEDON"), log);
        assertTrue(log.contains("srvrTid=FT-1,status=FAILEDON"), log);
        assertTrue(log.contains("+++ CustomBackend.processCustomImpl()") && log.contains("+++ MyCustomBackend.processCustomImpl()"), log);
    }
}
