package com.galtezo.ffs.bpw.interfaces;

import com.galtezo.util.beans.PagingContext;

// Stand-in for the host's PagingInfo: a paged request and its context.
public class PagingInfo
{
	private PagingContext pagingContext;

	public PagingContext getPagingContext()
	{
		return pagingContext;
	}

	public void setPagingContext(PagingContext pagingContext)
	{
		this.pagingContext = pagingContext;
	}
}
