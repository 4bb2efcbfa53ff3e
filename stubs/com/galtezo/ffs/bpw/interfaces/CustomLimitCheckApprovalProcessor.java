package com.galtezo.ffs.bpw.interfaces;

import com.galtezo.csil.beans.entitlements.EntitlementGroupMember;
import com.galtezo.csil.beans.entitlements.Limits;
import com.galtezo.ffs.db.FFSConnectionHolder;
import com.galtezo.ffs.interfaces.FFSException;

import java.util.Date;
import java.util.HashMap;

// Stand-in for the host's interface of the plug-in's limit check and approval processor: the
// methods the host and the plug-in's limit processors call on the bean they look up.
public interface CustomLimitCheckApprovalProcessor
{
	String mapToStatus(int errorCode);

	int processPmtAdd(FFSConnectionHolder dbh, PmtInfo payment, HashMap options) throws FFSException;
	int processPmtReject(FFSConnectionHolder dbh, PmtInfo payment, HashMap options) throws FFSException;
	int processPmtDelete(FFSConnectionHolder dbh, PmtInfo payment, HashMap options) throws FFSException;
	int processIntraTrnAdd(FFSConnectionHolder dbh, IntraTrnInfo intraTranInfo, HashMap options) throws FFSException;
	int processIntraTrnReject(FFSConnectionHolder dbh, IntraTrnInfo intraTranInfo, HashMap options) throws FFSException;
	int processIntraTrnDelete(FFSConnectionHolder dbh, IntraTrnInfo intraTranInfo, HashMap options) throws FFSException;
	int processExternalTransferAdd(FFSConnectionHolder dbh, TransferInfo transferInfo, HashMap options) throws FFSException;
	int processExternalTransferReject(FFSConnectionHolder dbh, TransferInfo transferInfo, HashMap options) throws FFSException;
	int processExternalTransferDelete(FFSConnectionHolder dbh, TransferInfo transferInfo, HashMap options) throws FFSException;
	int processWireAdd(FFSConnectionHolder dbh, WireInfo wire, HashMap options) throws FFSException;
	int processWireReject(FFSConnectionHolder dbh, WireInfo wire, HashMap options) throws FFSException;
	int processWireDelete(FFSConnectionHolder dbh, WireInfo wire, HashMap options) throws FFSException;
	int processACHBatchAdd(FFSConnectionHolder dbh, ACHBatchInfo batchInfo, HashMap options) throws FFSException;
	int processACHBatchReject(FFSConnectionHolder dbh, ACHBatchInfo batchInfo, HashMap options) throws FFSException;
	int processACHBatchDelete(FFSConnectionHolder dbh, ACHBatchInfo batchInfo, HashMap options) throws FFSException;
	int processCCEntryAdd(FFSConnectionHolder dbh, CCEntryInfo entry, HashMap options) throws FFSException;
	int processCCEntryReject(FFSConnectionHolder dbh, CCEntryInfo entry, HashMap options) throws FFSException;
	int processCCEntryDelete(FFSConnectionHolder dbh, CCEntryInfo entry, HashMap options) throws FFSException;

	boolean checkEntitlementPmt(PmtInfo pmtInfo, HashMap options) throws FFSException;
	boolean checkEntitlementIntra(IntraTrnInfo intraTranInfo, HashMap options) throws FFSException;
	boolean checkEntitlementExtTrn(TransferInfo trnInfo, HashMap options) throws FFSException;
	boolean checkEntitlementWire(FFSConnectionHolder dbh, WireInfo wireInfo, HashMap options) throws FFSException;
	boolean checkEntitlementACHBatch(ACHBatchInfo batchInfo, HashMap options) throws FFSException;
	boolean checkEntitlementCCEntry(CCEntryInfo entryInfo, String customerID, HashMap options) throws FFSException;
	boolean checkEntitlementACHBatchViewing(ACHBatchInfo batchInfo, EntitlementGroupMember entGroupMember, HashMap options) throws FFSException;
	boolean checkEntitlementCCEntryViewing(CCEntryInfo entryInfo, EntitlementGroupMember entGroupMember, HashMap options) throws FFSException;

	int doApproval(String customerId, BPWInfoBase transaction, Limits exceededLimits, HashMap options);
	int doRequiresApproval(String customerId, BPWInfoBase transaction, HashMap options);
	boolean canCreateRequiresApprovalItem(String customerId, BPWInfoBase transaction, HashMap options);
	String getApprovalResult(String customerId, BPWInfoBase transaction, HashMap options);
	void cancelApproval(String customerId, String approvalItemId, HashMap options);
	boolean checkRequiresApproval(EntitlementGroupMember member, String[] operationNames) throws FFSException;
	boolean checkRequiresApproval(int channelGroup, String[] operationNames) throws FFSException;
	EntitlementGroupMember getEntitlementGroupMember(String memberId, String channelId) throws FFSException;
	int getCustomerEntGroupId(String customerId) throws FFSException;
	String getEntitlementObjectId(String routingNumber, String accountID);
	Date getSmartDate(String appDate, String payDate);
	String getRTN(String fiId) throws FFSException;
	void loadFIs() throws FFSException;
}
