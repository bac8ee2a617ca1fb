/*
 * Draws a month calendar widget as a tree of RemoteViews: an optional month bar above or below, a
 * weekday header row, then six rows of seven day cells from the date returned by
 * getStartedCalendar. Each row can start with a week-number cell. Subclasses supply every layout
 * id and color, decide whether the bar exists and where it sits, and decide whether the first and
 * last cells become month arrows. loadParams reads per-widget colors that subclass getters can
 * return. drawWidget then builds the whole tree, wires click broadcasts for navigation, day taps
 * and preferences, and pushes it through AppWidgetManager.
 */
package ru.bravovio.digital.monthcalendarwidget.themes;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import ru.bravovio.digital.monthcalendarwidget.MonthCalendarWidget;
import ru.bravovio.digital.monthcalendarwidget.R;
import ru.bravovio.digital.monthcalendarwidget.helpers.CalendarService;
import ru.bravovio.digital.monthcalendarwidget.helpers.EventData;
import ru.bravovio.digital.monthcalendarwidget.helpers.WidgetThemeParams;

public abstract class OldThemesCalendar extends BaseCalendarTheme {

	/**
	 * Colors and the bar position are loaded by loadParams; subclasses can hand the colors back
	 * from the abstract color getters.
	 */
	protected boolean _month_bar_down;
	protected int _week_color;
	protected int _day_color;
	protected int _holiday_color;
	protected int _other_day_color;
    protected int _today_color;
    protected int _month_color;
    protected int _short_month_color;
    protected int _year_color;
	protected int _other_holiday_color;
	protected int _holiday_today_color;

	/**
	 * The cell layout getters receive the column index 0 to 6 of the day within its row, so a
	 * theme can vary layouts by position.
	 */
	protected abstract int getCellDayThisMonthLayout(int column);

	protected abstract int getCellTodayLayout(int column);

	protected abstract int getCellTodayHoliLayout(int column);

	protected abstract int getCellHolidayThisMonth(int column);

	protected abstract int getCellHoliday(int column);

	protected abstract int getCellDayLayout(int column);

	protected abstract int getHeaderHoliCell();

	protected abstract int getHeaderCell();

	protected abstract int getRowWeekLayout();

	protected abstract int getWeekNumCellLayout();

	protected abstract int getRowHeaderLayout();

	protected abstract int getHeaderWeekCell();

	protected int getMonthBarLayout() { return R.layout.month_bar_new; }

	protected abstract int getMainLayout();

	protected abstract void setTransparent();

	protected abstract void restoreBackground();

	protected abstract int getTodayColor();

	protected abstract int getOtherDayColor();

	protected abstract int getOtherHolidayColor();

	protected abstract int getWeekColor();

	protected abstract int getDayColor();

	protected abstract int getHolidayColor();

	protected abstract int getHoliTodayColor();

	protected abstract boolean isDayMonthSwitch();

	protected abstract boolean hasMonthBar();

	protected abstract boolean isMonthBarDown();

	protected abstract int getMonthColor();

	protected abstract int getShortMonthColor();

	protected abstract int getYearColor();

	@Override
	public WidgetThemeParams getDefaultParams() { return null; }

	public OldThemesCalendar(Context context, int appWidgetId, CalendarService service) {
		super(context, appWidgetId, service);
	}
	
	@SuppressLint("SimpleDateFormat") 
	@Override
	public boolean drawWidget() {
		// Stops without drawing when the base class declines; that returns false, which is also
		// what a wide widget returns at the end.
		if(!super.drawWidget()) { return false; }
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(_context);
		
		Resources r = _context.getResources();
		boolean shortMonth = false;
		
		Bundle options = null;
		// Options can stay null, in which case the width check is skipped and the long month label
		// is used.
		if(appWidgetManager!=null) { options = appWidgetManager.getAppWidgetOptions(_appWidgetId); }
		
		RemoteViews remoteViews = new RemoteViews(_context.getPackageName(), getMainLayout());
		Calendar dayform = Calendar.getInstance();
		// dayform holds the displayed year, month and day, which feed the weekday and date labels
		// and the month label formats below.
		dayform.set(_thisYear, _thisMonth, _thisDay);

		Date today_date = new Date(dayform.getTimeInMillis());
		
		// Calendar data is loaded before the grid loop, which queries _cs for holidays and events
		// on each cell.
		_cs.loadCalendarsCache(_context, _used_cals_array, _use_google);
		
		// Size of current month label
		
		if (options != null) {
			// Short label
			int currentWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
			// A widget whose minimum width is at or below the resource threshold uses the short
			// form. That means 20sp text and the pattern "LLL yy" (abbreviated month, two-digit
			// year) instead of 29sp and "LLLL yyyy".
			if (currentWidth <= r.getInteger(R.integer.max_width_short_month_label_dp)) { shortMonth = true; }
		}
		
		remoteViews.setTextViewTextSize( R.id.textViewCurrentDate, TypedValue.COMPLEX_UNIT_SP, shortMonth ? 20 : 29);
		
		SimpleDateFormat sdf = new SimpleDateFormat(shortMonth ? "LLL yy" : "LLLL yyyy");
		Date date = dayform.getTime();
		String month_label = sdf.format(date);
		Calendar cur_time = getStartedCalendar();
				
		remoteViews.setTextViewText(R.id.textViewCurrentWeekDay, DateFormat.format("EEEE", today_date));
		remoteViews.setTextViewText(R.id.textViewCurrentDate, DateFormat.format("dd/MM/yyyy", today_date));
		
		remoteViews.removeAllViews(R.id.calendar);
			
		// The month bar goes before the grid only when it exists and is not placed at the bottom;
		// the bottom case is added after the rows.
		if(hasMonthBar() && !isMonthBarDown())
				remoteViews.addView(R.id.calendar, new RemoteViews(_context.getPackageName(), getMonthBarLayout()));

		RemoteViews _daysRow = new RemoteViews(_context.getPackageName(), getRowHeaderLayout());
		// getShortWeekdays is indexed by the Calendar day constants, so each value d from
		// _week_days_order, compared against Calendar.SATURDAY and SUNDAY, picks its own name
		// directly.
		String[] week_days = DateFormatSymbols.getInstance().getShortWeekdays();
		if(_show_week_num) {
			RemoteViews _headerCell = new RemoteViews(_context.getPackageName(), getHeaderWeekCell());
			_headerCell.setTextViewText(android.R.id.text1, r.getString(R.string.short_week_name));
			_daysRow.addView(R.id.row_container, _headerCell);
		}
		for (int d:_week_days_order) {
            // Saturday and Sunday headers use the holiday header layout and, when colors are
            // overridden, the holiday color.
            RemoteViews _headerCell = new RemoteViews(_context.getPackageName(), d == Calendar.SATURDAY || d == Calendar.SUNDAY ? getHeaderHoliCell() : getHeaderCell());
            _headerCell.setTextViewText(android.R.id.text1, week_days[d]);
            if(_is_override)
				_headerCell.setTextColor(android.R.id.text1, d == Calendar.SATURDAY || d == Calendar.SUNDAY ? getHolidayColor() : getDayColor());
            if(shortMonth)
            	_headerCell.setTextViewTextSize(android.R.id.text1, TypedValue.COMPLEX_UNIT_SP, 11);
            _daysRow.addView(R.id.row_container, _headerCell);
		}					
		remoteViews.addView(R.id.calendar, _daysRow);
	
		boolean is_first = true;
			
		// Six rows of seven cells walk 42 consecutive days from the starting date, one day per
		// cell.
		for(int i=0;i<6;++i) {
			RemoteViews _row = new RemoteViews(_context.getPackageName(), getRowWeekLayout());
			if(_show_week_num) {
				RemoteViews _cell = new RemoteViews(_context.getPackageName(), getWeekNumCellLayout());
				// The week number comes from the first day of the row, read before cur_time
				// advances through it.
				_cell.setTextViewText(android.R.id.text1, ""+cur_time.get(Calendar.WEEK_OF_YEAR));
				if(_is_override) { _cell.setTextColor(android.R.id.text1, getWeekColor()); }
				_row.addView(R.id.row_container, _cell);
			}
			for (int i1=0; i1<7; ++i1) {
				// is_first marks the first cell and is_last the 42nd; with isDayMonthSwitch these
				// two become previous and next month arrows.
				boolean is_last = i==5 && i1==6;
				boolean today_flag = false;
				boolean this_month;
				// Layout and color start as a day of another month; today wins over this-month,
				// then a holiday overrides both. A holiday in the next month gets getCellHoliday
				// and the other-holiday color, while a today that is a holiday gets
				// getCellTodayHoliLayout.
				int color = getOtherDayColor();
				this_month = cur_time.get(Calendar.MONTH) == _thisMonth;
				today_flag = DateUtils.isToday(cur_time.getTimeInMillis());
				int layout = getCellDayLayout(i1);
				if(today_flag) {
					layout = getCellTodayLayout(i1);
					color = getTodayColor();
				}else
					if(this_month) {
						layout = getCellDayThisMonthLayout(i1);
						color = getDayColor();
					}
				// Holidays are checked only when _show_holidays is set; _show_off is passed
				// through to the holiday lookup.
				if(_show_holidays && _cs.isHolyDay(cur_time, _show_off)) {
					if(today_flag) {
						layout = getCellTodayHoliLayout(i1);
						color = getHoliTodayColor();
					}else 
						if(this_month) {
							layout = getCellHolidayThisMonth(i1);
							color = getHolidayColor();
						}else {
							layout = getCellHoliday(i1);
							color = getOtherHolidayColor();
						}
				}
				
				RemoteViews _cell = new RemoteViews(_context.getPackageName(), layout);
	
				String label;
				if( isDayMonthSwitch() && (is_first || is_last) ) {
					label = r.getString(is_first ? R.string.up_arrow : R.string.down_arrow);
					_cell.setTextColor(android.R.id.text1, getMonthColor());
					if(is_first)
						_cell.setOnClickPendingIntent(android.R.id.text1, getActionBroadcast(MonthCalendarWidget.ACTION_PREVIOUS_MONTH, null));
					else
						_cell.setOnClickPendingIntent(android.R.id.text1, getActionBroadcast(MonthCalendarWidget.ACTION_NEXT_MONTH, null));
				}else {
					label = Integer.toString(cur_time.get(Calendar.DAY_OF_MONTH));
					// Without override, the text color from the cell layout is kept.
					if(_is_override)
						_cell.setTextColor(android.R.id.text1, color);
				}
				
				// With this flag on, a day with any event shows its number in parentheses, such as
				// "(14)", and a tap sends ACTION_SHOW_DAY with the first event's id. A day without
				// events sends ACTION_SHOW_DAY_X with the day's time in milliseconds.
				if(_use_google) {
					EventData[] _data=_cs.dayEvents(cur_time, _context , _used_cals_array);
					PendingIntent _pendingIntent;
					if(_data.length>0) {
						label = "("+label+")";
						_pendingIntent = getActionBroadcast(MonthCalendarWidget.ACTION_SHOW_DAY, new long[]{_data[0].getId()});
					}else {
						_pendingIntent = getActionBroadcast(MonthCalendarWidget.ACTION_SHOW_DAY_X, new long[]{cur_time.getTime().getTime()});
					}
					// Arrow cells keep their month navigation click
					if(!(isDayMonthSwitch() && (is_first || is_last))) {
						_cell.setOnClickPendingIntent(android.R.id.text1, _pendingIntent);
					}
				}
				_cell.setTextViewText(android.R.id.text1, label);
				_row.addView(R.id.row_container, _cell);
				// Advancing after each cell keeps the week number and the today, month and holiday
				// checks in step with the cell being drawn.
				cur_time.add(Calendar.DATE, 1);
				is_first = false;
			}
			remoteViews.addView(R.id.calendar, _row);
		}
			
		if(hasMonthBar() &&  isMonthBarDown())
			remoteViews.addView(R.id.calendar, new RemoteViews(_context.getPackageName(), getMonthBarLayout()));
		
		// The override flag chooses between setTransparent and restoreBackground, called after the
		// grid is in place.
		if(_is_override)		
			setTransparent();
		else
			restoreBackground();
		
		if(_is_override) {
			remoteViews.setTextColor(R.id.month_label, getMonthColor());
			remoteViews.setTextColor(R.id.prev_month_button, getMonthColor());
			remoteViews.setTextColor(R.id.next_month_button, getMonthColor());
			remoteViews.setTextColor(R.id.short_month_label, getShortMonthColor());
			remoteViews.setTextColor(R.id.year_label, getYearColor());
		}else {
			remoteViews.setTextColor(R.id.month_label, getMonthColor());
			remoteViews.setTextColor(R.id.prev_month_button, getMonthColor());
			remoteViews.setTextColor(R.id.next_month_button, getMonthColor());
			remoteViews.setTextColor(R.id.short_month_label, getShortMonthColor());
			remoteViews.setTextColor(R.id.year_label, getYearColor());
		}
		// The month label carries the short or long format chosen above, while short_month_label
		// and year_label always get the abbreviated month and four-digit year.
		remoteViews.setTextViewText(R.id.month_label, month_label);
		remoteViews.setTextViewText(R.id.short_month_label, new SimpleDateFormat("LLL").format(date));
		remoteViews.setTextViewText(R.id.year_label, new SimpleDateFormat("yyyy").format(date));
		
		remoteViews.setViewVisibility(R.id.prev_month_button, View.VISIBLE);
		remoteViews.setOnClickPendingIntent(R.id.prev_month_button, getActionBroadcast(MonthCalendarWidget.ACTION_PREVIOUS_MONTH, null));		
		remoteViews.setViewVisibility(R.id.next_month_button, View.VISIBLE);
		remoteViews.setOnClickPendingIntent(R.id.next_month_button, getActionBroadcast(MonthCalendarWidget.ACTION_NEXT_MONTH, null));
		
		// Tapping any of the month, year or date labels sends ACTION_RESET_MONTH.
		remoteViews.setOnClickPendingIntent(R.id.month_label, getActionBroadcast(MonthCalendarWidget.ACTION_RESET_MONTH, null));
		remoteViews.setOnClickPendingIntent(R.id.short_month_label, getActionBroadcast(MonthCalendarWidget.ACTION_RESET_MONTH, null));	
		remoteViews.setOnClickPendingIntent(R.id.year_label, getActionBroadcast(MonthCalendarWidget.ACTION_RESET_MONTH, null));
		remoteViews.setOnClickPendingIntent(R.id.textViewCurrentDate, getActionBroadcast(MonthCalendarWidget.ACTION_RESET_MONTH, null));
		remoteViews.setOnClickPendingIntent(R.id.textViewCurrentWeekDay, getActionBroadcast(MonthCalendarWidget.ACTION_RESET_MONTH, null));
	
		remoteViews.setViewVisibility( R.id.month_bar, View.VISIBLE);
		remoteViews.setOnClickPendingIntent(R.id.preferenceButton, getActionBroadcast(MonthCalendarWidget.ACTION_OPEN_PREFERENCE, null));
		
		// Without a manager nothing is pushed, but the short-label flag is still returned.
		if(appWidgetManager!=null)
			appWidgetManager.updateAppWidget(_appWidgetId, remoteViews);
		// Returns true only when the short month form was used.
		return shortMonth;
	}

	@Override
	protected void loadParams() {
		super.loadParams();
		// Reads the default shared preferences directly; every key ends with the widget id, and
		// the given defaults apply when a widget has no stored value.
		SharedPreferences pref =PreferenceManager.getDefaultSharedPreferences( _context);
		_year_color = pref.getInt("year_color|"+_appWidgetId, Color.rgb(0x44, 0x44, 0x44));
		_short_month_color = pref.getInt("short_month_color|"+_appWidgetId, Color.rgb(0x44, 0x44, 0x44));
		// The month bar defaults to the bottom position.
		_month_bar_down = pref.getBoolean("month_bar_down|"+_appWidgetId, true);
		_month_color = pref.getInt("month_color|"+_appWidgetId, Color.rgb(0xd2, 0x5c, 0x43));
		_other_holiday_color = pref.getInt("other_holy_day_color|"+_appWidgetId, Color.rgb(0xdd, 0xdd, 0xdd));
		_holiday_today_color = pref.getInt("holy_today_color|" + _appWidgetId, Color.rgb(0xd2, 0x5c, 0x43));
        _today_color = pref.getInt("today_color|"+_appWidgetId, Color.rgb(0x44, 0x44, 0x44));
        _other_day_color = pref.getInt("other_day_color|"+_appWidgetId, Color.rgb(0xdd, 0xdd, 0xdd));
		_week_color = pref.getInt("week_color|" + _appWidgetId, Color.rgb(0xcc, 0xcc, 0xcc));
		_day_color = pref.getInt("day_color|" + _appWidgetId, Color.rgb(0x44, 0x44, 0x44));
		_holiday_color = pref.getInt("holy_day_color|" + _appWidgetId, Color.rgb(0xd2, 0x5c, 0x43));
	}
}
