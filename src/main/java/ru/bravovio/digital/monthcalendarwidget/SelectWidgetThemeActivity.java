/*
 * Lets the user preview and pick a theme for one calendar widget, identified by the widget id in
 * the launching intent. onCreate reads that id, loads the widget's current theme through
 * ThemeWidgetManager and prepares an AppWidgetHost. onResume registers a receiver for the "set"
 * and "refresh" broadcasts and then sends "set". The receiver runs showTheme on "set", which
 * writes the theme's settings to preferences, rebuilds the parameter editors and broadcasts
 * "refresh". On "refresh" it runs createWidget, which rebuilds the hosted preview. In trial
 * builds, onPause switches the widget back to "original" when the previewed theme has not been
 * bought.
 */
package ru.bravovio.digital.monthcalendarwidget;

import android.app.Activity;
import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import ru.bravovio.digital.monthcalendarwidget.helpers.ThemeWidgetManager;
import ru.bravovio.digital.monthcalendarwidget.helpers.WidgetParam;
import ru.bravovio.digital.monthcalendarwidget.helpers.WidgetThemeInfo;

public class SelectWidgetThemeActivity extends Activity {

    /**
     * Host id for the AppWidgetHost built in onCreate; both deleteHost calls act on records kept
     * under this id.
     */
    private static final int APPWIDGET_HOST_ID = 204863521;
    /**
     * Preference keys holding a bought flag per paid theme; currentThemeIsNotAvailable reads them
     * and the trial subclass sets them after a purchase.
     */
    public static final String BUY_NEW_THEME = "buy_new_theme";
    public static final String BUY_DARK_THEME = "buy_dark_theme";
    /**
     * Widget being configured; keeps the int default when the intent has no extras, and is
     * INVALID_APPWIDGET_ID when the extra is absent.
     */
    private int _appWidgetId;
    private String[] _payed_themes = new String[] {"new_theme"};
    /**
     * Current preview view: null until the first "refresh", then replaced by createWidget on each
     * later one.
     */
    private AppWidgetHostView _hostView;
    private AppWidgetHost _appWidgetHost;
    private AppWidgetProviderInfo _appWidgetProviderInfo;
    private FrameLayout _appWidgetFrame;
    private LinearLayout _parametersLayout;
    /**
     * Theme being previewed; the next and previous clicks replace it, and its system name drives
     * the purchase checks.
     */
    private WidgetThemeInfo _current_theme;
    private ThemeWidgetManager _theme_manager;
    private ProgressBar _loading_progress;
    /**
     * Built in onCreate, but registered only between onResume and onPause.
     */
    private BroadcastReceiver receiver;

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();

        IntentFilter intentFilter = new IntentFilter();


        intentFilter.addAction(

                "refresh");


        intentFilter.addAction(

                "set");


        // Registration must come before the "set" broadcast below, or that broadcast would reach
        // no receiver and no preview would be drawn.
        registerReceiver(receiver, intentFilter);


        MonthCalendarWidget.setActionsDisabled(true);
        // Starts the draw chain: receiver, then showTheme, then a "refresh" broadcast, then
        // createWidget.
        sendBroadcast(new Intent("set"));

        // Guards against a null theme, since the event label comes from the theme's system name.
        if (_current_theme != null) {
            OverrideSettings.sendEvent(getApplication(), "Select Theme", "Start with theme", _current_theme.get_system_name());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Trial users without an app key who leave while an unbought theme is selected get a
        // toast. The widget's stored theme is then reset to "original" and a redraw is requested.
        // For widget id 17 the key written is "current_theme|17".
        if (OverrideSettings.IsTrial) {
            if(!isHas_app_key() && currentThemeIsNotAvailable()) {
                Toast.makeText(this, getString(R.string.please_buy_the_theme), Toast.LENGTH_LONG).show();
                PreferenceManager.getDefaultSharedPreferences(this).edit().putString("current_theme|" + _appWidgetId, "original").apply();
                MonthCalendarWidget.requestDrawWidget(getApplicationContext(), _appWidgetId);
            }
        }
        // Pairs with the registerReceiver call in onResume; broadcasts sent while paused are no
        // longer received.
        unregisterReceiver(receiver);


        MonthCalendarWidget.setActionsDisabled(false);
    }

    private boolean isHas_app_key() {
        // Reads false when the key has never been written.
        return PreferenceManager.getDefaultSharedPreferences(this).getBoolean("has_app_key", false);
    }

    private boolean currentThemeIsNotAvailable() {
        // True only for "new_theme" without BUY_NEW_THEME set, or "darkimaginarium" without
        // BUY_DARK_THEME set. Any other theme, such as "clean", counts as available.
        return (!PreferenceManager.getDefaultSharedPreferences(this).getBoolean(BUY_NEW_THEME, false) && _current_theme.get_system_name().equals("new_theme"))
                || (!PreferenceManager.getDefaultSharedPreferences(this).getBoolean(BUY_DARK_THEME, false) && _current_theme.get_system_name().equals("darkimaginarium"));
    }

    @Override
    protected void onStop() {
        // Runs on every stop, so the preview and host records are removed whenever the activity
        // leaves the screen.
        clearWidgetData();
        super.onStop();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_select_widget_theme);
        _appWidgetFrame = (FrameLayout) findViewById(R.id.widget_frame);
        _parametersLayout = (LinearLayout) findViewById(R.id.parameters);
        OverrideSettings.sendAnalytics(this);

        Bundle intentExtras = getIntent().getExtras();
        if (intentExtras != null) {
            _appWidgetId = intentExtras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
                    AppWidgetManager.INVALID_APPWIDGET_ID);
        }

        _loading_progress = new ProgressBar(this);
        // 64×64 spinner centred in the frame; showTheme shows it until createWidget replaces it
        // with the new preview.
        _loading_progress.setLayoutParams(new FrameLayout.LayoutParams(64,64,Gravity.CENTER));

        _theme_manager = new ThemeWidgetManager(this);

        // Loads the theme stored for this widget id; every later preview starts from it.
        _current_theme = _theme_manager.getWidgetThemeInfo(_appWidgetId);


        _appWidgetHost = new AppWidgetHost(

                SelectWidgetThemeActivity.this, APPWIDGET_HOST_ID);
        // Deleting right after construction clears any records left under the same host id by an
        // earlier run.
        _appWidgetHost.deleteHost();
        AppWidgetManager appWidgetManager =

                AppWidgetManager.getInstance(SelectWidgetThemeActivity.this);
        // Provider info is null when no AppWidgetManager is available. createWidget passes it on
        // unchanged.
        _appWidgetProviderInfo = (appWidgetManager != null) ? appWidgetManager.getAppWidgetInfo(_appWidgetId) : null;

        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Intents without an action are ignored. Only the two actions registered in
                // onResume are dispatched.
                if (intent == null || intent.getAction() == null)
                    return;

                if (intent.getAction().equals("refresh")) {
                    createWidget();
                } else if (intent.getAction().equals("set")) {
                    showTheme();
                }
            }
        };
    }


    public void createWidget() {
        // Tears down any earlier preview before building a new one, so only one host view ever
        // sits in the frame.
        if (_hostView != null) {
            _appWidgetFrame.removeAllViews();
            _hostView.removeAllViews();
            _hostView.destroyDrawingCache();
            _hostView = null;
        }

        // Builds a live view of the real widget id inside this activity, so the preview shows what
        // the widget itself draws with the current settings.
        _hostView = _appWidgetHost.createView(this, _appWidgetId, _appWidgetProviderInfo);
        _hostView.setAppWidget(_appWidgetId, _appWidgetProviderInfo);

        // The preview widget must not react to touches
        _hostView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });


        // Also removes the loading spinner that showTheme placed in the frame.
        _appWidgetFrame.removeAllViews();
        _appWidgetFrame.addView(_hostView);
    }

    private void doFinish()
    {
        // Removes the preview and host records before the result is returned.
        clearWidgetData();


        // Make sure we pass back the original appWidgetId

        Intent resultValue = new Intent();

        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
                _appWidgetId);

        // RESULT_OK, together with the widget id extra, tells the launcher that configuration
        // finished.
        setResult(RESULT_OK, resultValue);

        // Uses _current_theme without a null check, unlike onResume.
        OverrideSettings.sendEvent(getApplication(), "Select Theme", "Finish with theme", _current_theme.get_system_name());
        OverrideSettings.sendAnalytics(this);

        finish();
    }

    private void clearWidgetData() {
        // Runs from both onStop and doFinish, so it can run twice when the activity finishes.
        _appWidgetFrame.removeView(_hostView);
        if (_hostView != null) _hostView.removeAllViews();
        _appWidgetHost.deleteHost();
    }

    /**
     * Takes a View so it can serve as a click handler; it finishes with whichever theme is shown.
     */
    public void closeActivity(View v) {
        doFinish();
    }

    private void showTheme() {
        // Writes the settings first so the preview rebuilt on the coming "refresh" draws the newly
        // chosen theme.
        _current_theme.applyToWidget(_appWidgetId, PreferenceManager.getDefaultSharedPreferences(getApplicationContext()));
        TextView themeName = (TextView) findViewById(R.id.textView);
        themeName.setText(_current_theme.get_name());
        // Updates the old host view, if one exists, before it is swapped out.
        sendRefreshToWidget();
        // Shows the spinner in place of the preview until the "refresh" broadcast reaches
        // createWidget.
        _appWidgetFrame.removeAllViews();
        _appWidgetFrame.addView(_loading_progress);
        generateParameters();
        sendBroadcast(new Intent("refresh"));
    }

    private void sendRefreshToWidget() {
        // Sends an empty options bundle to the host view; before the first preview exists it does
        // nothing.
        if(_hostView != null) {
            Bundle updateOptions = new Bundle();
            _hostView.updateAppWidgetOptions(updateOptions);
        }
    }

    private void generateParameters() {
        _parametersLayout.removeAllViews();
        // Uses the same condition as onPause, so the buy button appears exactly when leaving would
        // reset the theme.
        if (OverrideSettings.IsTrial) {
            if (!isHas_app_key() && currentThemeIsNotAvailable()) {
                Button buy_button = new Button(this);
                buy_button.setGravity(Gravity.CENTER);
                buy_button.setText(getString(R.string.buy_the_theme));
                buy_button.setBackgroundResource(R.drawable.p_button);
                buy_button.setTextColor(Color.WHITE);
                buy_button.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.money_box, 0);
                buy_button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // "darkimaginarium" buys SKU "dark_theme"; any other unbought theme, which
                        // can only be "new_theme", buys SKU "new_theme".
                        if (_current_theme.get_system_name().equals("darkimaginarium"))
                            buy_theme("dark_theme", v);
                        else
                            buy_theme("new_theme", v);

                    }

                });
                buy_button.setPadding(10, 10, 10, 10);
                _parametersLayout.addView(buy_button);
            }
        }


        // Copies the theme's parameters into a list so they can be sorted without touching the
        // theme's own map.
        List<WidgetParam> _params = new ArrayList<>();
        _params.addAll(_current_theme.getParams().values());

        Collections.sort(_params, new Comparator<WidgetParam>() {
            @Override
            public int compare(WidgetParam lhs, WidgetParam rhs) {
                // Ascending by order index: indexes 2 and 5 give -3, so index 2 is shown first.
                return lhs.getOrderIndex() - rhs.getOrderIndex();
            }
        });

        for (WidgetParam p : _params) {
            // Each editor calls this Runnable after a change. It re-applies the whole theme to
            // preferences and triggers a new preview through "refresh".
            View param_view = p.getParamEditor(new Runnable() {
                @Override
                public void run() {
                    _current_theme.applyToWidget(_appWidgetId, PreferenceManager.getDefaultSharedPreferences(SelectWidgetThemeActivity.this));
                    sendRefreshToWidget();
                    sendBroadcast(new Intent("refresh"));
                }
            }, this);
            // A parameter whose editor is null gets no row in the panel.
            if (param_view != null) {
                param_view.setPadding(10, 10, 10, 10);
                _parametersLayout.addView(param_view);
            }
        }

    }

    public void next_theme_click(View v) {
        // Replaces the theme through the manager and redraws everything through showTheme.
        _current_theme = _theme_manager.getNextOrFirstTheme(_current_theme);
        showTheme();
    }

    public void prev_theme_click(View v) {
        _current_theme = _theme_manager.getPrevOrFirstTheme(_current_theme);
        showTheme();
    }

    public void widgetClick(View v) {
        Toast.makeText(this, "Nice!", Toast.LENGTH_SHORT).show();
    }

    /**
     * Does nothing in this class; TrialSelectWidgetThemeActivity overrides it to start a purchase.
     */
    protected void buy_theme(String sku_key, View v) {

    }
}
