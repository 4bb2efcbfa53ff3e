package com.galtezo.csil.beans.entitlements;

// Stand-in for the host's Entitlement bean: one operation, optionally on one object.
public class Entitlement
{
	private String operationName;
	private String objectType;
	private String objectId;

	public Entitlement()
	{
	}

	public Entitlement(String operationName, String objectType, String objectId)
	{
		this.operationName = operationName;
		this.objectType = objectType;
		this.objectId = objectId;
	}

	public String getOperationName()
	{
		return operationName;
	}

	public void setOperationName(String operationName)
	{
		this.operationName = operationName;
	}

	public void setObjectType(String objectType)
	{
		this.objectType = objectType;
	}

	public void setObjectId(String objectId)
	{
		this.objectId = objectId;
	}
}
