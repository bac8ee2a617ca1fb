/*
 * A single run plays the launcher's part end to end, then records what each widget shows. run
 * seeds the calendars, places and sizes the month widget, and cycles its configure screen to the
 * wanted theme before Done. It then places the one-day widget and hands both views to show. show
 * flattens each view to text through collect, which recurses depth-first in child order. It then
 * measures and lays the view out at a fixed pixel size, draws it over a backdrop colour and writes
 * a PNG. storedTheme reads the per-widget theme key, falling back to the widget's default, both
 * for the cycling loop and for the picture's name.
 */
package ru.bravovio.digital.monthcalendarwidget;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: Robolectric hosts the app, and this class does the home screen's (launcher's) and the
 * device's part, no more. It gives the device two calendars with events and the store's billing
 * service, places the month widget, configures it in the theme -Dtheme=NAME (default original)
 * with the configure screen's own next button and Done, places the one-day widget, prints what
 * both show and saves their pictures to target/start-*.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {

    @Test
    public void run() throws Exception {
        // Without the property, the run stays on original.
        String theme = System.getProperty("theme", "original");
        Application app = Host.device();
        Host.calendar(app, "Home");
        Host.calendar(app, "Work");
        Calendar day = Calendar.getInstance();
        day.set(Calendar.HOUR_OF_DAY, 10);
        day.set(Calendar.MINUTE, 0);
        Host.event(app, 1, day, "Dentist", Color.rgb(229, 57, 53));
        Host.event(app, 2, day, "Stand-up", Color.rgb(30, 136, 229));
        // add changes day in place, so Review falls two days after today and Birthday five, both
        // at 10:00 like the first two.
        day.add(Calendar.DATE, 2);
        Host.event(app, 2, day, "Review", Color.rgb(67, 160, 71));
        day.add(Calendar.DATE, 3);
        Host.event(app, 1, day, "Birthday", Color.rgb(255, 179, 0));

        // The launcher places the month widget at its size and opens its configure screen.
        AppWidgetManager manager = AppWidgetManager.getInstance(app);
        int monthId = Host.placeMonthWidget(app);
        Bundle size = new Bundle();
        size.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, 300);
        size.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, 320);
        // These minimum width and height options are what a launcher reports for the size it gave
        // the widget.
        manager.updateAppWidgetOptions(monthId, size);
        Intent configure = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                .setClass(app, OverrideSettings.SelectWidgetClass)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, monthId);
        ActivityController<TrialSelectWidgetThemeActivity> screen =
                Robolectric.buildActivity(TrialSelectWidgetThemeActivity.class, configure).setup();
        Host.idle();
        // The loop stops after 8 clicks at most, so an unknown theme name leaves whichever theme
        // is then stored, and the picture's name shows which that was.
        for (int n = 0; n < 8 && !theme.equals(storedTheme(app, monthId)); n++) {
            screen.get().findViewById(R.id.next_theme_button).performClick();
            Host.idle();
        }
        System.out.println("configure screen: " + Host.text(screen.get().getWindow().getDecorView(), R.id.textView));
        screen.get().findViewById(R.id.done_button).performClick();
        // The result code is read after Done and before destroy.
        System.out.println("configure result: " + (shadowOf(screen.get()).getResultCode() == Activity.RESULT_OK ? "OK" : "cancelled"));
        screen.pause().stop().destroy();
        // A toast is printed only if one appeared, such as the fallback notice when a paid theme
        // is chosen without buying it.
        if (ShadowToast.getTextOfLatestToast() != null) System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        Host.idle();

        // The launcher places the one-day widget too.
        int dayId = shadowOf(manager).createWidget(MonthCalendarSingleWidget.class, OverrideSettings.ShortcutLayout);

        // The picture sizes are in pixels and are separate from the size options given to the
        // launcher above.
        show("month-" + storedTheme(app, monthId), Host.view(app, monthId), 600, 640);
        show("day", Host.view(app, dayId), 160, 160);
    }

    private static String storedTheme(Application app, int id) {
        return PreferenceManager.getDefaultSharedPreferences(app).getString("current_theme|" + id, MonthCalendarWidget.DefaultTheme);
    }

    private static void show(String widget, View view, int width, int height) throws Exception {
        StringBuilder shown = new StringBuilder();
        collect(view, shown);
        System.out.println(widget + " widget:" + shown);
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
        Bitmap picture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(picture);
        canvas.drawColor(Color.rgb(96, 125, 139)); // the home screen's wallpaper
        view.draw(canvas);
        // The path is relative to the working directory, and target must already exist, or
        // FileOutputStream throws.
        File file = new File("target/start-" + widget + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture: " + file.getAbsolutePath());
    }

    private static void collect(View view, StringBuilder shown) {
        // A view that is not visible is skipped along with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) return;
        // A text view with empty text adds nothing and is not searched further.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            shown.append(' ').append(((TextView) view).getText());
        } else if (view instanceof ImageView && view.getId() == R.id.imageView) {
            Bitmap image = ((BitmapDrawable) ((ImageView) view).getDrawable()).getBitmap();
            shown.append(" [image ").append(image.getWidth()).append('x').append(image.getHeight()).append(']');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), shown);
            }
        }
    }
}
