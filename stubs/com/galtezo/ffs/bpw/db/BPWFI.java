package com.galtezo.ffs.bpw.db;

import com.galtezo.ffs.bpw.interfaces.BPWFIInfo;
import com.galtezo.ffs.db.FFSConnectionHolder;

import java.util.ArrayList;
import java.util.List;

// Stand-in for the host's FI table: the FIs seeded in host-context.xml.
public class BPWFI
{
	private static List<BPWFIInfo> fis = new ArrayList<>();

	public void setFis(List<BPWFIInfo> seeded)
	{
		fis = seeded;
	}

	public static String[] getAllBPWFIIds(FFSConnectionHolder dbh)
	{
		return fis.stream().map(BPWFIInfo::getFIId).toArray(String[]::new);
	}

	// the FI's record, null when there is none
	public static BPWFIInfo getBPWFIInfo(FFSConnectionHolder dbh, String fiId)
	{
		return fis.stream().filter(fi -> fi.getFIId().equals(fiId)).findFirst().orElse(null);
	}
}
