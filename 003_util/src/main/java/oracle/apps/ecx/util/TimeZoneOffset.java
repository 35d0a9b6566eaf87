/*
 * Computes a time zone's total offset from UTC in fractional hours at a given local date and time.
 */
package oracle.apps.ecx.util;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class TimeZoneOffset
{
	public static final String RCS_ID = "$Header: TimeZoneOffset.java 115.1 2001/11/27 21:59:18 jdoe noship $";

	public static float getOffset(int year, int month, int day,
								  int hour, int minute, int second,
								  String timezone) {
	// An unrecognised zone ID falls back to GMT here, which gives an offset of 0.0 instead of an
	// exception.
	Calendar c =new GregorianCalendar(TimeZone.getTimeZone(timezone));
	// The month is taken as 1 to 12 and shifted to Calendar's zero-based month, so a month of 7
	// selects July.
	c.set(year,month-1,day,hour,minute,second);
	// zone and daylight offsets, each converted from milliseconds to hours
	return (float)c.get(Calendar.ZONE_OFFSET)/(float)(1000*60*60) +(float)c.get(Calendar.DST_OFFSET)/(float)(1000*60*60);
	}
}
