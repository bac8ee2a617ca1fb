/*
 * Robolectric tests of the month widget. They cover the configuration screen, each theme's
 * drawing, month and year navigation, and the grid's first day. They also cover holiday colouring,
 * day taps, the thirty-day trial, dropped and deleting broadcasts, and theme cycling. Each test
 * sets this widget's preferences, draws through the inherited draw helper, and reads the
 * launcher's view through Host.view or acts through Host.tap.
 */
package ru.bravovio.digital.monthcalendarwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import ru.bravovio.digital.monthcalendarwidget.helpers.ThemeWidgetManager;
import ru.bravovio.digital.monthcalendarwidget.helpers.WidgetThemeInfo;

@RunWith(RobolectricTestRunner.class)
public class MonthWidgetTest extends PlacedWidget {
    private static final String ACTION = "ru.bravovio.digital.monthcalendarwidget.action.";

    @Test
    public void configureScreenShowsThemesAndEditorsAndReturnsTheWidget() {
        Intent configure = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                .setClass(app, OverrideSettings.SelectWidgetClass).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        ActivityController<TrialSelectWidgetThemeActivity> screen =
                Robolectric.buildActivity(TrialSelectWidgetThemeActivity.class, configure).setup();
        Activity activity = screen.get();
        Host.idle();
        // The configure screen opens on the theme named "Glass".
        assertEquals("Glass", Host.text(activity.getWindow().getDecorView(), R.id.textView));
        ViewGroup parameters = activity.findViewById(R.id.parameters);
        // The screen shows four editors; the loop keeps the last unchecked CheckBox, and ticking
        // it must store new_year_photo.
        assertEquals(4, parameters.getChildCount());
        CheckBox newYear = null;
        for (int i = 0; i < parameters.getChildCount(); i++) {
            if (parameters.getChildAt(i) instanceof CheckBox && !((CheckBox) parameters.getChildAt(i)).isChecked()) {
                newYear = (CheckBox) parameters.getChildAt(i);
            }
        }
        newYear.performClick();
        Host.idle();
        assertTrue(prefs.getBoolean("new_year_photo|" + id, false));

        // Moving to the next theme changes the shown name and stores the new theme at once, before
        // Done is pressed.
        activity.findViewById(R.id.next_theme_button).performClick();
        Host.idle();
        assertNotEquals("Glass", Host.text(activity.getWindow().getDecorView(), R.id.textView));
        String chosen = prefs.getString("current_theme|" + id, null);
        assertNotEquals("original", chosen);
        // Done must return RESULT_OK with the same widget id and finish the screen.
        activity.findViewById(R.id.done_button).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(id, shadowOf(activity).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        assertTrue(activity.isFinishing());
        // After the screen is destroyed, the widget's actions must be enabled again.
        screen.pause().stop().destroy();
        assertFalse(MonthCalendarWidget.isActionsDisabled());
        // left before its preview was built
        Robolectric.buildActivity(TrialSelectWidgetThemeActivity.class, configure).create().start().resume().pause().stop().destroy();
    }

    @Test
    public void everyThemeDrawsTheMonthWithTodaysEvents() {
        Host.calendar(app, "Home");
        Calendar now = Calendar.getInstance();
        // Today at 10:00 local time, so the event falls on the cell of today.
        now.set(Calendar.HOUR_OF_DAY, 10);
        Host.event(app, 1, now, "Dentist", Color.RED);
        String month = new SimpleDateFormat("LLLL yyyy").format(now.getTime());
        String day = Integer.toString(now.get(Calendar.DAY_OF_MONTH));
        Calendar first = (Calendar) now.clone();
        first.set(Calendar.DAY_OF_MONTH, 1);
        // DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7, and (dow + 5) % 7 gives the count of
        // leading cells. E.g. a Tuesday first (3) gives 1, so day 15 is cell 1 + 14 = 15.
        int todaysCell = (first.get(Calendar.DAY_OF_WEEK) + 5) % 7 + now.get(Calendar.DAY_OF_MONTH) - 1; // Monday first
        for (String theme : new String[]{"original", "agenda_theme", "new_theme"}) {
            View view = draw(theme);
            assertEquals(theme, month, Host.text(view, R.id.month_label));
            View cell = Host.all(view, R.id.cell_frame).get(todaysCell);
            assertEquals(theme, day, Host.text(cell, R.id.day_text));
            assertEquals(theme, View.VISIBLE, cell.findViewById(R.id.event_icon_1).getVisibility());
        }
        // These two themes show the short month with a two-digit year, and today's number in
        // parentheses.
        for (String theme : new String[]{"new", "clean"}) {
            View view = draw(theme);
            assertEquals(theme, new SimpleDateFormat("LLL yy").format(now.getTime()), Host.text(view, R.id.month_label));
            assertNotNull(theme, Host.withText(view, android.R.id.text1, "(" + day + ")"));
        }
        // Bitmap themes are checked only by the size of the drawn image.
        assertImage(draw("imaginarium"), 668, 657);
        assertImage(draw("darkimaginarium"), 668, 657);
        assertImage(draw("yeararium"), 658, 750);
    }

    private static Bitmap image(View view) {
        return ((BitmapDrawable) ((ImageView) view.findViewById(R.id.imageView)).getDrawable()).getBitmap();
    }

    private static void assertImage(View view, int width, int height) {
        assertEquals(width, image(view).getWidth());
        assertEquals(height, image(view).getHeight());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void yearariumShowsTheMonthsHolidaysWithoutAStoredHolidayColour() {
        // The first drawing has no stored holiday_color; storing TRANSPARENT must change the
        // pixels, so a missing colour is not treated as transparent.
        Bitmap unset = image(draw("yeararium"));
        prefs.edit().putInt("holiday_color|" + id, Color.TRANSPARENT).apply();
        assertFalse(unset.sameAs(image(draw("yeararium"))));
    }

    @Test
    public void navigationStepsMonthsAndYearsAcrossTheYearEnd() {
        // Next from December 2026 must reach January 2027; two steps back reach November 2026;
        // year steps keep the month; reset returns to the current month.
        showMonth(2026, Calendar.DECEMBER);
        draw("agenda_theme");
        Host.tap(app, id, MonthCalendarWidget.ACTION_NEXT_MONTH);
        assertEquals("January 2027", Host.text(Host.view(app, id), R.id.month_label));
        Host.tap(app, id, MonthCalendarWidget.ACTION_PREVIOUS_MONTH);
        Host.tap(app, id, MonthCalendarWidget.ACTION_PREVIOUS_MONTH);
        assertEquals("November 2026", Host.text(Host.view(app, id), R.id.month_label));
        Host.tap(app, id, MonthCalendarWidget.ACTION_NEXT_YEAR);
        assertEquals("November 2027", Host.text(Host.view(app, id), R.id.month_label));
        Host.tap(app, id, MonthCalendarWidget.ACTION_PREVIOUS_YEAR);
        Host.tap(app, id, MonthCalendarWidget.ACTION_PREVIOUS_YEAR);
        assertEquals("November 2025", Host.text(Host.view(app, id), R.id.month_label));
        Host.tap(app, id, MonthCalendarWidget.ACTION_RESET_MONTH);
        assertEquals(new SimpleDateFormat("LLLL yyyy").format(Calendar.getInstance().getTime()),
                Host.text(Host.view(app, id), R.id.month_label));
    }

    @Test
    public void gridStartsOnTheMondayOrSundayBeforeTheFirst() {
        // A Tuesday first leaves Monday 30 November in the first cell. With Sunday first, a Sunday
        // first needs no leading cell, and December starts on Sunday 29 November.
        showMonth(2026, Calendar.DECEMBER); // 1 December 2026 is a Tuesday
        assertEquals("30", firstCell());
        showMonth(2027, Calendar.AUGUST); // 1 August 2027 is a Sunday
        assertEquals("26", firstCell());
        prefs.edit().putBoolean("sunday_is_first|" + id, true).apply();
        assertEquals("1", firstCell());
        showMonth(2026, Calendar.DECEMBER);
        assertEquals("29", firstCell());
    }

    private String firstCell() {
        // The first day_text drawn in the agenda theme is the grid's first cell.
        return ((TextView) Host.all(draw("agenda_theme"), R.id.day_text).get(0)).getText().toString();
    }

    /** January 2027 in a Monday-first grid: 5 January (Tuesday) is a holiday by the table. */
    private int dayColor(int day) {
        showMonth(2027, Calendar.JANUARY);
        View view = draw("agenda_theme");
        // 1 January 2027 is a Friday, so four leading cells come before it and day d is cell 3 +
        // d, e.g. 5 gives 8.
        return ((TextView) Host.all(view, R.id.day_text).get(3 + day)).getCurrentTextColor();
    }

    @Test
    public void holidaysComeFromTheTableOnlyWithOfficialDaysAndAreColouredOnlyWhenAsked() {
        // Holiday and plain day colours of the agenda theme.
        int holiday = Color.rgb(179, 67, 67), plain = Color.rgb(68, 68, 68);
        assertEquals(holiday, dayColor(5));
        assertEquals(holiday, dayColor(9)); // Saturday
        assertEquals(plain, dayColor(12));
        // Without official days, 5 January turns plain while Saturday 9 keeps the holiday colour;
        // turning show_holy_days off makes Saturday plain too.
        prefs.edit().putBoolean("use_official_days|" + id, false).apply();
        assertEquals(plain, dayColor(5));
        assertEquals(holiday, dayColor(9));
        prefs.edit().putBoolean("show_holy_days|" + id, false).apply();
        assertEquals(plain, dayColor(9));

        // The clean theme's Saturday cell must change with show_holy_days, and with it off must
        // match plain Tuesday 12.
        prefs.edit().putBoolean("show_holy_days|" + id, true).apply();
        int holidayCell = cleanCellColor(9);
        prefs.edit().putBoolean("show_holy_days|" + id, false).apply();
        assertNotEquals(holidayCell, cleanCellColor(9));
        assertEquals(cleanCellColor(12), cleanCellColor(9));
    }

    /** The clean theme's cell of a day of January 2027: a header row, then rows of a week number and seven days. */
    private int cleanCellColor(int day) {
        showMonth(2027, Calendar.JANUARY);
        List<View> cells = Host.all(draw("clean"), android.R.id.text1);
        // Eight header cells, then eight cells a week. For day 9: 3 + 9 = 12 gives row 1 and
        // column 5, so 8 + 8 + 1 + 5 = 22.
        return ((TextView) cells.get(8 + (3 + day) / 7 * 8 + 1 + (3 + day) % 7)).getCurrentTextColor();
    }

    @Test
    public void dayTapsOpenTheFirstEventOrTheCalendarAndCleanArrowsPageTheMonth() {
        Host.calendar(app, "Home");
        showMonth(2027, Calendar.MARCH);
        Calendar start = Calendar.getInstance();
        start.set(2027, Calendar.MARCH, 10, 9, 0);
        long event = Host.event(app, 1, start, "Meeting", Color.BLUE);
        View view = draw("new");
        // In the "new" theme a day with an event shows its number in parentheses; tapping it must
        // open that event, while tapping 25, which has none, opens the calendar at a time.
        Host.withText(view, android.R.id.text1, "(10)").performClick();
        Host.idle();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("content://com.android.calendar/events/" + event, opened.getData().toString());
        Host.withText(view, android.R.id.text1, "25").performClick();
        Host.idle();
        assertTrue(shadowOf(app).getNextStartedActivity().getData().toString().startsWith("content://com.android.calendar/time/"));

        view = draw("clean");
        ((TextView) Host.all(view, android.R.id.text1).get(9)).performClick(); // the first cell: ▲
        Host.idle();
        assertEquals(Calendar.FEBRUARY, prefs.getInt("month|" + id, -1));
        assertEquals(app.getString(R.string.up_arrow), ((TextView) Host.all(Host.view(app, id), android.R.id.text1).get(9)).getText().toString());
    }

    @Test
    public void trialEndsThirtyDaysAfterTheFirstActionUnlessAPurchaseIsRecorded() {
        // No install date is stored until the widget's first action.
        assertEquals(-1, prefs.getLong("install_date", -1));
        Host.tap(app, id, MonthCalendarWidget.ACTION_REFRESH);
        long installed = prefs.getLong("install_date", -1);
        assertTrue(installed > 0);
        // 29 days after install still draws the calendar. After 31 days the trial layout replaces
        // it, offering the preference button.
        prefs.edit().putLong("install_date", installed - 29L * 24 * 3600 * 1000).apply();
        assertNotNull(draw("original").findViewById(R.id.calendar));
        prefs.edit().putLong("install_date", installed - 31L * 24 * 3600 * 1000).apply();
        View trial = draw("original");
        assertNull(trial.findViewById(R.id.calendar));
        assertNotNull(trial.findViewById(R.id.preferenceButton));
        // Each purchase key alone must bring the calendar back; removing it afterwards tests the
        // next key on its own.
        for (String key : new String[]{"has_app_key", "buy_new_theme", "buy_dark_theme"}) {
            prefs.edit().putBoolean(key, true).apply();
            assertNotNull(key, draw("original").findViewById(R.id.calendar));
            prefs.edit().remove(key).apply();
        }
    }

    @Test
    public void broadcastsWithoutWidgetIdAreDropped() {
        showMonth(2026, Calendar.DECEMBER);
        // Without the widget_id extra, the broadcast must change neither the stored month nor the
        // install date.
        app.sendBroadcast(new Intent(app, MonthCalendarWidget.class).setAction(MonthCalendarWidget.ACTION_NEXT_MONTH));
        Host.idle();
        assertEquals(Calendar.DECEMBER, prefs.getInt("month|" + id, -1));
        assertEquals(-1, prefs.getLong("install_date", -1));
    }

    @Test
    public void removingAWidgetDeletesOnlyItsOwnSettings() {
        // The ids 5 and 15 share their last digit, so deleting widget 5 checks that only keys for
        // that exact id are removed.
        prefs.edit().putString("current_theme|5", "clean").putInt("month|5", 3)
                .putString("current_theme|15", "new").putInt("month|15", 4).apply();
        app.sendBroadcast(new Intent(app, MonthCalendarWidget.class).setAction(AppWidgetManager.ACTION_APPWIDGET_DELETED)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 5));
        Host.idle();
        assertFalse(prefs.contains("current_theme|5"));
        assertFalse(prefs.contains("month|5"));
        assertEquals("new", prefs.getString("current_theme|15", null));
        assertEquals(4, prefs.getInt("month|15", -1));
    }

    @Test
    public void themesCycleThroughAllEightAndWrapAround() {
        // Eight next steps from this widget's theme must visit eight different names and end on
        // the first. At every step, the previous of the next must be the theme just left.
        ThemeWidgetManager manager = new ThemeWidgetManager(app);
        WidgetThemeInfo first = manager.getWidgetThemeInfo(id);
        Set<String> seen = new HashSet<>();
        WidgetThemeInfo theme = first;
        for (int i = 0; i < 8; i++) {
            seen.add(theme.get_system_name());
            WidgetThemeInfo next = manager.getNextOrFirstTheme(theme);
            assertEquals(theme.get_system_name(), manager.getPrevOrFirstTheme(next).get_system_name());
            theme = next;
        }
        assertEquals(8, seen.size());
        assertEquals(first.get_system_name(), theme.get_system_name());
    }
}
