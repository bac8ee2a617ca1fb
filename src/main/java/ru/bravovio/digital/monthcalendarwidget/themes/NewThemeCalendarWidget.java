/*
 * Applies one theme to an agenda calendar widget. Per-widget colors and a background opacity are
 * read from preferences. After the base drawing, they tint the grid, the agenda area and the
 * bottom navigation. They are also passed as intent extras to the service that fills the agenda
 * list. The theme supplies its own cell, main and week-number layouts, and gives a color for each
 * day state through the getters the base class queries. The color fields stay zero until
 * loadParams has run, so it must come before drawing or building the agenda intent.
 */
package ru.bravovio.digital.monthcalendarwidget.themes;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.widget.RemoteViews;

import java.util.Calendar;
import java.util.Date;

import ru.bravovio.digital.monthcalendarwidget.R;
import ru.bravovio.digital.monthcalendarwidget.helpers.CalendarService;
import ru.bravovio.digital.monthcalendarwidget.helpers.NewThemeFactory;
import ru.bravovio.digital.monthcalendarwidget.helpers.NewThemeViewService;

public class NewThemeCalendarWidget extends AgendaCalendarWidget {

    /**
     * Background alpha in the 0 to 255 range, derived from a stored percentage.
     */
    private int _transparent;
    private int _back_color;
    private int _current_day;
    private int _month_day;
    private int _holiday_day;
    private int _other_day;
    private int _week_day;
    private int _event_time_color;
    private int _event_color;

    @Override
    protected Intent getAgendaAdapterIntent() {
        // The event colors go along as extras so the service filling the agenda list can color its
        // rows to match; they are read at this point, so loadParams must have run.
        Intent intent = new Intent(_context, NewThemeViewService.class);
        intent.putExtra(NewThemeFactory.TIMECOLOR, _event_time_color);
        intent.putExtra(NewThemeFactory.EVENTCOLOR, _event_color);
        return intent;
    }

    public NewThemeCalendarWidget(Context context, int appWidgetId, CalendarService service) {
		super(context, appWidgetId, service);
	}

    @Override
    protected void loadParams() {
        super.loadParams();
        // Every key ends with the widget id, so each widget instance keeps its own colors; the
        // second argument is the default used when nothing is stored.
        _back_color = _sp.getInt("back_color|"+_appWidgetId,Color.WHITE);
        // The percentage is scaled by 255/100 and truncated: the default 90 gives 229.5, cast to
        // alpha 229.
        _transparent = (int) (_sp.getInt("transparent|"+_appWidgetId,90)*(255f/100f));
        _current_day = _sp.getInt("current_day|"+_appWidgetId, Color.BLACK);
        _month_day = _sp.getInt("month_day|"+_appWidgetId, Color.BLACK);
        _holiday_day = _sp.getInt("holiday_day|"+_appWidgetId, Color.RED);
        _other_day = _sp.getInt("other_day|"+_appWidgetId, Color.GRAY);
        _week_day = _sp.getInt("week_day|"+_appWidgetId, Color.DKGRAY);
        _event_time_color=_sp.getInt("event_time_color|"+_appWidgetId,Color.DKGRAY);
        _event_color = _sp.getInt("event_color|"+_appWidgetId, Color.BLACK);
    }

    @Override
	protected void setToday(RemoteViews view) {
        view.setInt(R.id.day_text, "setBackgroundResource", R.drawable.circled2);
        view.setInt(R.id.day_text, "setTextColor", _current_day);
    }

    @Override
    protected void internalDraw(AppWidgetManager appWidgetManager, RemoteViews remoteViews,
                                   Calendar cld, Date dateValue) {
        super.internalDraw(appWidgetManager, remoteViews, cld, dateValue);
        // Runs after the base draw. The stored background color keeps its red, green and blue but
        // takes _transparent as alpha, and the same value is set on all three panels.
        remoteViews.setInt(R.id.calendar, "setBackgroundColor", Color.argb(_transparent,
                Color.red(_back_color), Color.green(_back_color), Color.blue(_back_color)));
        remoteViews.setInt(R.id.agenda_layout, "setBackgroundColor", Color.argb(_transparent,
                Color.red(_back_color), Color.green(_back_color), Color.blue(_back_color)));
        remoteViews.setInt(R.id.bottom_navigation, "setBackgroundColor", Color.argb(_transparent,
                Color.red(_back_color), Color.green(_back_color), Color.blue(_back_color)));
        remoteViews.setInt(R.id.month_label, "setTextColor", _month_day);
        remoteViews.setInt(R.id.next_month_button, "setTextColor", _month_day);
        remoteViews.setInt(R.id.prev_month_button, "setTextColor", _month_day);
    }

    @Override
    protected int getOtherDayColor() { return _other_day; }

    @Override
    protected int getDayColor() { return _month_day; }

    @Override
    protected int getHolidayColor() { return _holiday_day; }

    @Override
    protected RemoteViews getWeekNumData(String number) {
        // Reuses the base cell and only recolors its text with the week-number color.
        RemoteViews cell = super.getWeekNumData(number);
        cell.setTextColor(android.R.id.text1, _week_day);
        return cell;
    }

    @Override
    protected int getCalendarCell() {
        return R.layout.new_theme_cell;
    }

    @Override
    protected int getMainLayout() {
        return R.layout.new_theme_layout;
    }

    @Override
    protected int getWeekNumCellLayout() {
        return R.layout.new_theme_week_num_cell;
    }

}
