package com.galtezo.util;

import com.galtezo.ffs.bpw.util.BPWUtil;

// Stand-in for the host's RoutingNumberUtil: checks a routing number by its ABA check digit.
public class RoutingNumberUtil
{
	public static boolean isValidRoutingNumber(String routingNumber)
	{
		return routingNumber != null && routingNumber.matches("\\d{9}")
			&& BPWUtil.calculateCheckDigit(routingNumber.substring(0, 8)) == routingNumber.charAt(8) - '0';
	}
}
