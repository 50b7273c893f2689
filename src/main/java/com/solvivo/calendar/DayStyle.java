package com.solvivo.calendar;

import java.util.Calendar;

/**
 * Weekday of each column of the month grid.
 */
public class DayStyle {

	/**
	 * Column index 0-6 to a Calendar weekday, counting from firstDay (Calendar.SUNDAY = 1 puts
	 * Sunday in column 0).
	 */
	public static int getWeekDay(int index, int firstDay) {
		int weekDay = firstDay + index;
		if (weekDay > Calendar.SATURDAY) {
			weekDay -= 7;
		}
		return weekDay;
	}
}
