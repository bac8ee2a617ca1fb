/*
 * Supplies agenda rows for the widget's list using colors taken from the launching intent. The
 * constructor reads the time and event colors once, and each row keeps the parent's coloring
 * except for the time and title text.
 */
package ru.bravovio.digital.monthcalendarwidget.helpers;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.widget.RemoteViews;

import ru.bravovio.digital.monthcalendarwidget.R;

public class NewThemeFactory extends AgendaFactory {
    public static final String EVENTCOLOR = "eventcolor";
    public static final String TIMECOLOR = "timecolor";

    private final int _time_color;
    private final int _event_color;

    public NewThemeFactory(Context context, Intent intent) {
        super(context, intent);

        // Missing extras fall back to dark gray for times and black for titles.
        _time_color = intent.getIntExtra(TIMECOLOR, Color.DKGRAY);
        _event_color = intent.getIntExtra(EVENTCOLOR, Color.BLACK);
    }

    @Override
    protected int getNoItemsColor() {
        return _event_color;
    }

    @Override
    protected void setEventColor(EventData event, RemoteViews item){
        super.setEventColor(event, item);
        item.setTextColor(R.id.time_text, _time_color);
        item.setTextColor(R.id.title_text, _event_color);
    }

    @Override
    protected int getAgendaItemLayout(){
        return R.layout.agenda_item;
    }
}
