package ru.bravovio.digital.monthcalendarwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.provider.CalendarContract;
import android.view.View;

import java.util.ArrayList;
import java.util.Calendar;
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

    @Before
    public void addCalendar() {
        Host.calendar(app, "Home");
    }

    private List<String> agenda() throws Exception {
        List<String> shown = new ArrayList<>();
        for (View row : Host.rows(app, Host.view(app, id).findViewById(R.id.events_listView))) {
            shown.add(row.findViewById(R.id.textView) != null ? Host.text(row, R.id.textView)
                    : Host.text(row, R.id.time_text) + " " + Host.text(row, R.id.title_text));
        }
        return shown;
    }

    private static Calendar at(int year, int month, int day, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month, day, hour, minute);
        return c;
    }

    @Test
    public void agendaListsTheDaysEventsInEveryAgendaTheme() throws Exception {
        Host.event(app, 1, at(2027, Calendar.FEBRUARY, 3, 14, 0), "Call", Color.BLUE);
        Host.event(app, 1, at(2027, Calendar.FEBRUARY, 3, 9, 30), "Dentist", Color.RED);
        prefs.edit().putInt("year|" + id, 2027).putInt("month|" + id, Calendar.FEBRUARY).putInt("day|" + id, 3).apply();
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
        View row = Host.rows(app, Host.view(app, id).findViewById(R.id.events_listView)).get(0);
        assertEquals(Color.RED, ((ColorDrawable) row.findViewById(R.id.event_color).getBackground()).getColor());
        Host.tap(app, id, AgendaCalendarWidget.ACTION_NEXT_DAY);
        assertEquals(List.of(app.getString(R.string.no_items)), agenda());
        assertTrue(Host.text(Host.view(app, id), R.id.month_label).contains("04 February 2027"));
        Host.tap(app, id, AgendaCalendarWidget.ACTION_PREV_DAY);
        Host.tap(app, id, AgendaCalendarWidget.ACTION_PREV_DAY);
        Host.tap(app, id, AgendaCalendarWidget.ACTION_PREV_DAY);
        Host.tap(app, id, AgendaCalendarWidget.ACTION_PREV_DAY);
        assertTrue(Host.text(Host.view(app, id), R.id.month_label).contains("31 January 2027"));
    }

    @Test
    public void dayTapShowsItsAgendaAndTheButtonsOpenTheCalendarScreens() throws Exception {
        long event = Host.event(app, 1, at(2027, Calendar.MARCH, 10, 9, 0), "Meeting", Color.BLUE);
        showMonth(2027, Calendar.MARCH);
        View view = draw("agenda_theme");
        ((View) Host.withText(view, R.id.day_text, "10").getParent()).performClick();
        Host.idle();
        assertEquals(List.of("09:00 10:00 Meeting"), agenda());

        Host.tap(app, id, AgendaCalendarWidget.ACTION_EVENT_CLICK, event);
        Intent callback = shadowOf(app).getNextStartedActivity();
        assertEquals(CallbackActivity.class.getName(), callback.getComponent().getClassName());
        ActivityController<CallbackActivity> screen = Robolectric.buildActivity(CallbackActivity.class, callback).setup();
        Intent shown = shadowOf(screen.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, shown.getAction());
        assertEquals("content://com.android.calendar/events/" + event, shown.getData().toString());
        prefs.edit().putInt("day|" + id, 11).apply();
        shadowOf(screen.get()).receiveResult(shown, Activity.RESULT_CANCELED, null);
        Host.idle();
        assertTrue(screen.get().isFinishing());
        assertTrue(Host.text(Host.view(app, id), R.id.month_label).contains("11 March 2027"));

        Host.view(app, id).findViewById(R.id.add_event_button).performClick();
        Host.idle();
        screen = Robolectric.buildActivity(CallbackActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        Intent insert = shadowOf(screen.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, insert.getAction());
        assertEquals(at(2027, Calendar.MARCH, 11, 12, 0).getTimeInMillis(), insert.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));

        Host.view(app, id).findViewById(R.id.open_calendar_button).performClick();
        Host.idle();
        String time = shadowOf(app).getNextStartedActivity().getData().toString();
        assertTrue(time.startsWith("content://com.android.calendar/time/"));
        Calendar opened = Calendar.getInstance();
        opened.setTimeInMillis(Long.parseLong(time.substring(time.lastIndexOf('/') + 1)));
        assertEquals(11, opened.get(Calendar.DAY_OF_MONTH));
    }

    @Test
    public void eventsLandOnTheirOwnDayWestAndEastOfGreenwich() throws Exception {
        TimeZone saved = TimeZone.getDefault();
        try {
            for (String zone : new String[]{"UTC", "America/Los_Angeles", "Europe/Moscow"}) {
                TimeZone.setDefault(TimeZone.getTimeZone(zone));
                app.getContentResolver().delete(CalendarContract.Events.CONTENT_URI, null, null);
                Host.event(app, 1, at(2027, Calendar.JANUARY, 12, 10, 0), "Exam", Color.GREEN);
                prefs.edit().putInt("year|" + id, 2027).putInt("month|" + id, Calendar.JANUARY)
                        .putBoolean("show_agenda_mode|" + id, false).apply();
                List<View> cells = Host.all(draw("agenda_theme"), R.id.cell_frame); // Monday 28 December first
                for (int day = 11; day <= 13; day++) {
                    assertEquals(zone + " " + day, day == 12 ? View.VISIBLE : View.GONE,
                            cells.get(3 + day).findViewById(R.id.event_icon_1).getVisibility());
                }
                cells.get(3 + 12).performClick();
                Host.idle();
                assertEquals(zone, List.of("10:00 11:00 Exam"), agenda());
            }
        } finally {
            TimeZone.setDefault(saved);
        }
    }
}
