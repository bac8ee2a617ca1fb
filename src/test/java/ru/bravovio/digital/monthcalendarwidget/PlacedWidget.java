package ru.bravovio.digital.monthcalendarwidget;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;

import org.junit.Before;

/** Tests of a month widget the launcher has placed on a device that Host plays. */
public abstract class PlacedWidget {
    protected Application app;
    protected SharedPreferences prefs;
    protected int id;

    @Before
    public void place() {
        app = Host.device();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        id = Host.placeMonthWidget(app);
    }

    /** Shows the first of a month, as the widget's navigation stores it. */
    protected void showMonth(int year, int month) {
        prefs.edit().putInt("year|" + id, year).putInt("month|" + id, month).putInt("day|" + id, 1).apply();
    }

    /** Draws the widget in a theme, as the device's update does, and returns what it shows. */
    protected View draw(String theme) {
        prefs.edit().putString("current_theme|" + id, theme).apply();
        MonthCalendarWidget.requestDrawWidget(app, id);
        Host.idle();
        return Host.view(app, id);
    }
}
