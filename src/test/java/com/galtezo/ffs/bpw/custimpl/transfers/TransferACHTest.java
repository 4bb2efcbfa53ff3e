/*
 * Posts runs of external transfers through the ACH handler from the backendProviderImpl bean and
 * checks the NACHA file it writes to the export folder. post() puts the transfers between markers
 * with event ids 0 and 2 and passes FI and ACH FI info in a map. It also checks that this exact
 * run reached BPWExternalProcessor as the backend result. exportedFile() reads the single exported
 * file and recomputes lengths, blocking, check digits, counts, hashes and debit and credit totals,
 * comparing them against each batch control and the file control. Before each test the recorded
 * calls, the balanced-entry property and old export files are cleared, as leftovers would break
 * the checks.
 */
package com.galtezo.ffs.bpw.custimpl.transfers;

import com.galtezo.ffs.bpw.custimpl.interfaces.BackendProvider;
import com.galtezo.ffs.bpw.custimpl.transfers.interfaces.ITransferBackendHandler;
import com.galtezo.ffs.bpw.interfaces.ACHFIInfo;
import com.galtezo.ffs.bpw.interfaces.BPWFIInfo;
import com.galtezo.ffs.bpw.interfaces.ExtTransferAcctInfo;
import com.galtezo.ffs.bpw.interfaces.ExtTransferCompanyInfo;
import com.galtezo.ffs.bpw.interfaces.PropertyConfig;
import com.galtezo.ffs.bpw.interfaces.TransferInfo;
import com.galtezo.ffs.bpw.master.BPWExternalProcessor;
import com.galtezo.ffs.util.FFSRegistry;
import com.galtezo.ffs.bpw.custimpl.HostContextTest;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Jobs 14 and 15: the ACH handler from the provider builds one NACHA file from a run of transfers. */
class TransferACHTest extends HostContextTest {
    /**
     * The registry's property config; tests switch the balanced-entry support property in its
     * otherProperties.
     */
    static PropertyConfig config;

    @BeforeAll
    static void start() {
        config = (PropertyConfig) FFSRegistry.lookup("PROPERTYCONFIG");
    }

    @BeforeEach
    void clear() throws Exception {
        BPWExternalProcessor.clearReceived();
        // Removed so that only tests which set it get balanced batches.
        config.otherProperties.remove("bpw.transfer.EtoI.ACH.ETF.entryBalanced.support");
        File export = new File(folder, "export");
        // listFiles gives null when the folder does not exist, hence the null check in the loop.
        File[] old = export.listFiles(File::isFile);
        for (int i = 0; old != null && i < old.length; i++) old[i].delete();
    }

    /**
     * Markers carry only an event id and a DB transaction key. The run starts with event id 0 and
     * ends with 2, and every real transfer has 1.
     */
    static TransferInfo marker(String eventId) {
        TransferInfo t = new TransferInfo();
        t.setEventId(eventId);
        t.setDbTransKey("KEY");
        return t;
    }

    /**
     * sec goes into the type detail. The external account is the from side for ETOI and the to
     * side for any other destination, null included.
     */
    static TransferInfo transfer(String id, String company, String sec, String dest, String acctType, String amount, String dateDue) {
        TransferInfo t = marker("1");
        t.setSrvrTId(id);
        t.setCustomerId("501");
        t.setTypeDetail(sec);
        t.setTransferDest(dest);
        t.setTransferCategory("USER_ENTRY");
        t.setAmount(amount);
        t.setDateDue(dateDue);
        t.setDateToPost(dateDue);
        t.setBankFromRtn("011000015");
        t.setAccountFromNum("1001");
        t.setAccountFromType("Checking");
        t.setBankToRtn("011000028");
        t.setAccountToNum("1002");
        t.setAccountToType("Savings");
        ExtTransferAcctInfo ext = new ExtTransferAcctInfo();
        ext.setAcctNum("EXT-" + id);
        ext.setAcctType(acctType);
        ext.setAcctBankRtn("021000021");
        ext.setRecipientId("R-" + id);
        ext.setRecipientName("Recipient of " + id);
        if ("ETOI".equals(dest)) t.setAccountFromInfo(ext); else t.setAccountToInfo(ext);
        ExtTransferCompanyInfo comp = new ExtTransferCompanyInfo();
        comp.setCompACHId(company);
        comp.setCompName("Company " + company);
        comp.setCompDescription("TRANSFER");
        t.setExtTransferCompanyInfo(comp);
        return t;
    }

    /**
     * Carries the FI info, the ACH FI info, the audit-log flag and a process id under the handler
     * interface's keys.
     */
    static HashMap hash() {
        BPWFIInfo fi = new BPWFIInfo();
        fi.setFIId("1000");
        fi.setFIRTN("011000015");
        ACHFIInfo achFI = new ACHFIInfo();
        achFI.setODFIACHId("011000015");
        achFI.setODFIName("FIRST TEST BANK");
        achFI.setRDFIACHId("091000019");
        achFI.setRDFIName("ACH OPERATOR");
        HashMap hash = new HashMap();
        hash.put(ITransferBackendHandler.BPW_FI_INFO, fi);
        hash.put(ITransferBackendHandler.ACH_FI_INFO, achFI);
        hash.put(ITransferBackendHandler.DO_AUDIT_LOG, Boolean.TRUE);
        hash.put(ITransferBackendHandler.PROCESS_ID, "P1");
        return hash;
    }

    static TransferInfo[] post(TransferInfo... transfers) throws Exception {
        BackendProvider provider = (BackendProvider) context.getBean("backendProviderImpl");
        ITransferBackendHandler handler = provider.getExternalTransferBackendHandlerInstance("ACH");
        // The run is two longer than the transfers: marker 0, the transfers in order, then marker
        // 2.
        TransferInfo[] run = new TransferInfo[transfers.length + 2];
        run[0] = marker("0");
        System.arraycopy(transfers, 0, run, 1, transfers.length);
        run[run.length - 1] = marker("2");
        handler.processTransfer(run, hash());
        // assertSame proves the backend result call got this very array.
        assertSame(run, BPWExternalProcessor.received("processTransferBackendlRslt").get(0));
        // Returns only the caller's transfers, whose status and confirmation fields the tests then
        // check.
        return transfers;
    }

    /** The one file in the export folder; checks that its records and controls add up. */
    static List<String> exportedFile() throws Exception {
        File[] files = new File(folder, "export").listFiles(File::isFile);
        assertEquals(1, files.length, Arrays.toString(files));
        List<String> lines = Files.readAllLines(files[0].toPath());
        // NACHA files are blocked in tens of 94-character records, filled up with lines of nines,
        // so the line count is a multiple of 10.
        assertEquals(0, lines.size() % 10);
        // Batch sums restart at each batch header and are added into the file sums at each batch
        // control.
        long fileHash = 0, fileDebits = 0, fileCredits = 0, batchHash = 0, debits = 0, credits = 0;
        int batches = 0, fileCount = 0, count = 0;
        for (String line : lines) {
            assertEquals(94, line.length(), line);
            switch (line.charAt(0)) {
                case '5' -> { batches++; batchHash = debits = credits = count = 0; }
                case '6' -> {
                    count++;
                    // Positions 3 to 10 of an entry hold the receiving routing number, and
                    // position 11 holds its check digit. The digits are weighted 3, 7, 1
                    // repeating, so a weighted sum of 57 needs check digit (10 - 7) % 10 = 3.
                    String rtn = line.substring(3, 11);
                    int sum = 0;
                    for (int i = 0; i < 8; i++) sum += (rtn.charAt(i) - '0') * new int[] {3, 7, 1, 3, 7, 1, 3, 7}[i];
                    assertEquals((10 - sum % 10) % 10, line.charAt(11) - '0');
                    // The entry hash adds up the 8-digit routing numbers.
                    batchHash += Long.parseLong(rtn);
                    // The amount is in cents at positions 29 to 38. A second transaction-code
                    // digit of 7 or more marks a debit (27, 37); a lower one marks a credit (22,
                    // 32).
                    long amount = Long.parseLong(line.substring(29, 39));
                    if (line.charAt(2) >= '7') debits += amount; else credits += amount;
                }
                // Addenda records count as entries in the control counts.
                case '7' -> count++;
                case '8' -> {
                    // The batch control must repeat the entry and addenda count, the entry hash
                    // cut to its low ten digits and the debit and credit totals. At 87 it holds
                    // the batch number, which must equal the count of batches so far.
                    assertEquals(count, Integer.parseInt(line.substring(4, 10)));
                    assertEquals(batchHash % 10000000000L, Long.parseLong(line.substring(10, 20)));
                    assertEquals(debits, Long.parseLong(line.substring(20, 32)));
                    assertEquals(credits, Long.parseLong(line.substring(32, 44)));
                    assertEquals(batches, Integer.parseInt(line.substring(87, 94)));
                    fileHash += batchHash; fileDebits += debits; fileCredits += credits; fileCount += count;
                }
                case '9' -> {
                    // A line starting with 99 is block filler, not the file control.
                    if (line.charAt(1) == '9') break;
                    // The file control must repeat the batch count, the block count (lines / 10),
                    // the entry and addenda count, the entry hash mod 10^10 and both totals.
                    assertEquals(batches, Integer.parseInt(line.substring(1, 7)));
                    assertEquals(lines.size() / 10, Integer.parseInt(line.substring(7, 13)));
                    assertEquals(fileCount, Integer.parseInt(line.substring(13, 21)));
                    assertEquals(fileHash % 10000000000L, Long.parseLong(line.substring(21, 31)));
                    assertEquals(fileDebits, Long.parseLong(line.substring(31, 43)));
                    assertEquals(fileCredits, Long.parseLong(line.substring(43, 55)));
                }
                // Any other record must be the file header, type 1.
                default -> assertEquals('1', line.charAt(0), line);
            }
        }
        return lines;
    }

    static long countStarting(List<String> lines, String prefix) {
        return lines.stream().filter(l -> l.startsWith(prefix)).count();
    }

    @Test
    void achFileOfSeveralCompaniesSecCodesAndDatesAddsUp() throws Exception {
        // Five transfers across two companies, four SEC codes and two due dates must yield five
        // batch headers.
        TransferInfo withMemo = transfer("T1", "1111111111", "CCD", "ITOE", "Checking", "100.25", "20300115");
        withMemo.setMemo("Invoice 42");
        TransferInfo[] t = post(withMemo,
                transfer("T2", "1111111111", "CCD", "ETOI", "Savings", "20.00", "20300115"),
                transfer("T3", "1111111111", "PPD", null, "Savings", "3.50", "20300116"),
                transfer("T4", "2222222222", "WEB", "ITOE", "Checking", "7.00", "20300115"),
                transfer("T5", "2222222222", "TEL", "ETOI", "Checking", "9.99", "20300115"));
        List<String> lines = exportedFile();
        assertEquals(5, countStarting(lines, "5"));
        // The memo goes out as an addenda record: type 7, addenda type 05, then the memo text.
        assertEquals(1, countStarting(lines, "705Invoice 42"));
        for (TransferInfo transfer : t) {
            assertEquals("POSTEDON", transfer.getPrcStatus(), transfer.getSrvrTId());
            // Each posted transfer gets a 15-character confirmation number that ends one of the
            // entry records.
            assertEquals(15, transfer.getConfirmNum().length());
            assertTrue(lines.stream().anyMatch(l -> l.startsWith("6") && l.endsWith(transfer.getConfirmNum())));
        }
        // credits to the external account (22, 32) and debits from it (27, 37); a null destination is ITOE
        assertEquals("22", lines.stream().filter(l -> l.startsWith("6") && l.contains("EXT-T1")).findFirst().get().substring(1, 3));
        assertEquals("37", t[1].getConfirmMsg().substring(1, 3));
        assertEquals("32", t[2].getConfirmMsg().substring(1, 3));
        assertEquals("22", t[3].getConfirmMsg().substring(1, 3));
        assertEquals("27", t[4].getConfirmMsg().substring(1, 3));
        // The handler makes one addETFACHBatch call per batch, five in all.
        assertEquals(5, BPWExternalProcessor.received("addETFACHBatch").size());
    }

    @Test
    void checkedErrorsSkipTheTransfer() throws Exception {
        // Today's date in yyyyMMdd, so the same-day transfer is due on the day of the run.
        String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
        TransferInfo noAccount = transfer("E1", "1111111111", "CCD", "ITOE", "Checking", "1.00", "20300115");
        noAccount.setAccountToInfo(null);
        TransferInfo notProcessed = transfer("E2", "1111111111", "CCD", "ITOE", "Checking", "1.00", "20300115");
        notProcessed.getAccountToInfo().setPrenote("Y");
        TransferInfo failed = transfer("E3", "1111111111", "CCD", "ITOE", "Checking", "1.00", "20300115");
        failed.getAccountToInfo().setPrenote("Y");
        failed.getAccountToInfo().setPrenoteStatus("Failed");
        TransferInfo pending = transfer("E4", "1111111111", "CCD", "ITOE", "Checking", "1.00", "20300115");
        pending.getAccountToInfo().setPrenote("Y");
        pending.getAccountToInfo().setPrenoteStatus("Pending");
        TransferInfo sameDay = transfer("E5", "1111111111", "CCD", "ITOE", "Checking", "1.00", today);
        sameDay.setProcessLeadNumber(1);
        TransferInfo offsetToLoan = transfer("E6", "3333333333", "PPD", "ETOI", "Checking", "1.00", "20300115");
        offsetToLoan.setAccountToType("Loan");
        TransferInfo balanced = transfer("OK", "4444444444", "PPD", "ETOI", "Checking", "5.00", "20300115");
        // Balanced-entry support is on for this run, so the ETOI PPD batch also gets an offset
        // credit to the internal account.
        config.otherProperties.setProperty("bpw.transfer.EtoI.ACH.ETF.entryBalanced.support", "true");
        post(noAccount, notProcessed, failed, pending, sameDay, offsetToLoan, balanced);
        // Expected status codes, in the same order as the refused transfers below.
        int[] codes = {21180, 21140, 21150, 21170, 27016, 27017};
        TransferInfo[] errors = {noAccount, notProcessed, failed, pending, sameDay, offsetToLoan};
        // Each refused transfer is marked BACKENDFAILED with its own code and gets no confirmation
        // number, while the rest of the run still posts.
        for (int i = 0; i < codes.length; i++) {
            assertEquals("BACKENDFAILED", errors[i].getPrcStatus(), errors[i].getSrvrTId());
            assertEquals(codes[i], errors[i].getStatusCode(), errors[i].getSrvrTId());
            assertNull(errors[i].getConfirmNum());
        }
        assertEquals("POSTEDON", balanced.getPrcStatus());
        // the one balanced batch: the debit and its offset credit to the internal account, whose
        // routing number the entry hash adds
        List<String> lines = exportedFile();
        // Service class 200 marks a batch of mixed debits and credits. With only two entry records
        // in the file, no refused transfer left an entry.
        assertEquals(1, countStarting(lines, "5200"));
        assertEquals(2, countStarting(lines, "6"));
        // The offset entry credits code 32 to the internal to-account, whose routing number the
        // entry hash adds.
        assertTrue(lines.stream().anyMatch(l -> l.startsWith("632011000028") && l.contains("Balanced")));
    }

    @Test
    void batchOfOnlyRejectedTransfersAtFileEndIsNotCounted() throws Exception {
        config.otherProperties.setProperty("bpw.transfer.EtoI.ACH.ETF.entryBalanced.support", "true");
        TransferInfo offsetToLoan = transfer("E6", "3333333333", "PPD", "ETOI", "Checking", "1.00", "20300115");
        offsetToLoan.setAccountToType("Loan");
        post(offsetToLoan);
        // A run whose only transfer is refused writes no file at all.
        assertEquals(0, new File(folder, "export").listFiles(File::isFile).length);
        // Cleared so that received(...).get(0) in post() finds this new run rather than the last
        // one.
        BPWExternalProcessor.clearReceived();
        // With the refused transfer last, in its own company's batch, the file still has only the
        // one batch header of the accepted transfer.
        post(transfer("OK", "4444444444", "PPD", "ETOI", "Checking", "5.00", "20300115"), offsetToLoan);
        assertEquals(1, countStarting(exportedFile(), "5"));
    }
}
