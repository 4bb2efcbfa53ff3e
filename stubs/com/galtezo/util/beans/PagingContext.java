package com.galtezo.util.beans;

// Stand-in for the host's PagingContext: the user a paged request is made for.
public class PagingContext
{
	private int userProfileId;
	private int userType;
	private int userEntitlementId;
	private int userBusinessId;

	public int getUserProfileId()
	{
		return userProfileId;
	}

	public void setUserProfileId(int userProfileId)
	{
		this.userProfileId = userProfileId;
	}

	public int getUserType()
	{
		return userType;
	}

	public void setUserType(int userType)
	{
		this.userType = userType;
	}

	public int getUserEntitlementId()
	{
		return userEntitlementId;
	}

	public void setUserEntitlementId(int userEntitlementId)
	{
		this.userEntitlementId = userEntitlementId;
	}

	public int getUserBusinessId()
	{
		return userBusinessId;
	}

	public void setUserBusinessId(int userBusinessId)
	{
		this.userBusinessId = userBusinessId;
	}
}
