package com.galtezo.ffs.db;

import java.sql.Connection;

// Stand-in for the host's pooled connection: the stand-in DB layer keeps its records in memory,
// so there is no database behind it and commit and rollback have nothing to do.
public class FFSConnection
{
	public Connection getConnection()
	{
		return null;
	}

	public void commit()
	{
	}

	public void rollback()
	{
	}
}
