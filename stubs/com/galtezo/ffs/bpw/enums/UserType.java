package com.galtezo.ffs.bpw.enums;

// Stand-in for the host's UserType: whether a customer is a consumer or a business.
public enum UserType
{
	CONSUMER,
	BUSINESS
}
