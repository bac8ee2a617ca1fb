package ru.bravovio.digital.monthcalendarwidget.helpers;

import android.content.Context;

/**
 * Callback with the running theme name and events array; returns an int.
 */
public interface RunnableThemeReceiving {
    int run(Context context, int widget_id, CalendarService service, String running_theme, long[] events);
}
