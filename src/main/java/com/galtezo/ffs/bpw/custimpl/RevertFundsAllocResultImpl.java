/*
 * Keeps the FI id list handed to setScheduleFIIDList and, when ProcessRevertFundsAllocRslt runs,
 * prints each id to standard output; batchKey is not used and no results are processed.
 */
package com.galtezo.ffs.bpw.custimpl;

import com.galtezo.ffs.bpw.custimpl.interfaces.RevertFundsAllocResult;

import java.util.ArrayList;

/**
 * This class is a customized implementation of the RevertFundsAllocResult interface.
 *
 */
public class RevertFundsAllocResultImpl implements RevertFundsAllocResult {
	
	/**
	 * Null until setScheduleFIIDList is called; while it is null the processing method prints only
	 * its marker line.
	 */
	private ArrayList _fiIdList = null;
	

	/*
	 * @see com.galtezo.ffs.bpw.custimpl.interfaces.RevertFundsAllocResult#setScheduleFIIDList(java.util.ArrayList)
	 */
	public void setScheduleFIIDList(ArrayList fiIdList)
	{
		_fiIdList = fiIdList;
		System.out.println("RevertFundsAllocResult.setScheduleFIIDList: fiIdList:" + _fiIdList);
	}
	
	
	/*
	 * @see com.galtezo.ffs.bpw.custimpl.interfaces.RevertFundsAllocResult#ProcessRevertFundsAllocRslt(java.lang.String)
	 */
	public void ProcessRevertFundsAllocRslt (String batchKey) throws Exception
	{
		System.out.println("+++ RevertFundsAllocResult.ProcessRevertFundsAllocRslt ");
		if(_fiIdList != null)
		{
			int sizeFIID = _fiIdList.size();
			for(int i = 0; i < sizeFIID; i++ ) {
				System.out.println("RevertFundsAllocResult.ProcessRevertFundsAllocRslt FIID " + _fiIdList.get(i));
			}
		}
	}
}
