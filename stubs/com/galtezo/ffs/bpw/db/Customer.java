package com.galtezo.ffs.bpw.db;

import com.galtezo.ffs.bpw.interfaces.BPWInfoBase;
import com.galtezo.ffs.bpw.interfaces.CustomerInfo;
import com.galtezo.ffs.db.FFSConnectionHolder;

import java.util.ArrayList;
import java.util.List;

// Stand-in for the host's customer table: the customers seeded in host-context.xml.
public class Customer
{
	private static List<CustomerInfo> customers = new ArrayList<>();

	public void setCustomers(List<CustomerInfo> seeded)
	{
		customers = seeded;
	}

	// the customer's record, null when there is none
	public static CustomerInfo getCustomerInfo(String customerId, FFSConnectionHolder dbh, BPWInfoBase info)
	{
		for (CustomerInfo customer : customers)
		{
			if (customer.getCustomerId().equals(customerId))
			{
				return customer;
			}
		}
		return null;
	}
}
