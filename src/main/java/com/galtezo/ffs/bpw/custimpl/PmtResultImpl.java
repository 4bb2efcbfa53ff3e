package com.galtezo.ffs.bpw.custimpl;

import com.galtezo.ffs.bpw.custimpl.interfaces.PmtResult;

import java.util.ArrayList;

/**
 * This class is a customized implementation of the PmtResult interface.
 *
 */
public class PmtResultImpl implements PmtResult {
	
	private ArrayList _fiIdList = null;
	
	/*
	 * @see com.galtezo.ffs.bpw.custimpl.interfaces.PmtResult#setScheduleFIIDList(java.util.ArrayList)
	 */
	public void setScheduleFIIDList(ArrayList fiIdList)
	{
		_fiIdList = fiIdList;
		System.out.println("PmtResult.setScheduleFIIDList: fiIdList:" + _fiIdList);
	}
	
	/*
	 * Pass-through implementation: only logs the scheduled FI ids.
	 * @see com.galtezo.ffs.bpw.custimpl.interfaces.PmtResult#ProcessPmtRslt(java.lang.String)
	 */
	public void ProcessPmtRslt (String batchKey) throws Exception
	{
		// Only logs; no results are read or handed on, and batchKey is not used.
		System.out.println("+++ PmtResult.ProcessPmtRslt");
		if(_fiIdList != null)
		{
			int sizeFIID = _fiIdList.size();
			for(int i = 0; i < sizeFIID; i++ ) {
				System.out.println("PmtResult.ProcessPmtRslt FIID " + _fiIdList.get(i));
			}
		}
	}
}
