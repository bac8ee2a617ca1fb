/*
 * Settings screen for one calendar widget, whose id arrives in the launching intent. A
 * ThemeWidgetManager supplies the widget's theme info. Its parameter set backs five checkboxes and
 * the list of chosen Google calendars. Checkbox handlers and the calendar dialog only change that
 * in-memory parameter set; onPause and finish write it to default shared preferences and ask
 * MonthCalendarWidget to redraw the widget. onResume must run before a pause or finish, since it
 * is what loads the theme info.
 */
package ru.bravovio.digital.monthcalendarwidget;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.Toast;

import ru.bravovio.digital.monthcalendarwidget.helpers.BoolWidgetParam;
import ru.bravovio.digital.monthcalendarwidget.helpers.CalendarInfo;
import ru.bravovio.digital.monthcalendarwidget.helpers.GoogleCalendarService;
import ru.bravovio.digital.monthcalendarwidget.helpers.ListWidgetParam;
import ru.bravovio.digital.monthcalendarwidget.helpers.ThemeWidgetManager;
import ru.bravovio.digital.monthcalendarwidget.helpers.WidgetParam;
import ru.bravovio.digital.monthcalendarwidget.helpers.WidgetThemeInfo;
import ru.bravovio.digital.monthcalendarwidget.helpers.WidgetThemeParams;

public class WidgetPreferenceActivity extends Activity {
    public static final String A_DELIMITER = "ZZZ\u0401";// separator between selected calendar ids
    /**
     * Stays -1 when the intent carries no extras.
     */
    private int _app_widget_id = -1;
    private ThemeWidgetManager _theme_manager;
    /**
     * Reloaded by fillSettings on every resume, then edited in place by the handlers and the
     * dialog until it is saved.
     */
    private WidgetThemeInfo _wti;

    @Override
    protected void onResume() {
        super.onResume();
        fillSettings();
    }

    private void fillSettings() {
        _wti = _theme_manager.getWidgetThemeInfo(_app_widget_id);
        WidgetThemeParams params = _wti.getParams();
        // Parallel arrays: each checkbox id pairs with the param name at the same index. A theme
        // lacking a param leaves that checkbox disabled with its state untouched; present params
        // are read as BoolWidgetParam.
        int[] ids = new int[]{R.id.show_week_num_checkbox, R.id.sunday_is_first_checkbox, R.id.use_official_days_checkbox, R.id.show_holy_days_checkbox, R.id.google_calendars_checkbox};
        String[] names = new String[]{"show_week_num", "sunday_is_first", "use_official_days", "show_holy_days", "google_calendars"};
        for (int n = 0; n < ids.length; n++) {
            if (params.hasParams(names[n])) {
                ((CheckBox) findViewById(ids[n])).setChecked(((BoolWidgetParam) params.get(names[n])).getBoolValue());
                findViewById(ids[n]).setEnabled(true);
            } else {
                findViewById(ids[n]).setEnabled(false);
            }
        }
    }

    @Override
    protected void onPause() {
        // Starting the theme chooser also pauses this screen, so pending changes are saved and
        // drawn before it opens.
        _wti.applyToWidget(_app_widget_id, PreferenceManager.getDefaultSharedPreferences(this));
        MonthCalendarWidget.requestDrawWidget(getApplicationContext(), _app_widget_id);
        super.onPause();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_widget_preference);
        OverrideSettings.sendAnalytics(this);

        // Find the widget id from the intent.
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            // Read under the key AppWidgetId; the default of -1 covers a bundle without that key.
            _app_widget_id = extras.getInt(
                    "AppWidgetId",
                    -1);
        }

        // Only the manager is created here; the theme info itself is loaded in onResume.
        _theme_manager = new ThemeWidgetManager(this);
    }

    public void finish() {
        OverrideSettings.sendAnalytics(this);
        // Saves and redraws the same way as onPause, so closing the screen writes the settings
        // before the pause as well.
        _wti.applyToWidget(_app_widget_id, PreferenceManager.getDefaultSharedPreferences(this));
        MonthCalendarWidget.requestDrawWidget(getApplicationContext(), _app_widget_id);
        super.finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.widget_preference, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        if (item.getItemId() == android.R.id.home)
            finish();
        return super.onOptionsItemSelected(item);
    }

    public void doClose(View view) {
        finish();
    }

    public void doRate(View view) {
        OverrideSettings.sendEvent(getApplication(), "Open Dialog", "rate app", "Pending");
        final String appPackageName = getPackageName(); // getPackageName() from Context or Activity object
        // The market URI is handled by the Play Store app; with no handler installed,
        // startActivity throws ActivityNotFoundException, which is caught below.
        Uri uri = Uri.parse("market://details?id=" + appPackageName);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(intent);
            OverrideSettings.sendEvent(getApplication(), "Open Dialog", "rate app", "Opened");
        } catch (ActivityNotFoundException anfe) {
            OverrideSettings.sendEvent(getApplication(), "Open Dialog", "rate app", "Fail");
            // Market not found
            Toast.makeText(this, R.string.couldnt_rate, Toast.LENGTH_LONG).show();
        }
    }

    public void doSelectTheme(View view) {
        OverrideSettings.sendEvent(this, "Preference", "doSelectTheme", "Open dialog");
        // The chooser class comes from OverrideSettings and receives this widget's id under the
        // key appWidgetId.
        Intent inSelectWidget = new Intent(this, OverrideSettings.SelectWidgetClass);
        inSelectWidget.putExtra("appWidgetId", _app_widget_id);
        startActivity(inSelectWidget);
    }

    public void doSelectCalendars(View view) {
        // Only id 0 builds a dialog; any other id returns null.
        showMyDialog(0).show();
        OverrideSettings.sendEvent(this, "Preference", "doSelectCalendars", "Open dialog");
    }

    protected Dialog showMyDialog(int id) {
        GoogleCalendarService cs = new GoogleCalendarService();
        // The arrays are indexed in parallel: items[i] and itemsChecked[i] belong to cals[i], and
        // the listeners below capture these same arrays.
        final CalendarInfo[] cals = cs.getAvailableCalendars(this);
        final CharSequence[] items = new CharSequence[cals.length];
        final boolean[] itemsChecked = new boolean[items.length];

        String alreadySelected = ((ListWidgetParam) _wti.getParams().get("selected_cal_ids")).getListValue();

        for (int i = 0; i < cals.length; i++) {
            CalendarInfo tci = cals[i];
            items[i] = tci.get_calName();
            // Both sides are wrapped in the delimiter D, so only whole ids match: stored 3D12
            // becomes D3D12D, which contains D12D and D3D but not D1D, so calendar 1 stays
            // unchecked although 12 contains the digit 1.
            itemsChecked[i] = (A_DELIMITER + alreadySelected + A_DELIMITER)
                    .contains(A_DELIMITER + tci.get_calId() + A_DELIMITER);
        }

        switch (id) {
            case 0:
                return new AlertDialog.Builder(this)
                        .setIcon(R.drawable.icon_calendar)
                        .setTitle(getResources().getString(R.string.google_calendars))
                        .setPositiveButton(getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // Joins the checked ids, adding a delimiter after each one except
                                // the last calendar in the list; with three calendars and only the
                                // first two checked, the result is id0 D id1 D, and the membership
                                // test above still handles that trailing delimiter.
                                String result = "";
                                for (int i = 0; i < items.length; i++) {
                                    if (itemsChecked[i]) {
                                        result += cals[i].get_calId() + (i + 1 < items.length ? A_DELIMITER : "");
                                    }
                                }
                                ((ListWidgetParam) _wti.getParams().get("selected_cal_ids")).setListValue(result);
                            }
                        })
                        .setNeutralButton(getResources().getString(android.R.string.selectAll), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                OverrideSettings.sendEvent(WidgetPreferenceActivity.this, "Preference", "doSelectCalendars", "Select All Click");
                                // When the feature is reported unavailable, the dialog is reopened
                                // unchanged, because pressing a button has already dismissed it.
                                if (featuresNotAvailable("Try to select all")) {
                                    showMyDialog(0).show();
                                    return;
                                }
                                // Marks every calendar and saves the full list, then reopens a
                                // dialog rebuilt from the saved value, so all rows show as
                                // checked.
                                for (int i = 0; i < items.length; i++) {
                                    itemsChecked[i] = true;
                                }
                                String result = "";
                                for (int i = 0; i < items.length; i++) {
                                    if (itemsChecked[i]) {
                                        result += cals[i].get_calId() + (i + 1 < items.length ? A_DELIMITER : "");
                                    }
                                }
                                ((ListWidgetParam) _wti.getParams().get("selected_cal_ids")).setListValue(result);
                                showMyDialog(0).show();

                            }
                        })
                        .setNegativeButton(getResources().getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                OverrideSettings.sendEvent(WidgetPreferenceActivity.this, "Preference", "doSelectCalendars", "Cancel Dialog");
                            }
                        })
                        .setMultiChoiceItems(items, itemsChecked,
                                new DialogInterface.OnMultiChoiceClickListener() {
                                    public void onClick(DialogInterface dialog, int which,
                                                        boolean isChecked) {
                                        // Under the restriction, all choices are cleared before
                                        // the clicked one is set, so itemsChecked holds at most
                                        // that one item.
                                        if (featuresNotAvailable("Try to select more than one")) {
                                            for (int i = 0; i < items.length; i++) {
                                                itemsChecked[i] = false;
                                            }
                                        }
                                        itemsChecked[which] = isChecked;
                                    }
                                }
                        )

                                // Create the alert dialog
                        .create();

        }
        // Reached for any id other than 0.
        return null;
    }

    /**
     * Always false in this class, so the restriction branches in the calendar dialog never run;
     * the string names the attempted action.
     */
    protected boolean featuresNotAvailable(String s) {
        return false;
    }

    /**
     * Each checkbox handler copies the checkbox state into the matching theme param; nothing is
     * stored until onPause or finish.
     */
    public void doUseGoogleCalendar(View view) {
        // fillSettings disables the checkbox when the theme lacks this param, so a click only
        // arrives when the param exists.
        WidgetParam param = _wti.getParams().get("google_calendars");
        CheckBox checkBox = (CheckBox) view;
        param.setValue(checkBox.isChecked());
        OverrideSettings.sendEvent(this, "Preference", "doUseGoogleCalendar", "set value " + checkBox.isChecked());
    }

    public void doShowHolidayColors(View view) {
        WidgetParam param = _wti.getParams().get("show_holy_days");
        CheckBox checkBox = (CheckBox) view;
        param.setValue(checkBox.isChecked());
        OverrideSettings.sendEvent(this, "Preference", "doShowHolidayColors", "set value " + checkBox.isChecked());
    }

    public void doUseHoliday(View view) {
        WidgetParam param = _wti.getParams().get("use_official_days");
        CheckBox checkBox = (CheckBox) view;
        param.setValue(checkBox.isChecked());
        OverrideSettings.sendEvent(this, "Preference", "doUseHoliday", "set value " + checkBox.isChecked());
    }

    public void doSundayIsFirst(View view) {
        WidgetParam param = _wti.getParams().get("sunday_is_first");
        CheckBox checkBox = (CheckBox) view;
        param.setValue(checkBox.isChecked());
        OverrideSettings.sendEvent(this, "Preference", "doSundayIsFirst", "set value " + checkBox.isChecked());
    }

    /**
     * Same pattern for the week-number param, which backs the first checkbox in fillSettings.
     */
    public void doShowWeekNum(View view) {
        WidgetParam param = _wti.getParams().get("show_week_num");
        CheckBox checkBox = (CheckBox) view;
        param.setValue(checkBox.isChecked());
        OverrideSettings.sendEvent(this, "Preference", "doShowWeekNum", "set value " + checkBox.isChecked());
    }

    /**
     * Empty here; TrialWidgetPreferenceActivity overrides it and calls this first.
     */
    public void doBuy(View view) {
    }
}
