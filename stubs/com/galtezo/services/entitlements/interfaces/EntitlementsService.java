package com.galtezo.services.entitlements.interfaces;

import com.galtezo.csil.beans.entitlements.Entitlement;
import com.galtezo.csil.beans.entitlements.EntitlementGroupMember;
import com.galtezo.csil.beans.entitlements.MultiEntitlement;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

// Stand-in for the host's entitlements service: a group is entitled to every operation except the
// ones denied to it in host-context.xml. The MultiEntitlement checks return the first denied
// operation as an Entitlement, null when entitled.
public class EntitlementsService
{
	private Map<String, List<String>> denied = new HashMap<>();

	// group id -> operations denied to the group
	public void setDenied(Map<String, List<String>> denied)
	{
		this.denied = denied;
	}

	public boolean checkEntitlement(int groupId, Entitlement entitlement)
	{
		return !isDenied(groupId, entitlement.getOperationName());
	}

	public boolean checkEntitlement(EntitlementGroupMember member, Entitlement entitlement)
	{
		return checkEntitlement(member.getEntitlementGroupId(), entitlement);
	}

	public Entitlement checkEntitlement(int groupId, MultiEntitlement multiEnt)
	{
		for (String operation : multiEnt.getOperations())
		{
			if (isDenied(groupId, operation))
			{
				return new Entitlement(operation, null, null);
			}
		}
		return null;
	}

	public Entitlement checkEntitlement(EntitlementGroupMember member, MultiEntitlement multiEnt)
	{
		return checkEntitlement(member.getEntitlementGroupId(), multiEnt);
	}

	public Entitlement checkAccountEntitlement(int groupId, MultiEntitlement multiEnt, int businessDirectoryId)
	{
		return checkEntitlement(groupId, multiEnt);
	}

	public Entitlement checkAccountEntitlement(EntitlementGroupMember member, MultiEntitlement multiEnt, int businessDirectoryId)
	{
		return checkEntitlement(member.getEntitlementGroupId(), multiEnt);
	}

	private boolean isDenied(int groupId, String operation)
	{
		return denied.getOrDefault(String.valueOf(groupId), List.of()).contains(operation);
	}
}
