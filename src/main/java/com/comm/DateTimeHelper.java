/*
 * Keeps a software clock, now, which a background thread advances by 1000 ms per sleep, and
 * reports whichever is later of it and the device clock. setSysTime seeds the clock, raising
 * values below minTime to that floor, and refuses values more than one second behind now. When the
 * ticking thread ends, it stores now in the Status section through IniHelper and reseeds itself.
 * The other methods format dates or shift them with Calendar arithmetic, using the system date
 * when none is given.
 */
package com.comm;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateTimeHelper {

	private static volatile long now;
	private static final long minTime = 1554891964000L;
	private static Thread time_thd = null;

	public static synchronized boolean setSysTime(long time) {
		if (time < minTime)
			time = minTime;
		try {

			// Example: with now at minTime+5000, a request for minTime+3000 gives a gap of 2000
			// and is refused, while minTime+4500 is accepted; forward jumps always pass.
			if (now - time > 1000L)
				return false;

			now = time;
			LogHelper.i("setSysTime", now + "");
			if (time_thd == null) {
				time_thd = new Thread() {

					public void run() {
						try {
							while (time_thd != null) {
								Thread.sleep(1000L);
								// The tick takes the same class lock as setSysTime, so an
								// increment cannot interleave with a reseed.
								synchronized (DateTimeHelper.class) {
									now += 1000L;
								}
							}
						} catch (Exception ex) {
							LogHelper.printStackTrace(ex);
						} finally {
							// Clearing the field first lets the setSysTime call below start a new
							// thread instead of finding this one.
							time_thd = null;
							IniHelper.setConfig("autime", String.valueOf(now), "Status");
							setSysTime(now);
						}
					}
				};
				time_thd.start();
			} else if (!time_thd.isAlive())
				time_thd.start();

		} catch (Exception ex) {
			LogHelper.printStackTrace(ex);

		}
		return true;
	}

	public static long getSysTime() {

		long tm = new Date().getTime();

		// Never returns less than now, so a seeded clock ahead of the device wins.
		if (tm <= now)
			tm = now;

		return tm;
	}

	public static Date getSysDate() {

		return new Date(getSysTime());
	}

	public static String getSysDate(String fmt) {

		return getSysDate(fmt, getSysDate());
	}

	public static String getSysDate(String fmt, Date dte) {
		if (fmt == null) {
			// A null pattern falls back to a year-month-day 24-hour timestamp.
			fmt = "yyyy-MM-dd HH:mm:ss";
		}
		SimpleDateFormat sdf = new SimpleDateFormat(fmt);
		return sdf.format(dte);
	}

	public static String getFormat(String fmt, Date date) {

		if (date == null) {
			date = getSysDate();
		}

		SimpleDateFormat sdf = new SimpleDateFormat(fmt);
		return sdf.format(date);
	}

	public static Date changeMinute(int minute, Date date) {
		return changeDate(0, 0, 0, 0, minute, 0, date);

	}

	public static Date changeDay(int day, Date date) {
		return changeDate(0, 0, day, 0, 0, 0, date);
	}

	public static Date changeWeek(Date date) {
		// Always moves seven days back; there is no count parameter.
		return changeDate(0, 0, -7, 0, 0, 0, date);

	}

	public static Date changeMonth(int month, Date date) {

		return changeDate(0, month, 0, 0, 0, 0, date);
	}

	public static Date changeDate(int year, int month, int day, int hour, int minute, int second, Date date) {
		if (date == null) {
			date = getSysDate();
		}
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		// Amounts are applied from years down to seconds, and zero amounts are skipped.
		// Calendar.HOUR is the 12-hour field, but add still shifts the time by whole hours.
		if (year != 0)
			calendar.add(Calendar.YEAR, year);
		if (month != 0)
			calendar.add(Calendar.MONTH, month);
		if (day != 0)
			calendar.add(Calendar.DATE, day);
		if (hour != 0)
			calendar.add(Calendar.HOUR, hour);
		if (minute != 0)
			calendar.add(Calendar.MINUTE, minute);
		if (second != 0)
			calendar.add(Calendar.SECOND, second);

		return calendar.getTime();
	}

}
