/*
 * Tests the wire handlers that BackendProvider hands out: approval, approval results, revert
 * results, the wire backend and backend results. Batch approval and backend processing act only on
 * wires with event sequence 1 and send them to BPWExternalProcessor. The immediate calls stamp
 * every wire and return the same array. The result readers parse WireApproval.dat or
 * WireBackend.dat in the test folder and skip lines that don't parse. The tests show a file being
 * read again on a later call, whether the earlier delivery failed or succeeded. Each test starts
 * with no recorded calls and neither data file present.
 */
package com.galtezo.ffs.bpw.custimpl;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galtezo.ffs.bpw.custimpl.interfaces.BackendProvider;
import com.galtezo.ffs.bpw.interfaces.WireInfo;
import com.galtezo.ffs.bpw.master.BPWExternalProcessor;
import com.galtezo.ffs.interfaces.FFSException;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Area C: wire approval, its results and the wire backend, through the handlers the plug-in's
 * backend provider hands out in the example host's context.
 */
class WiresTest extends HostContextTest {

    /**
     * Set once for the whole class and shared by every test.
     */
    static BackendProvider provider;

    @BeforeAll
    static void start() {
        provider = provider();
    }

    @BeforeEach
    void clean() throws Exception {
        BPWExternalProcessor.clearReceived();
        // With the data files removed, each result reader starts with nothing to read and sends an
        // empty array.
        Files.deleteIfExists(folder.toPath().resolve("WireApproval.dat"));
        Files.deleteIfExists(folder.toPath().resolve("WireBackend.dat"));
    }

    private static WireInfo wire(String srvrTid, int eventSequence) {
        WireInfo wire = new WireInfo();
        wire.srvrTid = srvrTid;
        wire.customerId = "501";
        wire.submittedBy = "u501";
        wire.fromAcctId = "1001";
        wire.amount = "2500.00";
        wire.wireDest = "DOMESTIC";
        // The ';' in the payment instruction has to survive the file round trip, which the revert
        // result check confirms.
        wire.payInstruct = "Invoice 77; urgent";
        wire.eventSequence = eventSequence;
        return wire;
    }

    private static WireInfo[] onlyCall(String method) {
        // Fails unless exactly one call was recorded under this name, then returns that call's
        // wire array.
        List<Object[]> calls = BPWExternalProcessor.received(method);
        assertEquals(1, calls.size(), method + " calls");
        return (WireInfo[]) calls.get(0);
    }

    private static String[] tids(WireInfo[] wires) {
        return Arrays.stream(wires).map(WireInfo::getSrvrTid).toArray(String[]::new);
    }

    @Test
    void addWiresApprovalHandsTheSequenceOneWiresToBpwAsFundsApproved() throws Exception {
        WireInfo start = wire("W0", 0);
        // The null entry and the wires with sequence 0 and 2 are skipped. Only W1 and W2 go to
        // BPW, stamped FUNDSAPPROVED, and the start wire stays unstamped.
        WireInfo[] wires = { start, wire("W1", 1), null, wire("W2", 1), wire("W9", 2) };

        provider.getWireApprovalInstance().addWiresApproval(wires, null);

        WireInfo[] sent = onlyCall("processWireApprovalRslt");
        assertArrayEquals(new String[] { "W1", "W2" }, tids(sent));
        assertEquals("FUNDSAPPROVED", sent[0].getPrcStatus());
        assertEquals("FUNDSAPPROVED", sent[1].getPrcStatus());
        assertNull(start.getPrcStatus());
    }

    @Test
    void processWireApprovalsApprovesAndReturnsEveryWire() throws Exception {
        WireInfo[] wires = { wire("W0", 0), wire("W1", 1) };

        // Returns the same array with every wire stamped, whatever its sequence, and sends nothing
        // to BPW.
        WireInfo[] back = provider.getWireApprovalInstance().processWireApprovals(wires, null);

        assertSame(wires, back);
        for (WireInfo wire : back) {
            assertEquals("FUNDSAPPROVED", wire.getPrcStatus());
            assertEquals("Approval Backend", wire.processedBy);
        }
        assertTrue(BPWExternalProcessor.received("processWireApprovalRslt").isEmpty());
    }

    @Test
    void revertWireApprovalWritesTheWiresBetweenTheOpenAndCloseMarkers() throws Exception {
        WireInfo w1 = wire("W1", 1);
        WireInfo w2 = wire("W2", 1);

        // Only the sequence-1 wires between OPEN (sequence 0) and CLOSE (sequence 2) are written,
        // one toString() per line. W5 is left out because its sequence is 5.
        provider.getWireApprovalInstance().revertWireApproval(
                new WireInfo[] { wire("OPEN", 0), w1, wire("W5", 5), w2, wire("CLOSE", 2) }, null);

        assertEquals(List.of(w1.toString(), w2.toString()), Files.readAllLines(folder.toPath().resolve("WireApproval.dat")));
    }

    @Test
    void approvalAndRevertResultsReadWireApprovalDatAndSkipLinesThatDoNotParse() throws Exception {
        // The empty line, the free text and the line with an unknown field are all skipped,
        // leaving W1 and W2.
        Files.write(folder.toPath().resolve("WireApproval.dat"), List.of(
                wire("W1", 1).toString(), "", "this is no wire", "srvrTid=WX;noSuchField=1", wire("W2", 1).toString()));

        // Both readers parse the same WireApproval.dat.
        provider.getWireApprovalResultInstance().processWireApprovalRslt("BATCH-1", null);
        provider.getRevertWireApprovalResultInstance().revertWireApprovalRslt("BATCH-1");

        WireInfo[] approved = onlyCall("processWireApprovalRslt");
        assertArrayEquals(new String[] { "W1", "W2" }, tids(approved));
        for (WireInfo wire : approved) {
            assertEquals("FUNDSAPPROVED", wire.getPrcStatus());
            // The approval reader sets the fee to 42.45 and replaces the payment instruction, but
            // keeps the amount and submitter read from the file.
            assertEquals("42.45", wire.wireFee);
            assertEquals("wire Instruction", wire.payInstruct);
            assertEquals("2500.00", wire.getAmount());
            assertEquals("u501", wire.getSubmittedBy());
        }
        WireInfo[] reverted = onlyCall("processWireApprovalRevertRslt");
        assertArrayEquals(new String[] { "W1", "W2" }, tids(reverted));
        assertEquals("FUNDSREVERTED", reverted[1].getPrcStatus());
        // The revert reader keeps the payment instruction read from the file.
        assertEquals("Invoice 77; urgent", reverted[1].payInstruct);
    }

    @Test
    void resultReadersWithNoFileHandBpwNoWires() throws Exception {
        // With no file, each reader still makes one call to BPW, passing an empty array.
        provider.getWireApprovalResultInstance().processWireApprovalRslt("BATCH-2", null);
        provider.getRevertWireApprovalResultInstance().revertWireApprovalRslt("BATCH-2");
        provider.getWireBackendResultInstance().processWireRslt("TK-2", null);

        assertEquals(0, onlyCall("processWireApprovalRslt").length);
        assertEquals(0, onlyCall("processWireApprovalRevertRslt").length);
        assertEquals(0, onlyCall("processWireBackendlRslt").length);
    }

    @Test
    void processWireCompletesTheSequenceOneWiresWithDistinctConfirmationNumbers() throws Exception {
        WireInfo[] wires = { wire("W1", 1), wire("W0", 0), wire("W2", 1) };

        // Only W1 and W2 are completed. Each gets a distinct MTS_<digits>_<digits> number and a
        // FED_<digits> second number, and the sequence-0 wire is left untouched.
        provider.getWireBackendHandlerInstance().processWire(wires, null);

        WireInfo[] sent = onlyCall("processWireBackendlRslt");
        assertArrayEquals(new String[] { "W1", "W2" }, tids(sent));
        assertTrue(sent[0].confirmNum.matches("MTS_\\d+_\\d+"), sent[0].confirmNum);
        assertTrue(sent[1].confirmNum.matches("MTS_\\d+_\\d+"), sent[1].confirmNum);
        assertNotEquals(sent[0].confirmNum, sent[1].confirmNum);
        assertTrue(sent[1].confirmNum2.matches("FED_\\d+"), sent[1].confirmNum2);
        assertEquals("COMPLETED", sent[1].getPrcStatus());
        assertEquals("MTS", sent[1].processedBy);
        assertNull(wires[1].getPrcStatus());

        BPWExternalProcessor.clearReceived();
        // A batch with no sequence-1 wire sends nothing to BPW.
        provider.getWireBackendHandlerInstance().processWire(new WireInfo[] { wire("W0", 0), wire("W3", 3) }, null);
        assertTrue(BPWExternalProcessor.received("processWireBackendlRslt").isEmpty());
    }

    @Test
    void processWiresImmediateStampsEveryWireWithItsOwnConfirmationNumber() throws Exception {
        WireInfo[] wires = { wire("W0", 0), wire("W1", 1) };

        // Immediate processing stamps every wire, including sequence 0, and returns the same
        // array. Numbers stay distinct across calls, a null array gives null, and nothing is sent
        // to BPW.
        WireInfo[] back = provider.getWireBackendHandlerInstance().processWiresImmediate(wires, null);

        assertSame(wires, back);
        assertEquals("COMPLETED", back[0].getPrcStatus());
        assertEquals("MTS", back[0].processedBy);
        assertTrue(back[0].confirmNum.matches("MTS_\\d+_\\d+"), back[0].confirmNum);
        assertTrue(back[1].confirmNum.matches("MTS_\\d+_\\d+"), back[1].confirmNum);
        assertNotEquals(back[0].confirmNum, back[1].confirmNum);
        WireInfo next = provider.getWireBackendHandlerInstance().processWiresImmediate(new WireInfo[] { wire("W2", 1) }, null)[0];
        assertNotEquals(back[0].confirmNum, next.confirmNum);
        assertNotEquals(back[1].confirmNum, next.confirmNum);
        assertNull(provider.getWireBackendHandlerInstance().processWiresImmediate(null, null));
        assertTrue(BPWExternalProcessor.received("processWireBackendlRslt").isEmpty());
    }

    @Test
    void bpwFailuresReachTheCallerAndTheResultFilesAreReadAgainOnTheNextRun() throws Exception {
        // failOn makes the named BPW calls throw, and each of the three entry points passes the
        // FFSException to the caller.
        Files.write(folder.toPath().resolve("WireApproval.dat"), List.of(wire("W1", 1).toString()));
        Files.write(folder.toPath().resolve("WireBackend.dat"), List.of(wire("W2", 1).toString()));
        try {
            BPWExternalProcessor.failOn("processWireApprovalRslt");
            BPWExternalProcessor.failOn("processWireApprovalRevertRslt");
            BPWExternalProcessor.failOn("processWireBackendlRslt");
            assertThrows(FFSException.class,
                    () -> provider.getWireApprovalInstance().addWiresApproval(new WireInfo[] { wire("W1", 1) }, null));
            assertThrows(FFSException.class,
                    () -> provider.getRevertWireApprovalResultInstance().revertWireApprovalRslt("BATCH-3"));
            assertThrows(FFSException.class, () -> provider.getWireBackendResultInstance().processWireRslt("TK-3", null));
        } finally {
            // clearReceived also lifts the failOn settings, since the calls below succeed.
            BPWExternalProcessor.clearReceived();
        }

        // The files written before the failures are read again, so W1 and W2 are delivered on this
        // run.
        provider.getRevertWireApprovalResultInstance().revertWireApprovalRslt("BATCH-3");
        provider.getWireBackendResultInstance().processWireRslt("TK-3", null);
        assertArrayEquals(new String[] { "W1" }, tids(onlyCall("processWireApprovalRevertRslt")));
        assertArrayEquals(new String[] { "W2" }, tids(onlyCall("processWireBackendlRslt")));
    }

    @Test
    void processWireRsltHandsBpwTheCompletedWiresOfWireBackendDatWithTheTransactionKey() throws Exception {
        File dat = folder.toPath().resolve("WireBackend.dat").toFile();
        // Besides the empty line, "eventSequence=one" fails to parse and is skipped.
        Files.write(dat.toPath(), List.of(wire("W1", 1).toString(), "", "eventSequence=one", wire("W2", 1).toString()));

        // Each call sends its own result and tags every wire with the transaction key it was
        // given.
        provider.getWireBackendResultInstance().processWireRslt("TK-7", null);
        provider.getWireBackendResultInstance().processWireRslt("TK-8", null);

        List<Object[]> calls = BPWExternalProcessor.received("processWireBackendlRslt");
        assertEquals(2, calls.size());
        WireInfo[] sent = (WireInfo[]) calls.get(0);
        assertArrayEquals(new String[] { "W1", "W2" }, tids(sent));
        // The suffix counts parsed wires, not file lines: W2 sits on the fourth line but gets _1.
        assertTrue(sent[0].confirmNum.matches("con_\\d+_0"), sent[0].confirmNum);
        assertTrue(sent[1].confirmNum.matches("con_\\d+_1"), sent[1].confirmNum);
        for (WireInfo wire : sent) {
            assertEquals("TK-7", wire.dbTransKey);
            assertEquals("COMPLETED", wire.getPrcStatus());
            assertEquals("MTS", wire.processedBy);
            assertTrue(wire.confirmNum2.matches("FED_\\d+"), wire.confirmNum2);
        }
        // The second run reads the file again and carries its own key, TK-8.
        assertEquals("TK-8", ((WireInfo[]) calls.get(1))[1].dbTransKey);
    }
}
