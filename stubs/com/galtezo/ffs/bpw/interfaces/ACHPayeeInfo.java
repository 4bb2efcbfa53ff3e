package com.galtezo.ffs.bpw.interfaces;

// Stand-in for the host's ACHPayeeInfo: an ACH payee record (seeded in host-context.xml).
public class ACHPayeeInfo
{
	private String payeeId;
	private String payeeName;

	public String getPayeeId()
	{
		return payeeId;
	}

	public void setPayeeId(String payeeId)
	{
		this.payeeId = payeeId;
	}

	public String getPayeeName()
	{
		return payeeName;
	}

	public void setPayeeName(String payeeName)
	{
		this.payeeName = payeeName;
	}
}
