/*
 * Agenda list for the glass layout: rows use glass_agenda_item and tint the colour marker through
 * setColorFilter instead of painting its background, while the empty-day text colour is unchanged.
 */
package ru.bravovio.digital.monthcalendarwidget.helpers;

import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import ru.bravovio.digital.monthcalendarwidget.R;

/**
 * RemoteViewsFactory that supplies the list of agenda items.
 */
public class GlassAgendaFactory extends AgendaFactory {

    public GlassAgendaFactory(Context c, Intent intent) {
        super(c, intent);
    }

    @Override
    protected int getNoItemsColor(){
        return super.getNoItemsColor();
    }
    @Override
    protected void setEventColor(EventData event, RemoteViews rv){
        rv.setInt(R.id.event_color, "setColorFilter", event.getEventColor());
    }

    @Override
    protected int getAgendaItemLayout(){
        return R.layout.glass_agenda_item;
    }
}
