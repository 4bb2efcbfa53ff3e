package com.galtezo.ffs.bpw.interfaces.util;

import com.galtezo.ffs.bpw.interfaces.ExtTransferAcctInfo;
import com.galtezo.ffs.bpw.interfaces.TransferInfo;
import com.galtezo.ffs.bpw.interfaces.WireInfo;
import com.galtezo.ffs.bpw.util.BPWUtil;

// Stand-in for the host's AccountUtil: the account ids, qualified by account type, that
// entitlements and limits are kept on.
public class AccountUtil
{
	public static String buildTransferFromAcctId(TransferInfo transfer)
	{
		return BPWUtil.getAccountIDWithAccountType(transfer.getAccountFromNum(), transfer.getAccountFromType());
	}

	public static String buildTransferToAcctId(TransferInfo transfer)
	{
		return BPWUtil.getAccountIDWithAccountType(transfer.getAccountToNum(), transfer.getAccountToType());
	}

	public static String buildWireFromAcctId(WireInfo wire)
	{
		return BPWUtil.getAccountIDWithAccountType(wire.getFromAcctId(), wire.getFromAcctType());
	}

	public static String buildExtTransferAcctId(ExtTransferAcctInfo account)
	{
		return BPWUtil.getAccountIDWithAccountType(account.getAcctNum(), account.getAcctType());
	}
}
