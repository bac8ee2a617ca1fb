package ru.bravovio.digital.monthcalendarwidget.helpers;

import android.content.Context;

/**
 * Callback with the action's name and its params array; returns an int.
 */
public interface RunnableThemeReceiving {
    int run(Context context, int widget_id, CalendarService service, String action, long[] params);
}
