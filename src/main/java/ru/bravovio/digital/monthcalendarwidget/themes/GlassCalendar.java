/*
 * Month-grid widget theme on top of AgendaCalendarWidget. It reads a per-widget background index
 * and the new_year_photo flag from preferences. After the parent has drawn, it sets the background
 * of widget_layout to rounded_rect_ny when the flag is on, or otherwise to the chosen entry of
 * _theme_ids. Days with at least one event get _highlight_day_color on their day text, and the
 * other overrides pass fixed layouts, colors and switches to the parent's drawing.
 */
package ru.bravovio.digital.monthcalendarwidget.themes;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.RemoteViews;

import java.util.Calendar;
import java.util.Date;

import ru.bravovio.digital.monthcalendarwidget.R;
import ru.bravovio.digital.monthcalendarwidget.helpers.CalendarService;
import ru.bravovio.digital.monthcalendarwidget.helpers.EventData;
import ru.bravovio.digital.monthcalendarwidget.helpers.GlassViewService;
import ru.bravovio.digital.monthcalendarwidget.helpers.WidgetThemeParams;

public class GlassCalendar extends AgendaCalendarWidget {
	/**
	 * Background drawables indexed by _theme_num; loadParams maps a stored index of 7 or more,
	 * past the last entry, to 0.
	 */
	protected final static int _theme_ids[] = 
		{ R.drawable.rounded_rect,
		R.drawable.rounded_rect_1,
		R.drawable.rounded_rect_2,
		R.drawable.rounded_rect_3,
		R.drawable.rounded_rect_4,
		R.drawable.rounded_rect_5,
		R.drawable.rounded_rect_dark
		};
	protected int _theme_num;
	
	protected void loadParams() {
		super.loadParams();

		// Keys end with the widget id, so each placed widget keeps its own background choice;
		// missing keys give index 0 and flag false.
		_theme_num = _sp.getInt("themes_num|"+this._appWidgetId,0);
		_new_year_photo = _sp.getBoolean("new_year_photo|"+this._appWidgetId, false);

		if (_theme_num >= _theme_ids.length) {
            _theme_num = 0;
        }
	}
	
	public GlassCalendar(Context ctx, int appWidgetId, CalendarService cs) {
		super(ctx, appWidgetId, cs);
	}

	private boolean _new_year_photo;
	
	@Override
	protected void highLightTheDay(RemoteViews view, EventData[] calendarEvents, Calendar cal) {
		// With no events the day text color is left as it was.
		if (calendarEvents.length>0) {
            view.setTextColor(R.id.day_text, _highlight_day_color);
        }
	}
	
	@Override
	protected void internalDraw(AppWidgetManager appWidgetManager, RemoteViews _view, 
            Calendar cal, Date converted_date) {
		// The parent's drawing runs first, so the background set below is the last such action
		// added to the RemoteViews.
		super.internalDraw(appWidgetManager, _view, cal, converted_date);

		if (_new_year_photo) {
            // The flag takes precedence over the selected index.
            _view.setInt(R.id.widget_layout, "setBackgroundResource", R.drawable.rounded_rect_ny);
        } else {
            _view.setInt(R.id.widget_layout, "setBackgroundResource", _theme_ids[_theme_num]);
        }
	}

	@Override
	public WidgetThemeParams getDefaultParams() {
		return null;
	}

	@Override
	protected int getMainLayout() {
		return R.layout.glass_calendar_theme;
	}

	@Override
	protected int getDayColor() {
		return Color.WHITE;
	}

	@Override
	protected int getHolidayColor() {
		return Color.RED;
	}

	@Override
	protected void setToday(RemoteViews view) {
		view.setViewVisibility(R.id.today_circle, View.VISIBLE);
	}

	@Override
	protected int getWeekNumCellLayout() {
		return R.layout.glass_week_num_cell;
	}

	@Override
	protected boolean isShowSeparate() {
		return true;
	}

	@Override
	protected boolean isShowEventsIfMoreThan() {
		return false;
	}
	
	@Override
	protected int getOtherDayColor() {
		return super.getOtherDayColor();
	}
	
	@Override
	protected Intent getAgendaAdapterIntent() {
		// Service class handed to the parent for the agenda list.
		return new Intent(_context, GlassViewService.class);
	}

	@Override
	protected int getCalendarCell() {
		return R.layout.glass_cell;
	}
	
}
