package com.galtezo.ffs.bpw.db;

import com.galtezo.ffs.db.FFSConnection;

import java.text.SimpleDateFormat;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// Stand-in for the host's DBUtil: hands out stand-in connections and works out an FI's pay day
// from the holidays seeded per FI in host-context.xml.
public class DBUtil
{
	private static Map<String, List<String>> holidays = new HashMap<>();

	// FI id -> its holidays (yyyyMMdd); set from host-context.xml
	public void setHolidays(Map<String, List<String>> fiHolidays)
	{
		holidays = fiHolidays;
	}

	public static FFSConnection getConnection()
	{
		return new FFSConnection();
	}

	public static void freeConnection(FFSConnection conn)
	{
	}

	public static String getCurrentLogDate()
	{
		return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date());
	}

	// The first day from the date on (its first 8 digits, yyyyMMdd) that is neither a weekend day
	// nor a holiday of the FI, as yyyyMMdd.
	public static String getPayday(String fiId, String date)
	{
		LocalDate day = LocalDate.parse(date.substring(0, 8), DateTimeFormatter.BASIC_ISO_DATE);
		List<String> fiHolidays = holidays.getOrDefault(fiId, List.of());
		while (day.getDayOfWeek() == DayOfWeek.SATURDAY || day.getDayOfWeek() == DayOfWeek.SUNDAY
				|| fiHolidays.contains(day.format(DateTimeFormatter.BASIC_ISO_DATE)))
		{
			day = day.plusDays(1);
		}
		return day.format(DateTimeFormatter.BASIC_ISO_DATE);
	}
}
