package com.galtezo.ffs.bpw.master;

// Stand-in for the host's LimitCheckApprovalProcessor: names the result codes of the limit check
// and approval processing.
public class LimitCheckApprovalProcessor
{
	public static String mapToStatus(int errorCode)
	{
		switch (errorCode)
		{
			case 0: return "LIMIT_CHECK_PASSED";
			case 1: return "APPROVAL_PENDING";
			case 3: return "APPROVAL_FAILED";
			case 4: return "LIMIT_CHECK_FAILED";
			case 5: return "LIMIT_REVERT_FAILED";
			case 6: return "LIMIT_REVERT_SUCCEEDED";
			case 7: return "LIMIT_CHECKED";
			case 9: return "APPROVAL_NOT_ALLOWED";
			default: return "UNKNOWN_STATUS";
		}
	}
}
