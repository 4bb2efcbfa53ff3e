package com.galtezo.csil.beans.entitlements;

import java.math.BigDecimal;

// Stand-in for the host's Limit bean: the limit on one operation, its maximum, the running total
// taken against it and whether approval may exceed it. Seeded in host-context.xml.
public class Limit
{
	private int limitId;
	private String limitName;
	private BigDecimal amount;
	private BigDecimal runningTotal = BigDecimal.ZERO;
	private boolean allowedApproval;

	public int getLimitId()
	{
		return limitId;
	}

	public void setLimitId(int limitId)
	{
		this.limitId = limitId;
	}

	// the operation the limit applies to
	public String getLimitName()
	{
		return limitName;
	}

	public void setLimitName(String limitName)
	{
		this.limitName = limitName;
	}

	public BigDecimal getAmount()
	{
		return amount;
	}

	public void setAmount(BigDecimal amount)
	{
		this.amount = amount;
	}

	public BigDecimal getRunningTotal()
	{
		return runningTotal;
	}

	public void setRunningTotal(BigDecimal runningTotal)
	{
		this.runningTotal = runningTotal;
	}

	public boolean isAllowedApproval()
	{
		return allowedApproval;
	}

	public void setAllowedApproval(boolean allowedApproval)
	{
		this.allowedApproval = allowedApproval;
	}
}
