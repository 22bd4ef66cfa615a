/*
 * Parses date strings in several layouts into android Time values and formats Time back to
 * slash-separated text.
 */
package com.priralio.smarttag.util;

import android.text.format.Time;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtility {
	
	// Wed, 04 Jul 2012 06:33:27 +0900
	static SimpleDateFormat[] formats = new SimpleDateFormat[] {
			new SimpleDateFormat ("y-M-d H:m:s"),
			new SimpleDateFormat ("y/M/d H:m:s"),
			new SimpleDateFormat ("dd MMM yyyy H:m:s Z", Locale.US), // for rss format
			new SimpleDateFormat ("EEE, dd MMM yyyy H:m:s Z", Locale.US) // for rss format
	};
			
	public static Time parse(String strTime) {
        Time out = null;
        
        // Tried in array order; the first two use the default locale and time zone, the last two
        // need an English month name and a numeric zone offset.
        for (SimpleDateFormat fmt : formats) {
        	try {
        		// The first format that parses wins; if all fail the result is null.
        		out = makeTime(fmt.parse(strTime));
        		break;
        	} catch (ParseException pe) {
        		out = null;
    		}
        }
       
        return out;
	}
	
	private static Time makeTime(Date date) {
		Time time = new Time();
		time.set(date.getTime());
		return time;
	}
	
	public static String getYmdHms(Time time) {
		// A null Time gives an empty string instead of throwing.
		return time == null ? "" : time.format("%Y/%m/%d %H:%M:%S");
	}
	
	public static String getYmd(Time time) {
		return time == null ? "" : time.format("%Y/%m/%d");
	}

}
