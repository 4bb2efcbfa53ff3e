package com.galtezo.csil.beans.entitlements;

// Stand-in for the host's EntitlementGroup bean: a group, its type and its parent group. Seeded in
// host-context.xml.
public class EntitlementGroup
{
	private int groupId;
	private String groupType;
	private int parentId;

	public int getGroupId()
	{
		return groupId;
	}

	public void setGroupId(int groupId)
	{
		this.groupId = groupId;
	}

	public String getGroupType()
	{
		return groupType;
	}

	public void setGroupType(String groupType)
	{
		this.groupType = groupType;
	}

	public int getParentId()
	{
		return parentId;
	}

	public void setParentId(int parentId)
	{
		this.parentId = parentId;
	}
}
