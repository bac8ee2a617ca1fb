/*
 * Robolectric tests that drive a placed month widget's settings screen and configure screen by
 * clicks, as a user would, then check what was stored under per-widget preference keys of the form
 * "name|id" and what the redrawn widget shows. Each test starts from PlacedWidget's setup, which
 * supplies a device, its default preferences and the widget id. openSettings and openConfigure
 * bring a screen up the way the widget or launcher would start it. purchase builds the reply a
 * store hands back after a buy. checked and marked read a calendar dialog's choices and the
 * widget's event marks, so one test can compare the dialog with the widget.
 */
package ru.bravovio.digital.monthcalendarwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SeekBar;

import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import ru.bravovio.digital.monthcalendarwidget.helpers.ColorEditorView;
import ru.bravovio.digital.monthcalendarwidget.helpers.IntWidgetParam;
import ru.bravovio.digital.monthcalendarwidget.helpers.WidgetParam;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends PlacedWidget {
    /**
     * The exact toast text every buy attempt in these tests is expected to end with, since no
     * purchase goes through here.
     */
    private static final String UNPAID = "Some problems to buy. Try again later.";

    /** The widget's settings button, as the user taps it. */
    private ActivityController<TrialWidgetPreferenceActivity> openSettings() {
        // The settings screen is reached only through the widget's own action, so a change in what
        // that tap starts fails here first.
        Host.tap(app, id, MonthCalendarWidget.ACTION_OPEN_PREFERENCE);
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(OverrideSettings.PreferenceClass.getName(), settings.getComponent().getClassName());
        // The activity is built from the very intent the tap started, so whatever extras the tap
        // put in it reach the screen.
        ActivityController<TrialWidgetPreferenceActivity> screen =
                Robolectric.buildActivity(TrialWidgetPreferenceActivity.class, settings).setup();
        Host.idle();
        return screen;
    }

    private ActivityController<TrialSelectWidgetThemeActivity> openConfigure(String theme) {
        Intent configure = new Intent(app, OverrideSettings.SelectWidgetClass).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        ActivityController<TrialSelectWidgetThemeActivity> screen =
                Robolectric.buildActivity(TrialSelectWidgetThemeActivity.class, configure).setup();
        Host.idle();
        // Precondition: the theme must be one the next button reaches, because the loop stops only
        // once the stored theme for this widget matches it.
        while (!theme.equals(prefs.getString("current_theme|" + id, null))) {
            screen.get().findViewById(R.id.next_theme_button).performClick();
            Host.idle();
        }
        return screen;
    }

    /**
     * The JSON carries only productId; for example, purchase("full_key") gives
     * {"productId":"full_key"} under INAPP_PURCHASE_DATA.
     */
    private static Intent purchase(String sku) {
        return new Intent().putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"" + sku + "\"}");
    }

    @Test
    public void checkboxesShowTheWidgetsSettingsAndCloseSavesAndRedraws() {
        Activity screen = openSettings().get();
        int[] boxes = {R.id.show_week_num_checkbox, R.id.sunday_is_first_checkbox, R.id.use_official_days_checkbox,
                R.id.show_holy_days_checkbox, R.id.google_calendars_checkbox};
        // The defaults line up with boxes by index, so the first box (week numbers) starts checked
        // and the second (Sunday first) starts unchecked.
        boolean[] defaults = {true, false, true, true, true};
        for (int i = 0; i < boxes.length; i++) {
            CheckBox box = screen.findViewById(boxes[i]);
            assertEquals(defaults[i], box.isChecked());
            assertTrue(box.isEnabled());
        }
        screen.findViewById(R.id.sunday_is_first_checkbox).performClick();
        screen.findViewById(R.id.show_week_num_checkbox).performClick();
        // Nothing is saved before close, so the checks below prove that close both writes the
        // per-widget keys and redraws.
        screen.findViewById(R.id.close_button).performClick();
        Host.idle();
        assertTrue(prefs.getBoolean("sunday_is_first|" + id, false));
        assertFalse(prefs.getBoolean("show_week_num|" + id, true));
        View widget = Host.view(app, id);
        // With Sunday first now stored, the calendar's text1 label reads SUN.
        assertEquals("SUN", Host.text(widget.findViewById(R.id.calendar), android.R.id.text1));
    }

    @Test
    public void selectCalendarsListsTheDevicesCalendarsAndTheWidgetShowsOnlyTheChosen() {
        String[] names = {"Home", "Work", "Office"};
        for (int i = 0; i < 3; i++) {
            Host.calendar(app, names[i]);
            Calendar start = Calendar.getInstance();
            // Events are placed one per day on 3, 4 and 5 March at 09:00, in calendar order, so
            // marked() can tell them apart by cell.
            start.set(2027, Calendar.MARCH, 3 + i, 9, 0);
            Host.event(app, i + 1, start, names[i], Color.BLUE);
        }
        // Showing March 2027 puts all three events on the drawn grid.
        showMonth(2027, Calendar.MARCH);
        ActivityController<TrialWidgetPreferenceActivity> screen = openSettings();
        screen.get().findViewById(R.id.select_calendars_button).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ListView list = dialog.getListView();
        assertEquals(3, list.getCount());
        // The list keeps the order in which the calendars were added, so Office is last.
        assertEquals("Office", list.getItemAtPosition(2).toString());
        shadowOf(list).performItemClick(0);
        shadowOf(list).performItemClick(1);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle();
        screen.get().findViewById(R.id.close_button).performClick();
        Host.idle();
        // The stored selection is compared as an exact string, so any change in how the widget
        // writes the chosen calendars breaks this check.
        assertEquals("1ZZZ\u04012", prefs.getString("selected_cal_ids|" + id, null));
        assertEquals(List.of(true, true, false), marked());

        screen = openSettings();
        screen.get().findViewById(R.id.select_calendars_button).performClick();
        dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // Reopening the dialog shows the choice saved before: the first two calendars checked.
        assertEquals(List.of(true, true, false), checked(dialog));
        // After the neutral button, the reopened dialog shows all three checked.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        Host.idle();
        dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(List.of(true, true, true), checked(dialog));
        // The test expects that leaving this dialog with the negative button still keeps all
        // three, as the widget then marks all three days.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Host.idle();
        screen.get().findViewById(R.id.close_button).performClick();
        Host.idle();
        assertEquals(List.of(true, true, true), marked());
    }

    /** The choices a calendar dialog shows, once its list is laid out. */
    private static List<Boolean> checked(AlertDialog dialog) {
        ListView list = dialog.getListView();
        list.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 400, 600);
        // The three reads assume the dialog lists exactly the three calendars this test added.
        return List.of(list.isItemChecked(0), list.isItemChecked(1), list.isItemChecked(2));
    }

    /** Whether 3, 4 and 5 March 2027 carry an event mark; the glass grid starts on Monday 1 March. */
    private List<Boolean> marked() {
        // Cells count from index 0 for Monday 1 March 2027, since Sunday-first is off by default.
        // Index 2 is 3 March, index 3 is 4 March and index 4 is 5 March.
        List<View> cells = Host.all(Host.view(app, id), R.id.cell_frame);
        return List.of(cells.get(2).findViewById(R.id.event_icon_1).getVisibility() == View.VISIBLE,
                cells.get(3).findViewById(R.id.event_icon_1).getVisibility() == View.VISIBLE,
                cells.get(4).findViewById(R.id.event_icon_1).getVisibility() == View.VISIBLE);
    }

    @Test
    public void selectThemeOpensTheConfigureScreenAndRateOpensTheStoreOrSaysItCannot() {
        Activity screen = openSettings().get();
        screen.findViewById(R.id.select_theme_button).performClick();
        Intent configure = shadowOf(screen).getNextStartedActivity();
        assertEquals(OverrideSettings.SelectWidgetClass.getName(), configure.getComponent().getClassName());
        // The configure screen must be told which widget to edit. A missing extra reads as -1 and
        // fails this check.
        assertEquals(id, configure.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        screen.findViewById(R.id.rate_button).performClick();
        assertEquals("market://details?id=" + BuildConfig.APPLICATION_ID, shadowOf(screen).getNextStartedActivity().getData().toString());
        // With activity checking on, Robolectric's startActivity throws when no activity handles
        // the intent, so the second tap takes the path where no store can open.
        shadowOf(app).checkActivities(true);
        screen.findViewById(R.id.rate_button).performClick();
        assertEquals(app.getString(R.string.couldnt_rate), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void buyButtonOffersDonationsTheUnpaidStoreRecordsNothingAndAReportedPurchaseLiftsIt() {
        TrialWidgetPreferenceActivity screen = openSettings().get();
        View buy = screen.findViewById(R.id.buy_button);
        assertEquals(View.VISIBLE, buy.getVisibility());
        buy.performClick();
        AlertDialog offer = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.donate_desc), shadowOf(offer).getMessage().toString());
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle();
        AlertDialog items = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // Index 4, clicked below, is the fifth and last of the offered items.
        assertEquals(5, items.getListView().getCount());
        shadowOf(items).clickOnItem(4);
        assertEquals(UNPAID, ShadowToast.getTextOfLatestToast());
        // has_app_key has no widget id in its name, so a bought key would hold for every widget.
        assertFalse(prefs.getBoolean("has_app_key", false));

        // The store's reply is fed in directly, under the request code 1001 the screen expects.
        // The buy button is then made INVISIBLE, not GONE, so it keeps its space.
        screen.onActivityResult(1001, Activity.RESULT_OK, purchase("full_key"));
        assertTrue(prefs.getBoolean("has_app_key", false));
        assertEquals(View.INVISIBLE, buy.getVisibility());
    }

    @Test
    public void paidThemesShowABuyButtonAndFallBackToOriginalUnlessBought() {
        ActivityController<TrialSelectWidgetThemeActivity> screen = openConfigure("new_theme");
        // For a paid theme, the first editor in the parameters area is its buy button.
        Button buy = (Button) ((ViewGroup) screen.get().findViewById(R.id.parameters)).getChildAt(0);
        assertEquals(app.getString(R.string.buy_the_theme), buy.getText().toString());
        buy.performClick();
        assertEquals(UNPAID, ShadowToast.getTextOfLatestToast());
        assertFalse(prefs.getBoolean(SelectWidgetThemeActivity.BUY_NEW_THEME, false));
        screen.get().findViewById(R.id.done_button).performClick();
        // Only when the screen is destroyed without a purchase does the theme fall back to
        // original, with the please-buy toast.
        screen.pause().stop().destroy();
        Host.idle();
        assertEquals(app.getString(R.string.please_buy_the_theme), ShadowToast.getTextOfLatestToast());
        assertEquals("original", prefs.getString("current_theme|" + id, null));
        // The widget's text is read before draw, because draw itself stores a theme and redraws;
        // the comparison then proves the fallback looks like original.
        String shown = Host.shown(Host.view(app, id));
        assertEquals(Host.shown(draw("original")), shown);

        screen = openConfigure("new_theme");
        buy = (Button) ((ViewGroup) screen.get().findViewById(R.id.parameters)).getChildAt(0);
        buy.performClick();
        // After this purchase result, the buy button goes GONE and Done keeps new_theme.
        screen.get().onActivityResult(1001, Activity.RESULT_OK, purchase("new_theme"));
        assertTrue(prefs.getBoolean(SelectWidgetThemeActivity.BUY_NEW_THEME, false));
        assertEquals(View.GONE, buy.getVisibility());
        screen.get().findViewById(R.id.done_button).performClick();
        screen.pause().stop().destroy();
        assertEquals("new_theme", prefs.getString("current_theme|" + id, null));
    }

    @Test
    public void aSliderWhoseRangeStartsAboveZeroShowsAndKeepsItsValue() {
        // The test expects progress 15 for value 25 over a range starting at 10, so the bar holds
        // the offset from the range start. Releasing the bar without moving it must give 25 back.
        IntWidgetParam size = (IntWidgetParam) WidgetParam.createInstance("Size", "size", "integer", "progress", "25", "10", "50", 0);
        SeekBar bar = (SeekBar) ((ViewGroup) size.getParamEditor(() -> { }, app)).getChildAt(0);
        assertEquals(15, bar.getProgress());
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        assertEquals(25, size.getIntValue());
    }

    @Test
    public void everyEditorTheConfigureScreenOffersChangesTheWidget() {
        ActivityController<TrialSelectWidgetThemeActivity> screen = openConfigure("clean");
        ViewGroup parameters = screen.get().findViewById(R.id.parameters);
        assertTrue(parameters.getChildCount() > 0);
        // before is read on each pass, so each editor is checked against the state left by the
        // previous one.
        for (int i = 0; i < parameters.getChildCount(); i++) {
            String before = Host.shown(Host.view(app, id));
            // The cast assumes that every child is a colour editor, which holds for this theme
            // only.
            ColorEditorView editor = (ColorEditorView) parameters.getChildAt(i); // clean offers colours only
            SeekBar red = editor.findViewById(R.id.seekBarR);
            // Adding 128 and wrapping at 256 always moves red by half the range. For example, 200
            // becomes 72.
            red.setProgress((red.getProgress() + 128) % 256);
            // setProgress alone does not release the bar, so the release is called by hand to
            // commit the value as a user's touch would.
            shadowOf(red).getOnSeekBarChangeListener().onStopTrackingTouch(red);
            Host.idle();
            assertNotEquals(Integer.toString(i), before, Host.shown(Host.view(app, id)));
        }
        screen.pause().stop().destroy();
    }
}
