/*
 * Hands each agenda widget list a new AgendaFactory, passing the application context and the
 * intent that carries the widget id, day and calendar extras.
 */
package ru.bravovio.digital.monthcalendarwidget.helpers;

import android.content.Intent;
import android.widget.RemoteViewsService;

/**
 * Remote views service for agenda view.
 */
public class AgendaViewService extends RemoteViewsService {

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new AgendaFactory(getApplicationContext(), intent);
    }
}
