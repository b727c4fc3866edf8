/*
 * Contract for asking whether a given Calendar date counts as a holiday.
 */
package com.samsung.android.watch.alarm.holiday;

import java.util.Calendar;

public interface HolidayChecker {

    public boolean isHoliday(Calendar calendar);
    public boolean isSubstHoliday(Calendar calendar);
}
