/*
 * Robolectric tests of the darkimaginarium clock drawing and of the one-day widget. The clock test
 * compares one fixed pixel with the watch off and on. Across real-time sleeps, it also checks
 * whether the widget keeps replacing its bitmap. The one-day test checks today's texts and day
 * colour, then taps the widget with and without an activity that can open the calendar.
 */
package ru.bravovio.digital.monthcalendarwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import ru.bravovio.digital.monthcalendarwidget.helpers.GoogleCalendarService;

@RunWith(RobolectricTestRunner.class)
public class ClockAndOneDayWidgetTest extends PlacedWidget {

    private Bitmap image() {
        return ((BitmapDrawable) ((ImageView) Host.view(app, id).findViewById(R.id.imageView)).getDrawable()).getBitmap();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void darkImaginariumDrawsClockHandsAndRedrawsEverySecond() throws Exception {
        draw("darkimaginarium");
        // With the watch off, this pixel is the reference; once the watch is drawn, its colour
        // must change and its red channel must be 0.
        int dial = image().getPixel(334, 328);
        prefs.edit().putBoolean("show_watch|" + id, true).putBoolean("show_seconds|" + id, true).apply();
        draw("darkimaginarium");
        Bitmap clock = image();
        assertNotEquals(Color.rgb(Color.red(dial), Color.green(dial), Color.blue(dial)),
                Color.rgb(Color.red(clock.getPixel(334, 328)), Color.green(clock.getPixel(334, 328)), Color.blue(clock.getPixel(334, 328))));
        assertEquals(0, Color.red(clock.getPixel(334, 328)));

        // Sleeping 1.5 s lets at least one second pass. After the watch is turned off, one more
        // redraw replaces the bitmap; from then on the same bitmap object stays, so nothing keeps
        // redrawing.
        Thread.sleep(1500);
        prefs.edit().putBoolean("show_watch|" + id, false).apply();
        Host.idle();
        assertNotSame(clock, image());
        Bitmap still = image();
        Thread.sleep(1500);
        Host.idle();
        assertSame(still, image());
    }

    @Test
    public void oneDayWidgetShowsTodayAndOpensTheCalendarOrSaysItCannot() {
        AppWidgetManager manager = AppWidgetManager.getInstance(app);
        int dayId = shadowOf(manager).createWidget(MonthCalendarSingleWidget.class, OverrideSettings.ShortcutLayout);
        View view = Host.view(app, dayId);
        Date now = new Date();
        assertEquals(new SimpleDateFormat("LLL").format(now), Host.text(view, R.id.month_label));
        assertEquals(new SimpleDateFormat("dd").format(now), Host.text(view, R.id.day_label));
        assertEquals(new SimpleDateFormat("E").format(now), Host.text(view, R.id.w_text));
        GoogleCalendarService service = new GoogleCalendarService();
        service.load(app);
        // The expected colour follows the service's own holiday answer for today, so the check
        // holds on any date.
        assertEquals(service.isHolyDay(Calendar.getInstance(), true) ? Color.rgb(200, 10, 20) : Color.BLACK,
                ((TextView) view.findViewById(R.id.day_label)).getCurrentTextColor());

        view.findViewById(R.id.widget_layout).performClick();
        Host.idle();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("time", opened.getData().getPathSegments().get(0));
        // With activity checking on, a start that resolves no activity fails, and the second tap
        // must show the launch-error toast instead.
        shadowOf(app).checkActivities(true);
        Host.view(app, dayId).findViewById(R.id.widget_layout).performClick();
        Host.idle();
        assertEquals(app.getString(R.string.launch_calendar_error_message), ShadowToast.getTextOfLatestToast());
    }
}
