/*
 * Contract for a source of day data for the month widget: weekend and holiday checks, per-day
 * event counts and lists, and the loading steps that fill them.
 */
package ru.bravovio.digital.monthcalendarwidget.helpers;

import android.content.Context;

import java.util.Calendar;

public interface CalendarService {
    boolean isHolyDay(Calendar day, boolean useTransfers);

    String[] isCalendarDay(Calendar day, Context context, String[] calendarsId);

    EventData[] dayEvents(Calendar day, Context context, String[] calendarsId);

    void load(Context context);

    void loadCalendarsCache(Context context, String[] calendarsId, boolean checkCalendars);

    CalendarInfo[] getAvailableCalendars(Context context);
}
