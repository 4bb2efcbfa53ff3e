package com.galtezo.ffs.bpw.interfaces;

import com.galtezo.ffs.bpw.enums.UserType;

// Stand-in for the host's CustomerInfo: a customer record (seeded in host-context.xml).
public class CustomerInfo
{
	private String customerId;
	private UserType userType = UserType.CONSUMER;
	private String virtualCustomer = "N";

	public String getCustomerId()
	{
		return customerId;
	}

	public void setCustomerId(String customerId)
	{
		this.customerId = customerId;
	}

	public UserType getResolvedUserType()
	{
		return userType;
	}

	public void setUserType(UserType userType)
	{
		this.userType = userType;
	}

	public String getVirtualCustomer()
	{
		return virtualCustomer;
	}

	public void setVirtualCustomer(String virtualCustomer)
	{
		this.virtualCustomer = virtualCustomer;
	}
}
