package com.galtezo.ffs.bpw.db;

import com.galtezo.ffs.bpw.interfaces.ACHBatchInfo;
import com.galtezo.ffs.bpw.interfaces.ACHPayeeInfo;
import com.galtezo.ffs.db.FFSConnectionHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

// Stand-in for the host's ACH payee table: the payees seeded per ACH company in host-context.xml.
public class ACHPayee
{
	private static Map<String, List<ACHPayeeInfo>> payees = Map.of();

	// ACH company id -> its payees
	public void setPayees(Map<String, List<ACHPayeeInfo>> seeded)
	{
		payees = seeded;
	}

	public static ACHPayeeInfo[] getACHPayeeInfoInBatch(FFSConnectionHolder dbh, ACHBatchInfo batch)
	{
		return new ArrayList<>(payees.getOrDefault(batch.getCompAchId(), List.of())).toArray(new ACHPayeeInfo[0]);
	}
}
