/*
 * Supplies the clean look to OldThemesCalendar: each getter returns a layout resource or a colour,
 * and the day-cell getters choose a separate "fd" layout for column 0. The month bar is turned
 * off, the transparency and background hooks have empty bodies, and the colour getters pass the
 * inherited colour fields back unchanged.
 */
package ru.bravovio.digital.monthcalendarwidget.themes;

import android.content.Context;

import ru.bravovio.digital.monthcalendarwidget.R;
import ru.bravovio.digital.monthcalendarwidget.helpers.CalendarService;
import ru.bravovio.digital.monthcalendarwidget.helpers.WidgetThemeParams;

public class CleanCalendar extends OldThemesCalendar {

    public CleanCalendar(Context context, int appWidgetId, CalendarService cs) {
        super(context, appWidgetId, cs);
    }

    @Override
    protected int getMainLayout() {
        return R.layout.widget_clean_theme;
    }

    @Override
    protected int getHeaderCell() {
        return R.layout.clean_cell_header;
    }

    @Override
    protected int getHeaderWeekCell() {
        return R.layout.clean_cell_header_w;
    }

    @Override
    protected int getHeaderHoliCell() {
        return R.layout.clean_cell_header_holy;
    }

    @Override
    protected int getWeekNumCellLayout() {
        return R.layout.clean_cell_week_num;
    }

    @Override
    protected int getRowHeaderLayout() {
        return R.layout.clean_row_header;
    }

    @Override
    protected int getRowWeekLayout() {
        return R.layout.clean_row_week;
    }

    /**
     * This theme has no month bar, though isMonthBarDown still reports the inherited setting.
     */
    @Override
    protected boolean hasMonthBar() {
        return false;
    }

    /**
     * For the day-cell getters below, column 0 selects the "fd" layout variant and any other value
     * selects the regular one.
     */
    @Override
    protected int getCellDayLayout(int column) {
        return column == 0 ? R.layout.clean_fd_cell_day : R.layout.clean_cell_day;
    }

    @Override
    protected int getCellDayThisMonthLayout(int column) {
        return column == 0 ? R.layout.clean_fd_cell_day_this_month : R.layout.clean_cell_day_this_month;
    }

    @Override
    protected int getCellHoliday(int column) {
        return column == 0 ? R.layout.clean_fd_cell_holyday : R.layout.clean_cell_holyday;
    }

    @Override
    protected int getCellHolidayThisMonth(int column) {
        return column == 0 ? R.layout.clean_fd_cell_holyday_this_month : R.layout.clean_cell_holyday_this_month;
    }

    @Override
    protected int getCellTodayHoliLayout(int column) {
        return column == 0 ? R.layout.clean_fd_cell_today_holy : R.layout.clean_cell_today_holy;
    }

    /**
     * Turned on for this theme.
     */
    @Override
    protected boolean isDayMonthSwitch() {
        return true;
    }

    /**
     * The empty body skips whatever OldThemesCalendar would do here, so this theme changes no
     * transparency.
     */
    @Override
    protected void setTransparent() {
    }

    /**
     * The empty body skips the inherited background restore for this theme.
     */
    @Override
    protected void restoreBackground() {
    }

    @Override
    protected int getCellTodayLayout(int column) {
        return column == 0 ? R.layout.clean_fd_cell_today : R.layout.clean_cell_today;
    }

    /**
     * Returns null, as BitmapCalendarTheme does, so this theme supplies no default parameters.
     */
    @Override
    public WidgetThemeParams getDefaultParams() {
        return null;
    }

    @Override
    protected boolean isMonthBarDown() {
        return _month_bar_down;
    }

    /**
     * The colour getters from here down return the inherited fields as they are and add no colour
     * of their own.
     */
    @Override
    protected int getHolidayColor() {
        return _holiday_color;
    }

    @Override
    protected int getDayColor() {
        return _day_color;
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
        return _today_color;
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
}
