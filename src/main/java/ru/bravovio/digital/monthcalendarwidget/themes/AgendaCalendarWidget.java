/*
 * Renders a home-screen calendar widget that switches between a month grid and a list of one day's
 * events. It keeps its state in shared preferences, keyed by a name, a "|" and the widget id: the
 * mode, the selected day and the highlight settings. loadParams reads that state and loadActions
 * maps broadcast action strings to handlers. Most handlers write new state and ask for a refresh,
 * while the event-click and new-event handlers start CallbackActivity. drawWidget loads the
 * calendar cache and then builds a fresh RemoteViews. In agenda mode it binds an AgendaViewService
 * list; otherwise drawCalendar fills a 6x7 grid with event dots that navigate on tap.
 */
package ru.bravovio.digital.monthcalendarwidget.themes;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.provider.CalendarContract;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.RemoteViews;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import ru.bravovio.digital.monthcalendarwidget.CallbackActivity;
import ru.bravovio.digital.monthcalendarwidget.MonthCalendarWidget;
import ru.bravovio.digital.monthcalendarwidget.R;
import ru.bravovio.digital.monthcalendarwidget.helpers.AgendaFactory;
import ru.bravovio.digital.monthcalendarwidget.helpers.AgendaViewService;
import ru.bravovio.digital.monthcalendarwidget.helpers.CalendarService;
import ru.bravovio.digital.monthcalendarwidget.helpers.EventData;
import ru.bravovio.digital.monthcalendarwidget.helpers.RunnableWithParams;
import ru.bravovio.digital.monthcalendarwidget.helpers.WidgetThemeParams;

public class AgendaCalendarWidget extends BaseCalendarTheme {

    /**
     * Public actions are set on the broadcasts built by getActionBroadcast and sent to
     * MonthCalendarWidget. ACTION_EVENT_CLICK is also the action of the list's click template in
     * setList.
     */
    public static final String ACTION_EVENT_CLICK = "ru.bravovio.digital.monthcalendarwidget.action.ACTION_EVENT_CLICK";
    public static final String SET_AGENDA_MODE = "ru.bravovio.digital.monthcalendarwidget.action.show_agenda_mode";
    public static final String SET_CALENDAR_MODE = "ru.bravovio.digital.monthcalendarwidget.action.show_calendar_mode";
    public static final String NAVIGATE_TO_DAY = "ru.bravovio.digital.monthcalendarwidget.action.navigate_to_day";
    public static final String ACTION_NEXT_DAY = "ru.bravovio.digital.monthcalendarwidget.action.next_day";
    public static final String ACTION_PREV_DAY = "ru.bravovio.digital.monthcalendarwidget.action.prev_day";
    public static final String ACTION_REFRESH_EVENTS = "ru.bravovio.digital.monthcalendarwidget.action.refresh_event_action";
    private static final String NEW_EVENT_ACTION = "ru.bravovio.digital.monthcalendarwidget.action.new_event";
    /**
     * True shows the agenda list, false the month grid. Persisted by set_show_agenda_mode and read
     * back in loadParams.
     */
    protected boolean _show_agenda_mode;
    /**
     * Epoch millis of local midnight at the start of the day after the selected day. It is the
     * list's SELECTED_DAY extra, and it minus 12 hours is the new-event time.
     */
    protected long _this_day;
    protected boolean _highlight_day;
    protected int _highlight_day_color;
    /**
     * Six dot views per grid cell; drawCalendar caps the colored dots at this length.
     */
    private final int[] _images_res = new int[]{R.id.event_icon_1, R.id.event_icon_2, R.id.event_icon_3, R.id.event_icon_4, R.id.event_icon_5, R.id.event_icon_6};

    public AgendaCalendarWidget(Context context, int appWidgetId, CalendarService cs) {
        super(context, appWidgetId, cs);
    }

    @Override
    protected void loadParams() {
        super.loadParams();
        // Defaults to the month grid for a widget that has never toggled.
        _show_agenda_mode = _sp.getBoolean("show_agenda_mode|" + _appWidgetId, false);

        // getInstance keeps the current time of day, but only the year, month and day fields are
        // read back, so the time does not leak into _this_day.
        Calendar cld = Calendar.getInstance();
        cld.set(_thisYear,_thisMonth,_thisDay);
        // midnight at the start of the day after the selected one
        GregorianCalendar bCal = new GregorianCalendar(
                cld.get(Calendar.YEAR),
                cld.get(Calendar.MONTH),
                cld.get(Calendar.DAY_OF_MONTH) + 1);

        _this_day = bCal.getTimeInMillis();

        _highlight_day = _sp.getBoolean("highlight_day|" + _appWidgetId, true);
        // Opaque green is the default colour for days that have events.
        _highlight_day_color = _sp.getInt("highlight_day_color|" + _appWidgetId, 0xFF00FF00);
    }

    @Override
    public WidgetThemeParams getDefaultParams() {
        return null;
    }

    @Override
    protected void loadActions() {
        super.loadActions();
        addAction(SET_AGENDA_MODE, new RunnableWithParams() {
            @Override
            public int run(long[] params) {
                // Only the mode changes here; a redraw then rebuilds the views from the stored
                // flag.
                set_show_agenda_mode(true);
                return 2;
            }
        });
        addAction(SET_CALENDAR_MODE, new RunnableWithParams() {
            @Override
            public int run(long[] params) {
                set_show_agenda_mode(false);
                return 2;
            }
        });
        addAction(NAVIGATE_TO_DAY, new RunnableWithParams() {
            @Override
            public int run(long[] params) {
                try {
                    // The order month, year, day must match the array built for each grid cell in
                    // drawCalendar. The month is zero-based, as Calendar.MONTH returns it.
                    int month = (int) params[0];
                    int year = (int) params[1];
                    int day = (int) params[2];
                    _sp.edit().putInt("month|" + _appWidgetId, month)
                            .putInt("year|" + _appWidgetId, year)
                            .putInt("day|" + _appWidgetId, day).apply();
                    // The mode flag is set before requestRefreshEvents because that method does
                    // nothing unless agenda mode is on.
                    set_show_agenda_mode(true);
                    requestRefreshEvents();
                } catch (Exception e) {
                    // A missing or short params array throws here and is only logged, so the
                    // stored day stays unchanged.
                    e.printStackTrace();
                }
                return 2;
            }
        });
        addAction(ACTION_NEXT_DAY, new RunnableWithParams() {
            @Override
            public int run(long[] params) {
                // These buttons are wired only in agenda mode. The day steps without touching the
                // mode.
                Calendar c = Calendar.getInstance();
                c.set(Calendar.DAY_OF_MONTH, 1);
                c.set(Calendar.MONTH, _thisMonth);
                c.set(Calendar.YEAR, _thisYear);
                c.set(Calendar.DAY_OF_MONTH, _thisDay);
                // add carries across month and year ends; day 31 of month 11 becomes day 1 of
                // month 0 of the next year.
                c.add(Calendar.DAY_OF_MONTH, 1);
                _sp.edit().putInt("month|" + _appWidgetId, c.get(Calendar.MONTH))
                        .putInt("year|" + _appWidgetId, c.get(Calendar.YEAR))
                        .putInt("day|" + _appWidgetId, c.get(Calendar.DAY_OF_MONTH)).apply();
                // The field values are not reloaded here, so the list's SELECTED_DAY still holds
                // the old day until loadParams and setList run again.
                requestRefreshEvents();
                return 2;
            }
        });
        addAction(ACTION_PREV_DAY, new RunnableWithParams() {
            @Override
            public int run(long[] params) {
                Calendar c = Calendar.getInstance();
                c.set(Calendar.DAY_OF_MONTH, 1);
                c.set(Calendar.MONTH, _thisMonth);
                c.set(Calendar.YEAR, _thisYear);
                c.set(Calendar.DAY_OF_MONTH, _thisDay);
                // Same as the next-day handler, going back: day 1 of month 0 becomes day 31 of
                // month 11 of the previous year.
                c.add(Calendar.DAY_OF_MONTH, -1);
                _sp.edit().putInt("month|" + _appWidgetId, c.get(Calendar.MONTH))
                        .putInt("year|" + _appWidgetId, c.get(Calendar.YEAR))
                        .putInt("day|" + _appWidgetId, c.get(Calendar.DAY_OF_MONTH)).apply();
                requestRefreshEvents();
                return 2;
            }
        });
        addAction(ACTION_EVENT_CLICK, new RunnableWithParams() {
            @Override
            public int run(long[] params) {
                try {
                    // The event id arrives as params[0], taken from the list row's fill-in intent
                    // merged into the template from setList.
                    long id = params[0];
                    Intent tapEvent = new Intent(_context, CallbackActivity.class).setAction("show_event");
                    tapEvent.putExtra("event_id", id)
                            .putExtra("widget_id", _appWidgetId);
                    // NEW_TASK is needed because _context is not an Activity and cannot start one
                    // otherwise.
                    tapEvent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    _context.startActivity(tapEvent);
                } catch (Exception ignored) {

                }
                // Returns 1, as the new-event handler does, while handlers that change stored
                // state return 2.
                return 1;
            }
        });
        addAction(ACTION_REFRESH_EVENTS, new RunnableWithParams() {
            @Override
            public int run(long[] params) {
                requestRefreshEvents();
                return 2;
            }
        });
        addAction(NEW_EVENT_ACTION, new RunnableWithParams() {
            @Override
            public int run(long[] params) {
                try {
                    // params[0] is _this_day minus 12 hours, which is noon of the selected day
                    // unless a clock change falls within that day.
                    long day = params[0];
                    Calendar dayCal = Calendar.getInstance();
                    dayCal.setTimeInMillis(day);
                    Intent startEvent = new Intent(_context, CallbackActivity.class).setAction("new_event");
                    // Begin and end are the same instant and the text fields are empty, so the new
                    // event starts with no duration or details.
                    startEvent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, dayCal.getTimeInMillis())
                            .putExtra(CalendarContract.EXTRA_EVENT_END_TIME, dayCal.getTimeInMillis())
                            .putExtra(CalendarContract.Events.TITLE, "")
                            .putExtra(CalendarContract.Events.DESCRIPTION, "")
                            .putExtra(CalendarContract.Events.EVENT_LOCATION, "").putExtra("widget_id", _appWidgetId);
                    startEvent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    _context.startActivity(startEvent);
                } catch (Exception ignored) {

                }
                return 1;
            }
        });
    }

    /**
     * Asks the list's factory to reload its data. In month-grid mode no list adapter is bound, so
     * nothing is notified.
     */
    private void requestRefreshEvents() {
        if (_show_agenda_mode) {
            AppWidgetManager wm = AppWidgetManager.getInstance(_context);
            if (wm != null) {
                wm.notifyAppWidgetViewDataChanged(_appWidgetId, R.id.events_listView);
            }
        }
    }

    protected int getMainLayout() {
        return R.layout.agenda_calendar_theme;
    }

    /**
     * Binds the agenda ListView to AgendaViewService and sets a click template that list rows fill
     * in with their own data.
     */
    private void setList(RemoteViews view) {
        final Intent intent = getAgendaAdapterIntent();
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, _appWidgetId);
        // Calendar ids are joined with "','", so {a, b} becomes a','b; no quotes are added around
        // the whole string.
        intent.putExtra(AgendaFactory.CSIDS, TextUtils.join("','", _used_cals_array));
        intent.putExtra(AgendaFactory.CSUSE, _use_google);
        intent.putExtra(AgendaFactory.SELECTED_DAY, _this_day);
        // Intent equality ignores extras, so the extras are copied into the data URI. Without it,
        // widgets or days differing only in extras could share one bound factory.
        String uriData = intent.toUri(Intent.URI_INTENT_SCHEME);
        intent.setData(Uri.parse(uriData));

        view.setRemoteAdapter(R.id.events_listView, intent);

        Intent clickIntent = new Intent(_context, MonthCalendarWidget.class);
        clickIntent.setAction(ACTION_EVENT_CLICK);
        clickIntent.putExtra("widget_id", _appWidgetId);
        // List items supply fill-in intents that merge into this template. As in
        // getActionBroadcast, the data URI keeps each widget's template apart.
        clickIntent.setData(Uri.parse("data://" + ACTION_EVENT_CLICK + "/" + _appWidgetId));
        PendingIntent clickPendingIntent = PendingIntent.getBroadcast(_context, 0, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        view.setPendingIntentTemplate(R.id.events_listView, clickPendingIntent);
    }

    protected Intent getAgendaAdapterIntent() {
        return new Intent(_context, AgendaViewService.class);
    }

    @Override
    public boolean drawWidget() {
        if (!super.drawWidget()) return false;

        AppWidgetManager mgr = AppWidgetManager.getInstance(_context);

        RemoteViews rv = new RemoteViews(_context.getPackageName(), getMainLayout());

        // cld holds the selected date with the current time of day; it feeds the month label and
        // the open-calendar button.
        Calendar cld = Calendar.getInstance();
        cld.set(_thisYear,_thisMonth,_thisDay);

        Date dateValue = new Date(cld.getTimeInMillis());
        // The cache is loaded before internalDraw, because drawCalendar reads per-day events and
        // holidays from _cs.
        _cs.loadCalendarsCache(_context, _used_cals_array, _use_google);

        internalDraw(mgr, rv, cld, dateValue);

        // When no manager is available the views are built but not pushed.
        if (mgr != null) mgr.updateAppWidget(_appWidgetId, rv);

        return true;
    }

    /**
     * Sets the toolbar for the current mode and then fills the grid or binds the list. Protected
     * so a theme extending this class can change the drawing.
     */
    protected void internalDraw(AppWidgetManager mgr, RemoteViews rv, Calendar cld, Date dateValue) {
        // The toggle button shows the icon of the other mode and sends that mode's action.
        rv.setInt(R.id.toggle_mode_button, "setImageResource", _show_agenda_mode ? R.drawable.icon_calendar : R.drawable.icon_agenda);
        rv.setViewVisibility(R.id.calendar, _show_agenda_mode ? View.GONE : View.VISIBLE);
        rv.setViewVisibility(R.id.agenda_layout, _show_agenda_mode ? View.VISIBLE : View.GONE);
        // Always today's real date, not the selected one; the month label below shows the selected
        // date.
        rv.setTextViewText(R.id.current_date_text, DateFormat.format("dd MMMM yyyy", new Date()));
        // Agenda mode shows the full selected date, while grid mode shows the stand-alone month
        // name ("LLLL") and the year.
        rv.setTextViewText(R.id.month_label, new SimpleDateFormat(_show_agenda_mode ? "EE dd MMMM yyyy" : "LLLL yyyy").format(dateValue));
        rv.setOnClickPendingIntent(R.id.toggle_mode_button, getActionBroadcast(_show_agenda_mode ? SET_CALENDAR_MODE : SET_AGENDA_MODE, null));
        rv.setOnClickPendingIntent(R.id.preferenceButton, getActionBroadcast(MonthCalendarWidget.ACTION_OPEN_PREFERENCE, null));
        // 3600*1000*12 is 43,200,000, which fits in an int, so the product does not overflow
        // before the long subtraction.
        rv.setOnClickPendingIntent(R.id.add_event_button, getActionBroadcast(NEW_EVENT_ACTION, new long[]{_this_day-3600*1000*12}));
        rv.setOnClickPendingIntent(R.id.open_calendar_button, getActionBroadcast(MonthCalendarWidget.ACTION_SHOW_DAY_X, new long[]{cld.getTime().getTime()}));
        rv.setOnClickPendingIntent(R.id.month_label, getActionBroadcast(MonthCalendarWidget.ACTION_RESET_MONTH, null));
        rv.setOnClickPendingIntent(R.id.today_layout, getActionBroadcast(MonthCalendarWidget.ACTION_RESET_MONTH, null));
        // The arrows step one day in agenda mode and one month in grid mode.
        rv.setOnClickPendingIntent(R.id.prev_month_button, getActionBroadcast(_show_agenda_mode ? ACTION_PREV_DAY : MonthCalendarWidget.ACTION_PREVIOUS_MONTH, null));
        rv.setOnClickPendingIntent(R.id.next_month_button, getActionBroadcast(_show_agenda_mode ? ACTION_NEXT_DAY : MonthCalendarWidget.ACTION_NEXT_MONTH, null));
        if (_show_agenda_mode) setList(rv);
        else
            drawCalendar(rv);
    }

    /**
     * Builds a header row of weekday names, an optional separator and six rows of seven day cells,
     * starting at getStartedCalendar.
     */
    private void drawCalendar(RemoteViews rv) {

        rv.removeAllViews(R.id.calendar);
        final RemoteViews firstRow = new RemoteViews(_context.getPackageName(), R.layout.agenda_calendar_wrap_row);

        // getShortWeekdays is indexed by Calendar.SUNDAY..SATURDAY (1..7), which is why d indexes
        // it directly.
        String[] shortWeekdays = DateFormatSymbols.getInstance().getShortWeekdays();


        if (_show_week_num) {
            // A header cell for the week-number column keeps the weekday names aligned with the
            // numbered rows.
            firstRow.addView(R.id.row_container, getWeekNumData(_context.getString(R.string.short_week_name)));
        }
        Calendar cellDay = getStartedCalendar();

        for (int d : _week_days_order) {
            RemoteViews cell = new RemoteViews(_context.getPackageName(), R.layout.agenda_week_cell);
            cell.setTextViewText(android.R.id.text1, shortWeekdays[d].toUpperCase());
            // Saturday and Sunday headers take the holiday color, whatever _week_days_order puts
            // first.
            cell.setTextColor(android.R.id.text1, d != Calendar.SATURDAY && d != Calendar.SUNDAY ? getDayColor() : getHolidayColor());
            firstRow.addView(R.id.row_container, cell);
        }
        rv.addView(R.id.calendar, firstRow);
        if (isShowSeparate()) rv.addView(R.id.calendar, new RemoteViews(_context.getPackageName(), R.layout.separate_line));
        // Six rows of seven give 42 cells, enough for a month that starts on the last weekday
        // column and runs 31 days (6 + 31 = 37 cells).
        for (int week = 0; week < 6; week++) {
            RemoteViews row = new RemoteViews(_context.getPackageName(), R.layout.agenda_calendar_row);
            if (_show_week_num) {
                // The week number is taken from the first cell of each row, before cellDay
                // advances.
                row.addView(R.id.row_container, getWeekNumData(cellDay.get(Calendar.WEEK_OF_YEAR) + ""));
            }
            for (int i = 0; i < 7; i++) {
                // Only the month is compared, so leading and trailing days from neighbouring
                // months get the other-day color.
                boolean isCurrentMonth = cellDay.get(Calendar.MONTH) == _thisMonth;
                boolean isToday = DateUtils.isToday(cellDay.getTimeInMillis());
                String dayCount = Integer.toString(cellDay.get(Calendar.DAY_OF_MONTH));

                RemoteViews cell = new RemoteViews(_context.getPackageName(), getCalendarCell());

                cell.setTextViewText(R.id.day_text, dayCount);
                // Days in the displayed month are red only when holidays are enabled and _cs marks
                // the day; days outside it stay light gray even if they are holidays.
                cell.setTextColor(R.id.day_text, isCurrentMonth ? (_show_holidays && _cs.isHolyDay(cellDay, _show_off) ? getHolidayColor() : getDayColor()) : getOtherDayColor());
                EventData[] events = _cs.dayEvents(cellDay, _context, _used_cals_array);
                if (events.length > 6) {
                    cell.setViewVisibility(R.id.event_icon_plus, View.VISIBLE);
                }
                // With more than six events the plus icon always shows, and the first six dots are
                // drawn only if isShowEventsIfMoreThan allows. For 9 events and the default true,
                // the plus and six dots show.
                if ((isShowEventsIfMoreThan() && events.length > 6)||events.length<= 6)
                    for (int c = 0; c < Math.min(6, events.length); c++) {
                        EventData ev = events[c];
                        cell.setViewVisibility(_images_res[c], View.VISIBLE);
                        cell.setInt(_images_res[c], "setColorFilter", ev.getEventColor());
                    }

                if (isToday) {
                    setToday(cell);
                }
                // This runs after the holiday color, so a day with events shows the highlight
                // color instead of red.
                if (_highlight_day) {
                    highLightTheDay(cell, events, cellDay);
                }
                cell.setOnClickPendingIntent(R.id.cell_frame, getActionBroadcast(NAVIGATE_TO_DAY, new long[]{cellDay.get(Calendar.MONTH), cellDay.get(Calendar.YEAR), cellDay.get(Calendar.DAY_OF_MONTH)}));
                row.addView(R.id.row_container, cell);
                // cellDay carries over between rows, so the grid is one run of 42 consecutive
                // days.
                cellDay.add(Calendar.DAY_OF_MONTH, 1);
            }
            rv.addView(R.id.calendar, row);
        }
    }

    /**
     * Recolors only the day number and only when the day has one or more events; themes can
     * override it to mark the cell differently.
     */
    protected void highLightTheDay(RemoteViews cell, EventData[] events, Calendar cellDay) {
        if (events.length > 0)
            cell.setTextColor(R.id.day_text, _highlight_day_color);
    }

    /**
     * Theme hook: true adds a separator line between the weekday header and the day rows.
     */
    protected boolean isShowSeparate() {
        return false;
    }

    protected int getOtherDayColor() {
        return Color.rgb(205, 205, 205);
    }

    protected int getDayColor() {
        return Color.rgb(68, 68, 68);//gray
    }

    protected int getHolidayColor() {
        return Color.rgb(179, 67, 67);//red
    }

    /**
     * Builds one week-number cell with the other-day color, used both for the header placeholder
     * and for each row's number.
     */
    protected RemoteViews getWeekNumData(String number) {
        RemoteViews cell;
        cell = new RemoteViews(_context.getPackageName(), getWeekNumCellLayout());
        cell.setTextViewText(android.R.id.text1, number);
        cell.setTextColor(android.R.id.text1, getOtherDayColor());
        return cell;
    }

    protected int getWeekNumCellLayout() {
        return R.layout.agenda_week_num_cell;
    }

    protected void setToday(RemoteViews cell) {
        cell.setInt(R.id.cell_frame, "setBackgroundResource", R.drawable.cell_background_today);
    }

    /**
     * Updates the field at once so code later in the same handler, such as requestRefreshEvents,
     * sees the new mode, and persists it for the next loadParams.
     */
    public void set_show_agenda_mode(boolean show_agenda_mode) {
        _show_agenda_mode = show_agenda_mode;
        _sp.edit().putBoolean("show_agenda_mode|" + _appWidgetId, _show_agenda_mode).apply();
    }

    protected int getCalendarCell() {
        return R.layout.agenda_cell;
    }

    /**
     * Theme hook: false leaves days with more than six events showing only the plus icon, without
     * dots.
     */
    protected boolean isShowEventsIfMoreThan() {
        return true;
    }
}
