package com.galtezo.ffs.bpw.interfaces;

// Stand-in for the host's WireHistoryInfo: a wire as wire history shows it.
public class WireHistoryInfo
{
	private String transType;
	private String destination;
	private String source;
	private String fromBankId;
	private String fromAcctId;

	public String getTransType()
	{
		return transType;
	}

	public void setTransType(String transType)
	{
		this.transType = transType;
	}

	public String getDestination()
	{
		return destination;
	}

	public void setDestination(String destination)
	{
		this.destination = destination;
	}

	public String getSource()
	{
		return source;
	}

	public void setSource(String source)
	{
		this.source = source;
	}

	public String getFromBankId()
	{
		return fromBankId;
	}

	public void setFromBankId(String fromBankId)
	{
		this.fromBankId = fromBankId;
	}

	public String getFromAcctId()
	{
		return fromAcctId;
	}

	public void setFromAcctId(String fromAcctId)
	{
		this.fromAcctId = fromAcctId;
	}
}
