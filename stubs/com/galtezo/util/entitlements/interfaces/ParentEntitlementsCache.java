package com.galtezo.util.entitlements.interfaces;

import com.galtezo.csil.beans.entitlements.MultiEntitlement;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// Stand-in for the host's cache of parent entitlements, holding the parents seeded per operation
// in host-context.xml.
public class ParentEntitlementsCache
{
	private Map<String, List<String>> parents = new HashMap<>();

	// operation -> its parent operations
	public void setParents(Map<String, List<String>> parents)
	{
		this.parents = parents;
	}

	// Adds the parent operations of the entitlement's operations to its operations.
	public void appendParentEntitlements(MultiEntitlement multiEnt)
	{
		List<String> operations = new ArrayList<>(Arrays.asList(multiEnt.getOperations()));
		for (String operation : multiEnt.getOperations())
		{
			for (String parent : parents.getOrDefault(operation, List.of()))
			{
				if (!operations.contains(parent))
				{
					operations.add(parent);
				}
			}
		}
		multiEnt.setOperations(operations.toArray(new String[0]));
	}
}
