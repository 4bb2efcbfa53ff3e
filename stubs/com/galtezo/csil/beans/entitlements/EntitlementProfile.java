package com.galtezo.csil.beans.entitlements;

// Stand-in for the host's EntitlementProfile bean: a profile id and the entitlement group it stands
// for. Seeded in host-context.xml.
public class EntitlementProfile
{
	private String profileId;
	private int profileIdValue;

	public String getProfileId()
	{
		return profileId;
	}

	public void setProfileId(String profileId)
	{
		this.profileId = profileId;
	}

	public int getProfileIdValue()
	{
		return profileIdValue;
	}

	public void setProfileIdValue(int profileIdValue)
	{
		this.profileIdValue = profileIdValue;
	}
}
