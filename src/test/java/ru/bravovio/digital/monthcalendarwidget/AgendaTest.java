/*
 * Robolectric tests of the widget's agenda mode. Each test puts calendars and events into the
 * calendar provider, sets this widget's preferences, draws a theme and sends the widget's
 * broadcasts through Host.tap. It then reads the launcher's view, turning list rows into text
 * through Host.rows. agenda() flattens the bound list into one string per row, and calendarCells
 * and agendaOf reach a day's agenda by tapping its grid cell. The test that changes the default
 * time zone puts it back in a finally block.
 */
package ru.bravovio.digital.monthcalendarwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.provider.CalendarContract;
import android.view.View;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import ru.bravovio.digital.monthcalendarwidget.themes.AgendaCalendarWidget;

@RunWith(RobolectricTestRunner.class)
public class AgendaTest extends PlacedWidget {

    /**
     * Runs before each test, so "Home" is the first calendar inserted; the tests add their events
     * to calendar 1.
     */
    @Before
    public void addCalendar() {
        Host.calendar(app, "Home");
    }

    /**
     * Binds the list's service through Host.rows and makes one string per row. A row that has
     * R.id.textView gives that text alone. Any other row gives its time text, a space and its
     * title, e.g. "09:30 10:30 Dentist".
     */
    private List<String> agenda() throws Exception {
        List<String> shown = new ArrayList<>();
        for (View row : Host.rows(app, Host.view(app, id).findViewById(R.id.events_listView))) {
            shown.add(row.findViewById(R.id.textView) != null ? Host.text(row, R.id.textView)
                    : Host.text(row, R.id.time_text) + " " + Host.text(row, R.id.title_text));
        }
        return shown;
    }

    /**
     * clear() before set zeroes seconds, milliseconds and every other field, so the result is
     * exactly that minute in the default time zone; month is the 0-based Calendar constant.
     */
    private static Calendar at(int year, int month, int day, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month, day, hour, minute);
        return c;
    }

    @Test
    public void agendaListsTheDaysEventsInEveryAgendaTheme() throws Exception {
        // Added out of order, 14:00 before 09:30, yet the expected list puts Dentist first, so the
        // agenda must sort by start. Host.event makes each event one hour long, hence "09:30
        // 10:30".
        Host.event(app, 1, at(2027, Calendar.FEBRUARY, 3, 14, 0), "Call", Color.BLUE);
        Host.event(app, 1, at(2027, Calendar.FEBRUARY, 3, 9, 30), "Dentist", Color.RED);
        // Fixes the widget's shown day at 3 February 2027, the events' day, instead of today.
        prefs.edit().putInt("year|" + id, 2027).putInt("month|" + id, Calendar.FEBRUARY).putInt("day|" + id, 3).apply();
        // Each theme must switch to agenda mode and back the same way; returning to calendar mode
        // at the end of each pass means every theme starts from the grid.
        for (String theme : new String[]{"agenda_theme", "original", "new_theme"}) {
            draw(theme);
            Host.tap(app, id, AgendaCalendarWidget.SET_AGENDA_MODE);
            View view = Host.view(app, id);
            assertEquals(View.VISIBLE, view.findViewById(R.id.agenda_layout).getVisibility());
            assertEquals(View.GONE, view.findViewById(R.id.calendar).getVisibility());
            assertEquals(theme, List.of("09:30 10:30 Dentist", "14:00 15:00 Call"), agenda());
            Host.tap(app, id, AgendaCalendarWidget.SET_CALENDAR_MODE);
            assertEquals(View.VISIBLE, Host.view(app, id).findViewById(R.id.calendar).getVisibility());
        }
        draw("agenda_theme");
        Host.tap(app, id, AgendaCalendarWidget.SET_AGENDA_MODE);
        // The first row is Dentist at 09:30, so its colour strip must be RED, the DISPLAY_COLOR
        // given to that event.
        View row = Host.rows(app, Host.view(app, id).findViewById(R.id.events_listView)).get(0);
        assertEquals(Color.RED, ((ColorDrawable) row.findViewById(R.id.event_color).getBackground()).getColor());
        // 4 February has no events, so only the no_items string is listed, and the label follows
        // to the next day.
        Host.tap(app, id, AgendaCalendarWidget.ACTION_NEXT_DAY);
        assertEquals(List.of(app.getString(R.string.no_items)), agenda());
        assertTrue(Host.text(Host.view(app, id), R.id.month_label).contains("04 February 2027"));
        // Four steps back from 4 February go through 3, 2 and 1 February to 31 January, crossing
        // the month boundary.
        Host.tap(app, id, AgendaCalendarWidget.ACTION_PREV_DAY);
        Host.tap(app, id, AgendaCalendarWidget.ACTION_PREV_DAY);
        Host.tap(app, id, AgendaCalendarWidget.ACTION_PREV_DAY);
        Host.tap(app, id, AgendaCalendarWidget.ACTION_PREV_DAY);
        assertTrue(Host.text(Host.view(app, id), R.id.month_label).contains("31 January 2027"));
    }

    @Test
    public void dayTapShowsItsAgendaAndTheButtonsOpenTheCalendarScreens() throws Exception {
        // The inserted event's id is kept to check the event-click round trip below.
        long event = Host.event(app, 1, at(2027, Calendar.MARCH, 10, 9, 0), "Meeting", Color.BLUE);
        showMonth(2027, Calendar.MARCH);
        View view = draw("agenda_theme");
        ((View) Host.withText(view, R.id.day_text, "10").getParent()).performClick();
        Host.idle();
        assertEquals(List.of("09:00 10:00 Meeting"), agenda());

        // The id travels in the "params" extra; the widget must start CallbackActivity, and that
        // screen must start a VIEW of the event's content URI.
        Host.tap(app, id, AgendaCalendarWidget.ACTION_EVENT_CLICK, event);
        Intent callback = shadowOf(app).getNextStartedActivity();
        assertEquals(CallbackActivity.class.getName(), callback.getComponent().getClassName());
        ActivityController<CallbackActivity> screen = Robolectric.buildActivity(CallbackActivity.class, callback).setup();
        Intent shown = shadowOf(screen.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, shown.getAction());
        assertEquals("content://com.android.calendar/events/" + event, shown.getData().toString());
        // The stored day changes to 11 before the result arrives, so the label reading "11 March"
        // proves the redraw after the result takes the day from preferences.
        prefs.edit().putInt("day|" + id, 11).apply();
        // A cancelled result with no data is enough for the callback screen to finish.
        shadowOf(screen.get()).receiveResult(shown, Activity.RESULT_CANCELED, null);
        Host.idle();
        assertTrue(screen.get().isFinishing());
        assertTrue(Host.text(Host.view(app, id), R.id.month_label).contains("11 March 2027"));

        Host.view(app, id).findViewById(R.id.add_event_button).performClick();
        Host.idle();
        long noon = at(2027, Calendar.MARCH, 11, 12, 0).getTimeInMillis();
        Intent add = shadowOf(app).getNextStartedActivity().putExtra(CalendarContract.EXTRA_EVENT_END_TIME, noon + 3600000);
        screen = Robolectric.buildActivity(CallbackActivity.class, add).setup();
        Intent insert = shadowOf(screen.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, insert.getAction());
        assertEquals(noon, insert.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
        assertEquals(noon + 3600000, insert.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0));

        Host.view(app, id).findViewById(R.id.open_calendar_button).performClick();
        Host.idle();
        // The calendar-time URI ends in a millisecond timestamp; read in the default zone, it must
        // fall on 11 March, the shown day.
        String time = shadowOf(app).getNextStartedActivity().getData().toString();
        assertTrue(time.startsWith("content://com.android.calendar/time/"));
        Calendar opened = Calendar.getInstance();
        opened.setTimeInMillis(Long.parseLong(time.substring(time.lastIndexOf('/') + 1)));
        assertEquals(11, opened.get(Calendar.DAY_OF_MONTH));
    }

    /** The shown month's grid, drawn in calendar mode; April and July 2027 begin on a Thursday, so day d is cell 2 + d. */
    private List<View> calendarCells() {
        // Turning agenda mode off before drawing makes sure the grid, not the list, is drawn.
        prefs.edit().putBoolean("show_agenda_mode|" + id, false).apply();
        return Host.all(draw("agenda_theme"), R.id.cell_frame);
    }

    /** The agenda that a tap on a day of the shown month's grid opens. */
    private List<String> agendaOf(int day) throws Exception {
        // Cell 2 + day, e.g. day 12 is cell 14; idling lets the tap's broadcast switch the widget
        // to that day's agenda before the list is read.
        calendarCells().get(2 + day).performClick();
        Host.idle();
        return agenda();
    }

    @Test
    public void eventsLandOnTheirOwnDayWestAndEastOfGreenwich() throws Exception {
        // The default zone is global to the process, so it is saved here and restored in finally
        // even when an assertion fails.
        TimeZone saved = TimeZone.getDefault();
        try {
            for (String zone : new String[]{"UTC", "America/Los_Angeles", "Europe/Moscow", "Europe/Berlin"}) {
                TimeZone.setDefault(TimeZone.getTimeZone(zone));
                // Deleting every event on each pass keeps the previous zone's events from adding
                // to the next zone's markers.
                app.getContentResolver().delete(CalendarContract.Events.CONTENT_URI, null, null);
                // A summer night, and an evening that is past midnight UTC west of Greenwich.
                Host.event(app, 1, at(2027, Calendar.JULY, 12, 0, 30), "Night", Color.GREEN);
                Host.event(app, 1, at(2027, Calendar.JULY, 12, 16, 30), "Late", Color.GREEN);
                // The provider stores an all-day event from UTC midnight to UTC midnight.
                ContentValues holiday = new ContentValues();
                holiday.put(CalendarContract.Events.CALENDAR_ID, 1);
                // Date.UTC counts years from 1900, so 127 is 2027. In Los Angeles this span starts
                // on the evening of 19 July local time, so a marker on day 20 alone means the
                // widget places all-day events by their UTC date.
                holiday.put(CalendarContract.Events.DTSTART, Date.UTC(127, Calendar.JULY, 20, 0, 0, 0));
                holiday.put(CalendarContract.Events.DTEND, Date.UTC(127, Calendar.JULY, 21, 0, 0, 0));
                holiday.put(CalendarContract.Events.ALL_DAY, 1);
                holiday.put(CalendarContract.Events.TITLE, "Holiday");
                app.getContentResolver().insert(CalendarContract.Events.CONTENT_URI, holiday);
                showMonth(2027, Calendar.JULY);
                List<View> cells = calendarCells();
                // The neighbours 11, 13, 19 and 21 must stay unmarked in every zone, so an event
                // shifted a day by the zone offset fails here.
                for (int day : new int[]{11, 12, 13, 19, 20, 21}) {
                    assertEquals(zone + " " + day, day == 12 || day == 20 ? View.VISIBLE : View.GONE,
                            cells.get(2 + day).findViewById(R.id.event_icon_1).getVisibility());
                }
                assertEquals(zone, List.of("00:30 01:30 Night", "16:30 17:30 Late"), agendaOf(12));
                assertEquals(zone, List.of(app.getString(R.string.no_items)), agendaOf(13));
                // An all-day event has no time, so "--:--" stands before its title.
                assertEquals(zone, List.of("--:-- Holiday"), agendaOf(20));
            }
        } finally {
            TimeZone.setDefault(saved);
        }
    }

    @Test
    public void agendaListsOnlyTheCalendarsTheGridMarks() throws Exception {
        // Inserted after "Home", so the events below use it as calendar 2.
        Host.calendar(app, "Office");
        Host.event(app, 1, at(2027, Calendar.APRIL, 5, 9, 0), "Family", Color.RED);
        Host.event(app, 2, at(2027, Calendar.APRIL, 5, 10, 0), "Office", Color.BLUE);
        showMonth(2027, Calendar.APRIL);
        // Selecting only calendar 2 must leave one marker on 5 April, not two, and the agenda must
        // list only the Office event, matching the grid.
        prefs.edit().putString("selected_cal_ids|" + id, "2").apply();
        View cell = calendarCells().get(2 + 5);
        assertEquals(View.VISIBLE, cell.findViewById(R.id.event_icon_1).getVisibility());
        assertEquals(View.GONE, cell.findViewById(R.id.event_icon_2).getVisibility());
        assertEquals(List.of("10:00 11:00 Office"), agendaOf(5));

        // With google_calendars off, neither the grid nor the agenda shows any provider event.
        prefs.edit().putBoolean("google_calendars|" + id, false).apply();
        cell = calendarCells().get(2 + 5);
        assertEquals(View.GONE, cell.findViewById(R.id.event_icon_1).getVisibility());
        assertEquals(List.of(app.getString(R.string.no_items)), agendaOf(5));
    }

    @Test
    public void anEventTapInASecondWidgetReachesThatWidget() throws Exception {
        long event = Host.event(app, 1, at(2027, Calendar.APRIL, 5, 9, 0), "Meeting", Color.BLUE);
        int second = Host.placeMonthWidget(app);
        for (int widget : new int[]{id, second}) {
            // Both widgets get the agenda theme in agenda mode and are redrawn one at a time,
            // idling after each, so each has its own list.
            prefs.edit().putString("current_theme|" + widget, "agenda_theme").putBoolean("show_agenda_mode|" + widget, true).apply();
            MonthCalendarWidget.requestDrawWidget(app, widget);
            Host.idle();
        }
        // The list's tag holds a PendingIntent; sending it with a fill-in that carries the event
        // id acts like a row tap, and the callback must name the second widget, not the first.
        PendingIntent template = (PendingIntent) Host.view(app, second).findViewById(R.id.events_listView).getTag();
        template.send(app, 0, new Intent().putExtra("params", new long[]{event}));
        Host.idle();
        Intent callback = shadowOf(app).getNextStartedActivity();
        assertEquals(event, callback.getLongExtra("event_id", -1));
        assertEquals(second, callback.getIntExtra("widget_id", -1));
    }
}
