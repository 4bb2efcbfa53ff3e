package com.galtezo.ffs.bpw.db;

import com.galtezo.ffs.bpw.interfaces.ExtTransferAcctInfo;
import com.galtezo.ffs.db.FFSConnectionHolder;

import java.util.ArrayList;
import java.util.List;

// Stand-in for the host's external transfer account table: the accounts seeded in
// host-context.xml, looked up by account id.
public class ExternalTransferAccount
{
	private static List<ExtTransferAcctInfo> accounts = new ArrayList<>();

	public void setAccounts(List<ExtTransferAcctInfo> seeded)
	{
		accounts = seeded;
	}

	// The seeded account with status 0, or the given info with status 16020 when there is none.
	public static ExtTransferAcctInfo getExternalTransferAccount(FFSConnectionHolder dbh, ExtTransferAcctInfo info)
	{
		for (ExtTransferAcctInfo account : accounts)
		{
			if (account.getAcctId().equals(info.getAcctId()))
			{
				account.setStatusCode(0);
				return account;
			}
		}
		info.setStatusCode(16020);
		info.setStatusMsg("External transfer account not found: " + info.getAcctId());
		return info;
	}

	public static ExtTransferAcctInfo getExternalTransferAccount(FFSConnectionHolder dbh, ExtTransferAcctInfo info,
		boolean withInactive, boolean withRecipient)
	{
		return getExternalTransferAccount(dbh, info);
	}
}
