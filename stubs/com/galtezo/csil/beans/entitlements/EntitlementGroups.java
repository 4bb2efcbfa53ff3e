package com.galtezo.csil.beans.entitlements;

import java.util.ArrayList;

// Stand-in for the host's EntitlementGroups collection.
public class EntitlementGroups extends ArrayList<EntitlementGroup>
{
	public EntitlementGroup getGroup(int index)
	{
		return get(index);
	}
}
