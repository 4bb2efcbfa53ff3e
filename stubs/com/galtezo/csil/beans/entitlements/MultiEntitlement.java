package com.galtezo.csil.beans.entitlements;

// Stand-in for the host's MultiEntitlement bean: operations on a set of objects.
public class MultiEntitlement
{
	private String[] operations;
	private String[] objectTypes;
	private String[] objectIds;

	public String[] getOperations()
	{
		return operations;
	}

	public void setOperations(String[] operations)
	{
		this.operations = operations;
	}

	public String[] getObjectTypes()
	{
		return objectTypes;
	}

	public String[] getObjectIds()
	{
		return objectIds;
	}

	public void setObjects(String[] objectTypes, String[] objectIds)
	{
		this.objectTypes = objectTypes;
		this.objectIds = objectIds;
	}
}
