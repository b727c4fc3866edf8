package com.samsung.android.watch.alarm.util

import android.content.Context
import android.database.DatabaseUtils
import android.text.format.DateUtils
import android.view.View
import java.text.DateFormatSymbols

object StringProcessingUtils {
    fun toTwoDigitString(value: Int): String = String.format("%02d", value)

    fun toDigitString(value: Int): String = String.format("%d", value)

    /**
     * Abbreviated weekday and date, such as "Mon, Jan 5", in the current locale.
     */
    fun getFormatDateTime(context: Context?, millis: Long): String {
        return DateUtils.formatDateTime(
            context, millis,
            DateUtils.FORMAT_SHOW_DATE or DateUtils.FORMAT_SHOW_WEEKDAY or DateUtils.FORMAT_ABBREV_ALL
        )
    }

    /**
     * Full weekday name of a Calendar day (1 Sunday to 7 Saturday) in the context's locale.
     */
    fun getDayOfWeekString(context: Context, calendarDay: Int): String {
        return DateFormatSymbols.getInstance(context.resources.configuration.locales[0]).weekdays[calendarDay]
    }

    /**
     * Appends an arrow pointing to the end of the line, which is the left in right-to-left
     * layouts.
     */
    fun addArrowToString(context: Context?, text: String): CharSequence {
        val isRtl = context?.resources?.configuration?.layoutDirection == View.LAYOUT_DIRECTION_RTL
        return text + if (isRtl) " \u2039" else " \u203A"
    }

    fun toStringArray(list: MutableList<String>): Array<String> = list.toTypedArray()

    /**
     * A parenthesised list of quoted ids, such as ('1','2'), for "_id IN ".
     */
    fun getWhereKey(ids: Array<String>): String {
        return ids.joinToString(",", "(", ")") { DatabaseUtils.sqlEscapeString(it) }
    }
}
