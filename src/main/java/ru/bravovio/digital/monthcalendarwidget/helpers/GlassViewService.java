/*
 * Hands each glass-styled agenda list a new GlassAgendaFactory built from the application context
 * and the list's intent.
 */
package ru.bravovio.digital.monthcalendarwidget.helpers;

import android.content.Intent;
import android.widget.RemoteViewsService;

/**
 * Remote views service for agenda view.
 */
public class GlassViewService extends RemoteViewsService {

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new GlassAgendaFactory(getApplicationContext(), intent);
    }
}
