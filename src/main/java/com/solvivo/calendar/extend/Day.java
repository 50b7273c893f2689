/*
 * Pairs a date with its CzDate for the calendar grids and compares by calendar day rather than by
 * instant.
 */
package com.solvivo.calendar.extend;

import com.solvivo.travel.entity.CzDate;

import java.util.Calendar;
import java.util.Date;

public class Day {
	public Calendar calendar;
	public CzDate czDate;

	Day(Calendar calendar) {
		// Cloned so the adapters can keep advancing their loop calendar without moving days
		// already created.
		this.calendar = (Calendar) calendar.clone();
	}

	public boolean before(Date date) {
		return calendar.getTime().before(date);
	}
	
	public boolean after(Date date) {
		return calendar.getTime().after(date);
	}

	public Date getDate() {
		return calendar.getTime();
	}

	public int getDay() {
		return calendar.get(Calendar.DATE);
	}

	
	@Override
	public boolean equals(Object object) {
		// Matches year, month and day only; an argument of any other type, null included, is
		// compared as a cleared Calendar, 1 January 1970.
		boolean b = true;
		Calendar cal = Calendar.getInstance();
		cal.clear();
		if (object instanceof Calendar)
			cal = (Calendar) object;

		else if (object instanceof Date)
			cal.setTime((Date) object);

		else if (object instanceof Day)
			cal = ((Day) object).calendar;
		
		b = b
				&& (cal.get(Calendar.YEAR) == calendar.get(Calendar.YEAR));
		b = b
				&& (cal.get(Calendar.MONTH) == calendar.get(Calendar.MONTH));
		b = b
				&& (cal.get(Calendar.DATE) == calendar.get(Calendar.DATE));
		return b;
	}
}
