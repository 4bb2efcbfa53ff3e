package com.galtezo.services.entitlements.interfaces;

import com.galtezo.csil.beans.entitlements.EntitlementGroupMember;
import com.galtezo.csil.beans.entitlements.EntitlementProfile;
import com.galtezo.csil.beans.entitlements.EntitlementProfiles;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

// Stand-in for the host's entitlement profile service, answering from the profiles seeded per
// member in host-context.xml.
public class EntitlementsProfileService
{
	private Map<String, List<EntitlementProfile>> profiles = new HashMap<>();

	// member id -> its entitlement profiles
	public void setProfiles(Map<String, List<EntitlementProfile>> profiles)
	{
		this.profiles = profiles;
	}

	public EntitlementProfiles getAllEntitlementProfiles(EntitlementGroupMember member)
	{
		EntitlementProfiles found = new EntitlementProfiles();
		found.addAll(profiles.getOrDefault(member.getId(), List.of()));
		return found;
	}

	// The member as its first profile makes it (group and profile id), null when it has none.
	public EntitlementGroupMember getEntitlementProfileAsMember(EntitlementGroupMember member)
	{
		EntitlementProfiles found = getAllEntitlementProfiles(member);
		if (found.isEmpty())
		{
			return null;
		}
		EntitlementGroupMember profileMember = new EntitlementGroupMember();
		profileMember.setId(member.getId());
		profileMember.setMemberType(member.getMemberType());
		profileMember.setMemberSubType(member.getMemberSubType());
		profileMember.setChannelId(member.getChannelId());
		profileMember.setEntitlementGroupId(found.get(0).getProfileIdValue());
		profileMember.setEntitltmentProfileId(found.get(0).getProfileId());
		return profileMember;
	}
}
