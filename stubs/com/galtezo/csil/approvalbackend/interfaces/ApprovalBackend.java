package com.galtezo.csil.approvalbackend.interfaces;

import com.galtezo.csil.beans.entitlements.Limits;
import com.galtezo.ffs.bpw.interfaces.BPWInfoBase;
import com.galtezo.ffs.interfaces.FFSException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// Stand-in for the host's approval backend. Which operations require approval (per entitlement
// group and per channel group) and which customers have an approval flow are seeded in
// host-context.xml; approval items are kept by the transaction's log id with the result of
// approval the transaction carried.
public class ApprovalBackend
{
	private Map<String, List<String>> requiresApproval = new HashMap<>();
	private Map<String, List<String>> channelRequiresApproval = new HashMap<>();
	private List<String> flows = new ArrayList<>();
	private final Map<String, String> items = Collections.synchronizedMap(new HashMap<>());

	// entitlement group id -> operations that require approval
	public void setRequiresApproval(Map<String, List<String>> requiresApproval)
	{
		this.requiresApproval = requiresApproval;
	}

	// channel group id -> operations that require approval
	public void setChannelRequiresApproval(Map<String, List<String>> channelRequiresApproval)
	{
		this.channelRequiresApproval = channelRequiresApproval;
	}

	// customer ids that have an approval flow
	public void setFlows(List<String> flows)
	{
		this.flows = flows;
	}

	public void createApprovalItem(int customerId, int itemType, BPWInfoBase transaction, Limits exceededLimits, Map options)
		throws FFSException
	{
		createRequiresApprovalItem(customerId, itemType, transaction, options);
	}

	public void createRequiresApprovalItem(int customerId, int itemType, BPWInfoBase transaction, Map options)
		throws FFSException
	{
		if (!canCreateRequiresApprovalItem(customerId, itemType, transaction, options))
		{
			throw new FFSException(10000, "No approval flow defined for customer " + customerId);
		}
		items.put(transaction.getLogId(), transaction.getResultOfApproval());
	}

	public boolean canCreateRequiresApprovalItem(int customerId, int itemType, BPWInfoBase transaction, Map options)
	{
		return flows.contains(String.valueOf(customerId));
	}

	// the result of approval recorded with the transaction's item, null when it has none
	public String getApprovalResult(int customerId, BPWInfoBase transaction, Map options)
	{
		return items.get(transaction.getLogId());
	}

	public void removeApprovalItem(int customerId, int itemType, String approvalItemId, Map options)
	{
		items.remove(approvalItemId);
	}

	public boolean checkRequiresApproval(String memberId, String memberType, String memberSubType, int groupId, String[] operations)
	{
		return requires(requiresApproval, String.valueOf(groupId), operations);
	}

	public boolean checkRequiresApproval(int channelGroup, String[] operations)
	{
		return requires(channelRequiresApproval, String.valueOf(channelGroup), operations);
	}

	private static boolean requires(Map<String, List<String>> byGroup, String group, String[] operations)
	{
		return !Collections.disjoint(byGroup.getOrDefault(group, List.of()), Arrays.asList(operations));
	}
}
