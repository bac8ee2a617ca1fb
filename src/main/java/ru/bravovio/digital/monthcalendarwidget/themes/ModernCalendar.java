/*
 * Month-grid theme on OldThemesCalendar whose colors all come from per-widget fields rather than
 * fixed values. The month color is reread here from preferences, with a grey default. Layout
 * getters return fixed new_* layouts, and the transparency and background-restore hooks do
 * nothing. The month bar is shown at the position _month_bar_down gives, and the day/month switch
 * stays off.
 */
package ru.bravovio.digital.monthcalendarwidget.themes;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;

import ru.bravovio.digital.monthcalendarwidget.R;
import ru.bravovio.digital.monthcalendarwidget.helpers.CalendarService;
import ru.bravovio.digital.monthcalendarwidget.helpers.WidgetThemeParams;

public class ModernCalendar extends OldThemesCalendar {
	
	protected void loadParams() {
		super.loadParams();

		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(_context);

		// Runs after super.loadParams, so this value replaces any month color the parent set; the
		// key ends with the widget id and the default is rgb(170,170,170).
		_month_color = sp.getInt("month_color|"+this._appWidgetId, Color.rgb(170, 170, 170));
	}
	
	public ModernCalendar(Context ctx, int appWidgetId, CalendarService cs) {
		super(ctx, appWidgetId, cs);
	}

	/**
	 * Empty, so this theme adds no transparency step when the hook is called.
	 */
	@Override
	protected void setTransparent() {
	}

	/**
	 * Empty as well, so no background is restored.
	 */
	@Override
	protected void restoreBackground() {
	}

	/**
	 * These color getters return the fields as loaded for this widget instead of fixed theme
	 * colors.
	 */
	@Override
	protected int getDayColor() {
		return _day_color;
	}

	@Override
	protected int getHolidayColor() {
		return _holiday_color;
	}

	@Override
	protected int getWeekColor() {
		return _week_color;
	}

	@Override
	protected int getOtherDayColor() {
		return _other_day_color;
	}

	@Override
	protected int getTodayColor() {
		return  _today_color;
	}

	@Override
	protected int getHoliTodayColor() {
		return _holiday_today_color;
	}

	@Override
	protected int getOtherHolidayColor() {
		return _other_holiday_color;
	}

	@Override
	public WidgetThemeParams getDefaultParams() {
		return null;
	}

	@Override
	protected int getMainLayout() {
		return R.layout.widget_new_theme;
	}

	@Override
	protected int getRowWeekLayout() {
		return R.layout.new_row_week;
	}

	@Override
	protected int getRowHeaderLayout() {
		return R.layout.new_row_header;
	}

	@Override
	protected int getHeaderWeekCell() {
		return R.layout.new_cell_header;
	}

	/**
	 * Same layout as getHeaderWeekCell.
	 */
	@Override
	protected int getHeaderCell() {
		return R.layout.new_cell_header;
	}

	@Override
	protected int getHeaderHoliCell() {
		return R.layout.new_cell_header_holy;
	}

	/**
	 * The column argument is ignored here and in the cell getters below; each returns the
	 * same layout whatever its value.
	 */
	@Override
	protected int getCellTodayLayout(int column) {
		return R.layout.new_cell_today;
	}

	@Override
	protected int getCellTodayHoliLayout(int column) {
		return R.layout.new_cell_today_holy;
	}

	@Override
	protected int getCellHolidayThisMonth(int column) {
		return R.layout.new_cell_holyday_this_month;
	}

	@Override
	protected int getCellHoliday(int column) {
		return R.layout.new_cell_holyday;
	}

	@Override
	protected int getCellDayThisMonthLayout(int column) {
		return R.layout.new_cell_day_this_month;
	}

	@Override
	protected int getCellDayLayout(int column) {
		return R.layout.new_cell_day;
	}

	/**
	 * Month bar is on; its placement follows isMonthBarDown.
	 */
	@Override
	protected boolean hasMonthBar() {
		return true;
	}

	@Override
	protected int getMonthColor() {
		return _month_color;
	}

	@Override
	protected int getShortMonthColor() {
		return _short_month_color;
	}

	@Override
	protected int getYearColor() {
		return _year_color;
	}

	@Override
	protected boolean isMonthBarDown() { return _month_bar_down;}

	/**
	 * Day/month switching is turned off for this theme.
	 */
	@Override
	protected boolean isDayMonthSwitch() {
		return false;
	}

	@Override
	protected int getWeekNumCellLayout() {
		return R.layout.new_cell_week_num;
	}
}
