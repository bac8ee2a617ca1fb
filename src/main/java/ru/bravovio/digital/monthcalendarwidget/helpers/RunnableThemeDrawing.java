/*
 * Callback that draws a widget from its id and the calendar service.
 */
package ru.bravovio.digital.monthcalendarwidget.helpers;

import android.content.Context;

public interface RunnableThemeDrawing {
    void run(Context context, int widget_id, CalendarService service);
}
