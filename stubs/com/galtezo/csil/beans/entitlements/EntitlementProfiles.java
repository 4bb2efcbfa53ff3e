package com.galtezo.csil.beans.entitlements;

import java.util.ArrayList;

// Stand-in for the host's EntitlementProfiles collection.
public class EntitlementProfiles extends ArrayList<EntitlementProfile>
{
}
