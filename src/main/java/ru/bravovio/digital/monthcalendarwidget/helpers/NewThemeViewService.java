/*
 * Gives the widget host a NewThemeFactory built from each request intent, using the application
 * context.
 */
package ru.bravovio.digital.monthcalendarwidget.helpers;

import android.content.Intent;
import android.widget.RemoteViewsService;

public class NewThemeViewService extends RemoteViewsService {
    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new NewThemeFactory(getApplicationContext(), intent);
    }
}
