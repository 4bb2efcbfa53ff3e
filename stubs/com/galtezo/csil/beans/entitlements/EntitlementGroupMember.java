package com.galtezo.csil.beans.entitlements;

// Stand-in for the host's EntitlementGroupMember bean: a user or business and its entitlement group.
public class EntitlementGroupMember
{
	private String id;
	private String memberType;
	private String memberSubType;
	private int entitlementGroupId;
	private int businessID;
	private String channelId;
	private String entProfileId;

	public String getId()
	{
		return id;
	}

	public void setId(String id)
	{
		this.id = id;
	}

	public String getMemberType()
	{
		return memberType;
	}

	public void setMemberType(String memberType)
	{
		this.memberType = memberType;
	}

	public String getMemberSubType()
	{
		return memberSubType;
	}

	public void setMemberSubType(String memberSubType)
	{
		this.memberSubType = memberSubType;
	}

	public int getEntitlementGroupId()
	{
		return entitlementGroupId;
	}

	public void setEntitlementGroupId(int entitlementGroupId)
	{
		this.entitlementGroupId = entitlementGroupId;
	}

	public void setBusinessID(int businessID)
	{
		this.businessID = businessID;
	}

	public String getChannelId()
	{
		return channelId;
	}

	public void setChannelId(String channelId)
	{
		this.channelId = channelId;
	}

	public String getEntProfileId()
	{
		return entProfileId;
	}

	public void setEntitltmentProfileId(String entProfileId)
	{
		this.entProfileId = entProfileId;
	}
}
