package com.galtezo.ffs.bpw.util;

import com.galtezo.csil.beans.entitlements.Entitlement;
import com.galtezo.csil.beans.entitlements.Limit;
import com.galtezo.csil.beans.entitlements.Limits;
import com.galtezo.csil.beans.entitlements.MultiEntitlement;
import com.galtezo.ffs.bpw.interfaces.BPWInfoBase;
import com.galtezo.ffs.db.FFSConnectionHolder;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

// Stand-in for the host's LimitCheckUtil: keeps the limits seeded in host-context.xml, one or more
// per operation name, each with a running total. An add puts the amount on every limit of the
// entitlements' operations and returns the limits now over their maximum; a delete takes it off.
public class LimitCheckUtil
{
	private static List<Limit> limits = new ArrayList<>();

	public void setLimits(List<Limit> seeded)
	{
		limits = seeded;
	}

	public static Limits checkLimitsAdd(FFSConnectionHolder dbh, BPWInfoBase info, String primaryUserId, String submitterId,
		MultiEntitlement ent, BigDecimal amount, Date smartDate, String currency)
	{
		return apply(new MultiEntitlement[] { ent }, amount);
	}

	public static Limits checkLimitsAdd(FFSConnectionHolder dbh, BPWInfoBase info, String primaryUserId, String submitterId,
		MultiEntitlement ent, BigDecimal amount, Date smartDate)
	{
		return apply(new MultiEntitlement[] { ent }, amount);
	}

	public static Limits checkLimitsAdd(FFSConnectionHolder dbh, BPWInfoBase info, String primaryUserId, String submitterId,
		MultiEntitlement[] ents, BigDecimal amount, Date smartDate, String currency)
	{
		return apply(ents, amount);
	}

	public static void checkLimitsDelete(FFSConnectionHolder dbh, BPWInfoBase info, String primaryUserId, String submitterId,
		MultiEntitlement ent, BigDecimal amount, Date smartDate, String currency)
	{
		apply(new MultiEntitlement[] { ent }, amount.negate());
	}

	public static void checkLimitsDelete(FFSConnectionHolder dbh, BPWInfoBase info, String primaryUserId, String submitterId,
		MultiEntitlement ent, BigDecimal amount, Date smartDate)
	{
		apply(new MultiEntitlement[] { ent }, amount.negate());
	}

	public static void checkLimitsDelete(FFSConnectionHolder dbh, BPWInfoBase info, String primaryUserId, String submitterId,
		MultiEntitlement[] ents, BigDecimal amount, Date smartDate, String currency)
	{
		apply(ents, amount.negate());
	}

	public static void checkLimitsDelete(FFSConnectionHolder dbh, BPWInfoBase info, String primaryUserId, String submitterId,
		Entitlement ent, BigDecimal amount, Date smartDate, String currency)
	{
		MultiEntitlement multiEnt = new MultiEntitlement();
		multiEnt.setOperations(new String[] { ent.getOperationName() });
		apply(new MultiEntitlement[] { multiEnt }, amount.negate());
	}

	private static synchronized Limits apply(MultiEntitlement[] ents, BigDecimal amount)
	{
		Set<Limit> touched = new LinkedHashSet<>();
		for (MultiEntitlement ent : ents)
		{
			for (String operation : ent.getOperations())
			{
				for (Limit limit : limits)
				{
					if (limit.getLimitName().equals(operation))
					{
						touched.add(limit);
					}
				}
			}
		}
		Limits exceeded = new Limits();
		for (Limit limit : touched)
		{
			limit.setRunningTotal(limit.getRunningTotal().add(amount));
			if (limit.getRunningTotal().compareTo(limit.getAmount()) > 0)
			{
				exceeded.add(limit);
			}
		}
		return exceeded;
	}
}
