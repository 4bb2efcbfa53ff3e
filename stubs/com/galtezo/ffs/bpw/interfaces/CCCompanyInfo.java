package com.galtezo.ffs.bpw.interfaces;

// Stand-in for the host's cash concentration company record: the customer owning a location and
// the FI serving it (seeded in host-context.xml).
public class CCCompanyInfo
{
	private String customerId;
	private String fiId;

	public String getCustomerId()
	{
		return customerId;
	}

	public void setCustomerId(String customerId)
	{
		this.customerId = customerId;
	}

	public String getFiId()
	{
		return fiId;
	}

	public void setFiId(String fiId)
	{
		this.fiId = fiId;
	}
}
