/*
 * Exercises the transfer handlers, the transfer result reader and the funds processing and funds
 * result beans taken from a BackendProvider. The tests check the status each sets on TransferInfo
 * beans, the files written or read under the test folder, and the arrays handed to
 * BPWExternalProcessor. Those calls are recorded per method name and read back by call index.
 * Failures are forced with BPWExternalProcessor.failOn and FileReader.failAfterFirstRead, and each
 * test resets them in a finally block so later calls and tests run normally.
 */
package com.galtezo.ffs.bpw.custimpl.transfers;

import com.galtezo.ffs.bpw.custimpl.interfaces.BackendProvider;
import com.galtezo.ffs.bpw.custimpl.transfers.interfaces.TransferBackendResult;
import com.galtezo.ffs.bpw.custimpl.transfers.interfaces.TransferFundsProcessing;
import com.galtezo.ffs.bpw.custimpl.transfers.interfaces.TransferFundsResult;
import com.galtezo.ffs.bpw.interfaces.TransferInfo;
import com.galtezo.ffs.bpw.interfaces.ValueInfo;
import com.galtezo.ffs.bpw.master.BPWExternalProcessor;
import com.galtezo.ffs.bpw.custimpl.HostContextTest;
import com.galtezo.ffs.interfaces.FFSException;
import com.sap.banking.io.beans.FileReader;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Jobs 14 (SWIFT, BAS, CUSTOM), 16, 17 and 18 through the providers of the example host's context. */
class TransferBackendTest extends HostContextTest {
    /**
     * Set once by start before any test runs and shared by every test.
     */
    static BackendProvider provider;

    @BeforeAll
    static void start() {
        provider = provider();
    }

    /**
     * The recorded calls are static, so without this, received(method, 0) could return a call left
     * over from an earlier test.
     */
    @BeforeEach
    void clear() {
        BPWExternalProcessor.clearReceived();
    }

    /**
     * The fixed fields feed the SWIFT expectations: 250.5 USD to post 20300115 gives
     * :32A:300115USD250,50, and accounts 1001 and EXT-77 and routing 021000021 give :50K:, :59:
     * and :57D:. Event id 0 and 2 mark the start and end entries of a batch. The memo OCB ERROR is
     * what the BAS test uses to force a backend failure.
     */
    static TransferInfo transfer(String eventId, String id, String memo) {
        TransferInfo t = new TransferInfo();
        t.setEventId(eventId);
        t.setSrvrTId(id);
        t.setCustomerId("501");
        t.setAction("Add");
        t.setMemo(memo);
        t.setAmount("250.5");
        t.setAmountCurrency("USD");
        t.setDateToPost("20300115");
        t.setAccountFromNum("1001");
        t.setBankToRtn("021000021");
        t.setAccountToNum("EXT-77");
        return t;
    }

    /**
     * Casts the element recorded for the call'th call of method, so a recorded element that is not
     * a TransferInfo[] ends in a ClassCastException.
     */
    static TransferInfo[] received(String method, int call) {
        return (TransferInfo[]) BPWExternalProcessor.received(method).get(call);
    }

    @Test
    void providersChooseTheExternalTransferHandlerByType() throws Exception {
        // c4b is a second provider looked up by bean name. On it, type c4b gives the BAS handler
        // and FEDWIRE gives the ACH-compatible one, as does a null type on the shared provider.
        BackendProvider c4b = (BackendProvider) context.getBean("c4bBackendProviderImpl");
        assertInstanceOf(BASTransferBackendHandler.class, c4b.getExternalTransferBackendHandlerInstance("c4b"));
        assertInstanceOf(CompatibleACHTransferBackendHandler.class, provider.getExternalTransferBackendHandlerInstance(null));
        assertInstanceOf(CompatibleACHTransferBackendHandler.class, c4b.getExternalTransferBackendHandlerInstance("FEDWIRE"));
    }

    @Test
    void basAndCustomHandlersPostThroughToBackend() throws Exception {
        TransferInfo ok = transfer("1", "B1", null);
        // Only the memo differs from B1, so B1 in the same array is expected to post while B2 ends
        // as BACKENDFAILED with status code 99.
        TransferInfo failed = transfer("1", "B2", "OCB ERROR");
        provider.getExternalTransferBackendHandlerInstance("bas").processTransfer(new TransferInfo[] {ok, failed}, null);
        assertEquals("POSTEDON", ok.getPrcStatus());
        assertEquals("BACKENDFAILED", failed.getPrcStatus());
        assertEquals(99, failed.getStatusCode());
        TransferInfo custom = transfer("1", "C-1", null);
        provider.getExternalTransferBackendHandlerInstance("CUSTOM").processTransfer(new TransferInfo[] {custom}, null);
        assertEquals("POSTEDON", custom.getPrcStatus());
        // Two result calls are expected, one for each processTransfer call above.
        assertEquals(2, BPWExternalProcessor.received("processTransferBackendlRslt").size());
    }

    @Test
    void swiftHandlerWritesOneMT103PerTransfer() throws Exception {
        TransferInfo t1 = transfer("1", "S1", "Rent March");
        TransferInfo t2 = transfer("1", "S2", null);
        // The id-less entries with event ids 0 and 2 bracket the two transfers. They add no
        // message, since only two {4: blocks are expected, yet they are still passed on to BPW.
        TransferInfo[] run = {transfer("0", null, null), t1, t2, transfer("2", null, null)};
        provider.getExternalTransferBackendHandlerInstance("SWIFT").processTransfer(run, null);
        // Both transfers are expected in a single .SWIFT file in the export folder.
        File[] files = new File(folder, "export").listFiles((dir, name) -> name.endsWith(".SWIFT"));
        assertEquals(1, files.length);
        String text = Files.readString(files[0].toPath());
        // Splitting on {4: gives one piece more than the number of blocks, so two messages give
        // three pieces.
        assertEquals(2, text.split("\\{4:").length - 1);
        // The date 20300115 becomes 300115, the amount 250.5 becomes 250,50, :57D: puts //FW
        // before the routing number, and each line ends in CRLF.
        assertTrue(text.contains(":20:S1\r\n:23B:CRED\r\n:32A:300115USD250,50\r\n:50K:/1001\r\n:57D://FW021000021\r\n:59:/EXT-77\r\n:70:Rent March\r\n"));
        assertEquals("POSTEDON", t2.getPrcStatus());
        // Posting is expected to copy the date to post into the posted date.
        assertEquals("20300115", t2.getDatePosted());
        // The whole run reaches BPW in its original order, marker entries included.
        assertEquals(Arrays.asList(run), Arrays.asList(received("processTransferBackendlRslt", 0)));
    }

    @Test
    void transferResultsFileGoesToBpwAndIsDeleted() throws Exception {
        // The reader is expected to pick its file by the FIID set below, so the name carries 1000.
        File dat = new File(folder, "temp/ETFTRN_1000.dat");
        dat.getParentFile().mkdirs();
        // Fields are split on semicolons, and the first, second and fifth become srvrTId,
        // prcStatus and confirmMsg. The bad line has no separators and is expected to be skipped,
        // so three lines give two results.
        Files.writeString(dat.toPath(), "T1;POSTEDON;20300115;C-1;Posted\nbad line\nT2;FAILEDON;20300116;C-2;No account\n");
        TransferBackendResult result = provider.getTransferBackendResultInstance();
        result.setFIID("1000");
        result.setProcessId("P7");
        result.processTransferRslt(null, null);
        TransferInfo[] rslt = received("processTransferBackendlRslt", 0);
        assertEquals(2, rslt.length);
        assertEquals("T2", rslt[1].getSrvrTId());
        assertEquals("FAILEDON", rslt[1].getPrcStatus());
        assertEquals("No account", rslt[1].getConfirmMsg());
        // FIID and process id are not in the file; the reader takes them from setFIID and
        // setProcessId.
        assertEquals("1000", rslt[1].getFIId());
        assertEquals("P7", rslt[1].getLastProcessId());
        // Once BPW has accepted the results, the file is expected to be deleted.
        assertFalse(dat.exists());
    }

    @Test
    void transferResultsFileIsKeptUntilBpwHasThem() throws Exception {
        File dat = new File(folder, "temp/ETFTRN_1001.dat");
        dat.getParentFile().mkdirs();
        Files.writeString(dat.toPath(), "T1;POSTEDON;20300115;C-1;Posted\nT2;FAILEDON;20300116;C-2;No account\n");
        TransferBackendResult result = provider.getTransferBackendResultInstance();
        result.setFIID("1001");
        try {
            // First failure: BPW rejects the results, so the FFSException must reach the caller
            // and the file must stay.
            BPWExternalProcessor.failOn("processTransferBackendlRslt");
            assertThrows(FFSException.class, () -> result.processTransferRslt(null, null));
        } finally {
            // The successful call at the end relies on this reset ending the forced BPW failure.
            BPWExternalProcessor.clearReceived();
        }
        try {
            // Second failure: the file can be read once and then fails, so a read error also
            // leaves the file in place and sends nothing.
            FileReader.failAfterFirstRead("temp/ETFTRN_1001.dat");
            assertThrows(IOException.class, () -> result.processTransferRslt(null, null));
        } finally {
            // Null turns the forced read failure off.
            FileReader.failAfterFirstRead(null);
        }
        assertTrue(BPWExternalProcessor.received("processTransferBackendlRslt").isEmpty());
        assertTrue(dat.exists());
        // With both failures gone, the same file is read in full (two results) and only now
        // deleted.
        result.processTransferRslt(null, null);
        assertEquals(2, received("processTransferBackendlRslt", 0).length);
        assertFalse(dat.exists());
    }

    @Test
    void immediateFundsAndRevertGoToBpw() throws Exception {
        TransferFundsProcessing funds = provider.getTransferFundsProcessingInstance();
        // The transfer whose server id is a single blank is expected to be dropped, leaving one
        // result.
        funds.processImmediateTransferFunds(new TransferInfo[] {transfer("1", "F1", null), transfer("1", " ", null)}, null);
        TransferInfo[] rslt = received("processTransferFundRslt", 0);
        assertEquals(1, rslt.length);
        assertEquals("FUNDSPROCESSED", rslt[0].getPrcStatus());
        // Each processed transfer carries a ValueInfo under the ext info key Any name #1 with
        // action add.
        assertEquals("add", ((ValueInfo) rslt[0].getExtInfo().get("Any name #1")).getAction());
        funds.revertImmediateTransferFunds(new TransferInfo[] {transfer("1", "F1", null)}, null);
        assertEquals("FUNDSREVERTED", received("processTransferFundRevertRslt", 0)[0].getPrcStatus());
    }

    @Test
    void scheduledFundsAndRevertAreWrittenAndReadBack() throws Exception {
        TransferFundsProcessing funds = provider.getTransferFundsProcessingInstance();
        // The cancelled transfer is expected to stay out of the funds file, which lists only X1,
        // X3 and X4.
        TransferInfo cancelled = transfer("1", "X2", null);
        cancelled.setAction("Cancel");
        // a batch that starts and ends in one call, then one more batch
        funds.processScheduledTransferFunds(new TransferInfo[] {transfer("0", "START", null), transfer("1", "X1", null),
                cancelled, transfer("1", "X3", null), transfer("2", "END", null)}, null);
        // The second batch appends to the same file rather than replacing it, so X4 follows X1 and
        // X3.
        funds.processScheduledTransferFunds(new TransferInfo[] {transfer("0", "START", null), transfer("1", "X4", null),
                transfer("2", "END", null)}, null);
        // Reverts are kept apart from the processed file, so X5 is missing there yet comes back
        // from processRevertTransferFundsRslt.
        funds.revertScheduledTransferFunds(new TransferInfo[] {transfer("0", "START", null), transfer("1", "X5", null),
                transfer("2", "END", null)}, null);
        // START and END entries are not written, and each line keeps only srvrTId and customerId.
        assertEquals(List.of("srvrTId=X1;customerId=501", "srvrTId=X3;customerId=501", "srvrTId=X4;customerId=501"),
                Files.readAllLines(new File(folder, "TransferFundsProcessing.dat").toPath()));
        TransferFundsResult result = provider.getTransferFundsResultInstance();
        // The FIID from this list is expected on the results read back, checked here as 1000 on
        // X4.
        result.setScheduleFIIDList(new ArrayList<>(List.of("1000")));
        result.setProcessId("P8");
        result.processTransferFundsRslt(null, null);
        result.processRevertTransferFundsRslt(null, null);
        // The three file lines come back as one array in file order, so X4 is last.
        TransferInfo[] processed = received("processTransferFundRslt", 0);
        assertEquals(3, processed.length);
        assertEquals("X4", processed[2].getSrvrTId());
        assertEquals("FUNDSPROCESSED", processed[2].getPrcStatus());
        assertEquals("1000", processed[2].getFIId());
        TransferInfo[] reverted = received("processTransferFundRevertRslt", 0);
        assertEquals("X5", reverted[0].getSrvrTId());
        assertEquals("FUNDSREVERTED", reverted[0].getPrcStatus());
    }

    @Test
    void fundsFailuresReachTheCaller() throws Exception {
        TransferFundsProcessing funds = provider.getTransferFundsProcessingInstance();
        TransferFundsResult result = provider.getTransferFundsResultInstance();
        File processed = new File(folder, "TransferFundsProcessing.dat"), reverted = new File(folder, "RevertTransferFunds.dat");
        // With both files gone, each result reader is expected to throw FileNotFoundException.
        processed.delete();
        reverted.delete();
        assertThrows(FileNotFoundException.class, () -> result.processTransferFundsRslt(null, null));
        assertThrows(FileNotFoundException.class, () -> result.processRevertTransferFundsRslt(null, null));
        // A one-line file each lets the result readers reach BPW and meet the forced failure.
        Files.writeString(processed.toPath(), "srvrTId=X9;customerId=501\n");
        Files.writeString(reverted.toPath(), "srvrTId=X9;customerId=501\n");
        TransferInfo[] one = {transfer("1", "F9", null)};
        try {
            BPWExternalProcessor.failOn("processTransferFundRslt");
            BPWExternalProcessor.failOn("processTransferFundRevertRslt");
            // Both immediate calls and both result readers must pass BPW's FFSException on to the
            // caller.
            assertThrows(FFSException.class, () -> funds.processImmediateTransferFunds(one, null));
            assertThrows(FFSException.class, () -> funds.revertImmediateTransferFunds(one, null));
            assertThrows(FFSException.class, () -> result.processTransferFundsRslt(null, null));
            assertThrows(FFSException.class, () -> result.processRevertTransferFundsRslt(null, null));
            // a funds file that cannot be written fails the scheduled call
            processed.delete();
            // A directory in the file's place makes the write fail with an IOException.
            processed.mkdir();
            assertThrows(IOException.class, () -> funds.processScheduledTransferFunds(new TransferInfo[] {
                    transfer("0", "START", null), transfer("1", "X6", null), transfer("2", "END", null)}, null));
        } finally {
            // Resets the forced failures and removes both files so later tests start without them.
            BPWExternalProcessor.clearReceived();
            processed.delete();
            reverted.delete();
        }
    }
}
