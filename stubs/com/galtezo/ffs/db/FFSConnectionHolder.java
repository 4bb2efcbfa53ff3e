package com.galtezo.ffs.db;

// Stand-in for the host's FFSConnectionHolder: carries the connection a caller got from DBUtil.
public class FFSConnectionHolder
{
	public FFSConnection conn;
}
