package com.galtezo.ffs.bpw.db;

import com.galtezo.ffs.bpw.interfaces.CCCompanyInfo;
import com.galtezo.ffs.bpw.interfaces.CCEntryInfo;
import com.galtezo.ffs.db.FFSConnectionHolder;

import java.util.HashMap;
import java.util.Map;

// Stand-in for the host's cash concentration tables: the company of each location, seeded in
// host-context.xml.
public class CashCon
{
	private static Map<String, CCCompanyInfo> companies = new HashMap<>();

	// location id -> the company the location belongs to
	public void setCompanies(Map<String, CCCompanyInfo> seeded)
	{
		companies = seeded;
	}

	public static CCCompanyInfo getCCCompanyForEntry(FFSConnectionHolder dbh, CCEntryInfo entry)
	{
		return companies.get(entry.getLocationId());
	}

	public static String getFIIdForThisEntry(FFSConnectionHolder dbh, CCEntryInfo entry)
	{
		return getCCCompanyForEntry(dbh, entry).getFiId();
	}
}
