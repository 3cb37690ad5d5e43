package com.dorlebex.events;

import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

public class TimeZoneUtils
{
	private static String TAG = TimeZoneUtils.class.getSimpleName();
	
	/** returns the current local time zone as an offset in hours, i.e.
	 *  "+02" or "-01". For zero we'll always send a plus sign.
	 */
    public static String getTimeZoneOffset()
    {
        TimeZone tz = TimeZone.getDefault();
        // The offset includes daylight saving at the current instant.
        int tzOffset = tz.getOffset(GregorianCalendar.getInstance(tz).getTimeInMillis());
        
        // Integer division truncates toward zero, so half-hour zones lose minutes. For example,
        // +5:30 is 19800000 ms, which becomes "+05". -3:30 becomes "-03".
        String timeZoneString = String.format(Locale.US, "%02d", Math.abs(tzOffset / (60*60*1000)));
	    
        return (tzOffset >= 0 ? "+" : "-") + timeZoneString;
    }
  
}
