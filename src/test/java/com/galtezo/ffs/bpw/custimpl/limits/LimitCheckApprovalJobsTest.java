/*
 * Runs payments, intrabank and external transfers, wires, ACH batches and cash concentration
 * entries through the same steps against the processor bean. First comes an add within limits that
 * the running totals show, then a delete returning 6 that brings them back to zero. Next, an add
 * over the approval threshold returns 1 and opens an approval item in Processing, and a delete of
 * the item marked APPROVAL_PENDING removes it again. Last, the entitlement checks accept one
 * customer and reject another. Totals start each test at zero through the base class.
 */
package com.galtezo.ffs.bpw.custimpl.limits;

import com.galtezo.csil.beans.entitlements.Limits;
import com.galtezo.ffs.bpw.interfaces.ACHBatchInfo;
import com.galtezo.ffs.bpw.interfaces.CCEntryInfo;
import com.galtezo.ffs.bpw.interfaces.IntraTrnInfo;
import com.galtezo.ffs.bpw.interfaces.PmtInfo;
import com.galtezo.ffs.bpw.interfaces.TransferInfo;
import com.galtezo.ffs.bpw.interfaces.WireInfo;
import org.junit.jupiter.api.Test;

import java.math.BigDecimal;
import java.util.HashMap;

import static org.junit.jupiter.api.Assertions.*;

/** Jobs 19-24: each transaction type through the limit processor the host looks up in the example host's context. */
class LimitCheckApprovalJobsTest extends LimitCheckApprovalTestBase {

    @Test
    void payments() throws Exception {
        PmtInfo pmt = payment("700", "700", "100.00");
        // Limit 1 now holds the payment's 100.00, and the delete gives all of it back.
        assertEquals(0, processor.processPmtAdd(dbh(), pmt, new HashMap()));
        assertEquals(new BigDecimal("100.00"), total(1));
        assertEquals(6, processor.processPmtDelete(dbh(), pmt, new HashMap()));
        assertEquals(0, total(1).signum());

        // 2000.00 is over 700's approval threshold, so the add returns 1 and opens an approval
        // item for submitter 700.
        PmtInfo over = payment("700", "700", "2000.00");
        assertEquals(1, processor.processPmtAdd(dbh(), over, new HashMap()));
        assertEquals("Processing", processor.getApprovalResult("700", over, null));
        // Marked APPROVAL_PENDING, the payment's delete must remove the approval item and leave
        // limit 1 at zero, so a pending payment's amount is given back too.
        over.Status = "APPROVAL_PENDING";
        assertEquals(6, processor.processPmtDelete(dbh(), over, new HashMap()));
        assertNull(processor.getApprovalResult("700", over, null));
        assertEquals(0, total(1).signum());

        // 700 is entitled to payments; 710 is not, nor is 850, which has no entitlement group.
        assertTrue(processor.checkEntitlementPmt(payment("700", "700", "1"), null));
        assertFalse(processor.checkEntitlementPmt(payment("710", "710", "1"), null));
        assertFalse(processor.checkEntitlementPmt(payment("850", "850", "1"), null));
    }

    @Test
    void intrabankTransfers() throws Exception {
        IntraTrnInfo trn = transfer("700", "300");
        // An intrabank transfer counts its full amount on three limits, 10, 11 and 12. The amount
        // "300" is stored as 300.00, and the check needs that scale because BigDecimal.equals
        // compares scale.
        assertEquals(0, processor.processIntraTrnAdd(dbh(), trn, new HashMap()));
        assertEquals(new BigDecimal("300.00"), total(10));
        assertEquals(new BigDecimal("300.00"), total(11));
        assertEquals(new BigDecimal("300.00"), total(12));
        assertEquals(6, processor.processIntraTrnDelete(dbh(), trn, new HashMap()));
        // The OR of the signums is zero only when all three totals are zero.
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
        // External transfers count on limits 20 and 21.
        TransferInfo trn = extTransfer("800", "200");
        assertEquals(0, processor.processExternalTransferAdd(dbh(), trn, new HashMap()));
        assertEquals(new BigDecimal("200.00"), total(20));
        assertEquals(new BigDecimal("200.00"), total(21));
        assertEquals(6, processor.processExternalTransferDelete(dbh(), trn, new HashMap()));
        assertEquals(0, total(20).signum() | total(21).signum());

        TransferInfo over = extTransfer("800", "1500");
        assertEquals(1, processor.processExternalTransferAdd(dbh(), over, new HashMap()));
        // The builder submits external transfers as 801, so the approval item is looked up under
        // 801, not under customer 800.
        assertEquals("Processing", processor.getApprovalResult("801", over, null));
        over.setPrcStatus("APPROVAL_PENDING");
        assertEquals(6, processor.processExternalTransferDelete(dbh(), over, new HashMap()));
        assertNull(processor.getApprovalResult("801", over, null));

        // 3500 exceeds a limit that does not allow approval: the add returns 4 with status 17521
        // and lists limit 21 first under NOT_ALLOWED_APPROVAL_LIMITS in the ext info.
        TransferInfo notApprovable = extTransfer("800", "3500");
        assertEquals(4, processor.processExternalTransferAdd(dbh(), notApprovable, new HashMap()));
        assertEquals(17521, notApprovable.getStatusCode());
        assertEquals(21, ((Limits) notApprovable.getExtInfo().get("NOT_ALLOWED_APPROVAL_LIMITS")).get(0).getLimitId());

        assertTrue(processor.checkEntitlementExtTrn(extTransfer("800", "1"), null));
        assertFalse(processor.checkEntitlementExtTrn(extTransfer("850", "1"), null));
    }

    @Test
    void wires() throws Exception {
        WireInfo wire = wire("800", "300");
        assertEquals(0, processor.processWireAdd(dbh(), wire, new HashMap()));
        // Wire totals keep the amount's own scale: "300" stays 300, not 300.00.
        assertEquals(new BigDecimal("300"), total(30));
        assertEquals(6, processor.processWireDelete(dbh(), wire, new HashMap()));
        assertEquals(0, total(30).signum() | total(31).signum());

        WireInfo over = wire("800", "1500");
        assertEquals(1, processor.processWireAdd(dbh(), over, new HashMap()));
        assertEquals("Processing", processor.getApprovalResult("801", over, null));
        over.prcStatus = "APPROVAL_PENDING";
        assertEquals(6, processor.processWireDelete(dbh(), over, new HashMap()));
        assertNull(processor.getApprovalResult("801", over, null));

        // Only the wire entitlement check takes the connection holder.
        assertTrue(processor.checkEntitlementWire(dbh(), wire("800", "1"), null));
        assertFalse(processor.checkEntitlementWire(dbh(), wire("850", "1"), null));
    }

    @Test
    void achBatches() throws Exception {
        // The batch credit sum is in cents, so 50000 puts 500.00 on limits 40 and 41.
        ACHBatchInfo batch = batch("800", 50000);
        assertEquals(0, processor.processACHBatchAdd(dbh(), batch, new HashMap()));
        assertEquals(new BigDecimal("500.00"), total(40));
        assertEquals(new BigDecimal("500.00"), total(41));
        assertEquals(6, processor.processACHBatchDelete(dbh(), batch, new HashMap()));
        assertEquals(0, total(40).signum() | total(41).signum());

        // 150000 cents, that is 1500.00, is over the approval threshold.
        ACHBatchInfo over = batch("800", 150000);
        assertEquals(1, processor.processACHBatchAdd(dbh(), over, new HashMap()));
        assertEquals("Processing", processor.getApprovalResult("801", over, null));
        over.setBatchStatus("APPROVAL_PENDING");
        assertEquals(6, processor.processACHBatchDelete(dbh(), over, new HashMap()));
        assertNull(processor.getApprovalResult("801", over, null));
        assertEquals(0, total(40).signum());

        assertTrue(processor.checkEntitlementACHBatch(batch("800", 100), null));
        assertFalse(processor.checkEntitlementACHBatch(batch("850", 100), null));
        // Viewing checks take a member carrying only a group id: group 82 may view the batch,
        // group 71 may not.
        assertTrue(processor.checkEntitlementACHBatchViewing(batch("800", 100), member(82), null));
        assertFalse(processor.checkEntitlementACHBatchViewing(batch("800", 100), member(71), null));
    }

    @Test
    void cashConcentrationEntries() throws Exception {
        // Entry amounts are in cents as well, so 20000 puts 200.00 on limit 50.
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

        // The entry builder sets no customer, so the check takes the customer id as a separate
        // argument.
        assertTrue(processor.checkEntitlementCCEntry(entry("1"), "800", null));
        assertFalse(processor.checkEntitlementCCEntry(entry("1"), "850", null));
        assertTrue(processor.checkEntitlementCCEntryViewing(entry("1"), member(82), null));
        assertFalse(processor.checkEntitlementCCEntryViewing(entry("1"), member(71), null));
    }
}
