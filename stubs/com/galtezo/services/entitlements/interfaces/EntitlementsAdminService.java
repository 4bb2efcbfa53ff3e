package com.galtezo.services.entitlements.interfaces;

import com.galtezo.csil.beans.entitlements.EntitlementGroup;
import com.galtezo.csil.beans.entitlements.EntitlementGroupMember;
import com.galtezo.csil.beans.entitlements.EntitlementGroups;
import com.galtezo.csil.beans.entitlements.MultiEntitlement;
import com.galtezo.ffs.interfaces.FFSException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// Stand-in for the host's entitlements admin service, answering from the members, groups,
// account groups and entitlement types seeded in host-context.xml.
public class EntitlementsAdminService
{
	private Map<String, Integer> members = new HashMap<>();
	private List<EntitlementGroup> groups = new ArrayList<>();
	private Map<String, List<String>> accountGroups = new HashMap<>();
	private List<String> entitlementTypes = new ArrayList<>();

	// member id -> its entitlement group id
	public void setMembers(Map<String, Integer> members)
	{
		this.members = members;
	}

	public void setGroups(List<EntitlementGroup> groups)
	{
		this.groups = groups;
	}

	// customer id -> its account group ids
	public void setAccountGroups(Map<String, List<String>> accountGroups)
	{
		this.accountGroups = accountGroups;
	}

	public void setEntitlementTypes(List<String> entitlementTypes)
	{
		this.entitlementTypes = entitlementTypes;
	}

	public EntitlementGroupMember getMember(EntitlementGroupMember member) throws FFSException
	{
		Integer groupId = members.get(member.getId());
		if (groupId == null)
		{
			throw new FFSException("No entitlement group member " + member.getId());
		}
		member.setEntitlementGroupId(groupId);
		return member;
	}

	public EntitlementGroups getChildrenByGroupType(int parentId, String groupType)
	{
		EntitlementGroups children = new EntitlementGroups();
		for (EntitlementGroup group : groups)
		{
			if (group.getParentId() == parentId && groupType.equals(group.getGroupType()))
			{
				children.add(group);
			}
		}
		return children;
	}

	// Adds the customer's account groups to the entitlement's objects and returns the same object.
	public MultiEntitlement appendAccountGroups(MultiEntitlement multiEnt, int customerId)
	{
		List<String> types = new ArrayList<>(Arrays.asList(multiEnt.getObjectTypes() == null ? new String[0] : multiEnt.getObjectTypes()));
		List<String> ids = new ArrayList<>(Arrays.asList(multiEnt.getObjectIds() == null ? new String[0] : multiEnt.getObjectIds()));
		for (String accountGroup : accountGroups.getOrDefault(String.valueOf(customerId), List.of()))
		{
			types.add("AccountGroup");
			ids.add(accountGroup);
		}
		multiEnt.setObjects(types.toArray(new String[0]), ids.toArray(new String[0]));
		return multiEnt;
	}

	public String getACHLimitName(String sec, String operationName, boolean isDebit)
	{
		return sec + " " + operationName + (isDebit ? " (Debit)" : " (Credit)");
	}

	// the SEC code's entitlement without and with addenda
	public String[] getACHSECEntitlementWithAddenda(String sec)
	{
		return new String[] { sec, sec + " + Addenda" };
	}

	public String getACHEntitlementName(String entitlementName, String operationName)
	{
		return entitlementName + " " + operationName;
	}

	public boolean entitlementTypeExists(String entitlementName)
	{
		return entitlementTypes.contains(entitlementName);
	}
}
