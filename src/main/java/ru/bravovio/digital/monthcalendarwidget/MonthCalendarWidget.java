/*
 * Runs the themed month-calendar widget by handing drawing and user actions to ThemeLayouts, keyed
 * by a theme name stored per widget in the default shared preferences. Broadcasts carrying a
 * "widget_id" extra go to the theme's action method, and a result above 1 triggers a service
 * reload and a redraw. A static flag can switch off all of this handling. In trial builds the
 * first handled broadcast also records an install timestamp. Deleting widgets removes their stored
 * settings.
 */
package ru.bravovio.digital.monthcalendarwidget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import java.util.Date;

import ru.bravovio.digital.monthcalendarwidget.helpers.CalendarService;
import ru.bravovio.digital.monthcalendarwidget.helpers.GoogleCalendarService;
import ru.bravovio.digital.monthcalendarwidget.helpers.ThemeWidgetManager;

public class MonthCalendarWidget extends AppWidgetProvider {
	
        
    public static final String PREF_YEAR = "year";
    public static final String PREF_MONTH = "month";
    public static final String PREF_DAY = "day";
    /**
     * Every action constant below begins with this prefix.
     */
    public static final String ACTION_PREFIX = "ru.bravovio.digital.monthcalendarwidget.action";
    public static final String ACTION_RESET_MONTH = "ru.bravovio.digital.monthcalendarwidget.action.RESET_MONTH";
    public static final String ACTION_PREVIOUS_MONTH = "ru.bravovio.digital.monthcalendarwidget.action.PREVIOUS_MONTH";
    public static final String ACTION_NEXT_MONTH = "ru.bravovio.digital.monthcalendarwidget.action.NEXT_MONTH";
    public static final String ACTION_PREVIOUS_YEAR = "ru.bravovio.digital.monthcalendarwidget.action.PREVIOUS_YEAR";
    public static final String ACTION_NEXT_YEAR = "ru.bravovio.digital.monthcalendarwidget.action.NEXT_YEAR";
    public static final String ACTION_REFRESH = "ru.bravovio.digital.monthcalendarwidget.action.ACTION_REFRESH";
    public static final String ACTION_SHOW_DAY = "ru.bravovio.digital.monthcalendarwidget.action.SHOW_DAY";
    /**
     * Its value ends in "SHOW_DAX", so it is a separate action from ACTION_SHOW_DAY.
     */
    public static final String ACTION_SHOW_DAY_X = "ru.bravovio.digital.monthcalendarwidget.action.SHOW_DAX";
    public static final String ACTION_OPEN_PREFERENCE = "ru.bravovio.digital.monthcalendarwidget.action.ACTION_OPEN_PREFERENCE";
    /**
     * Theme used when no theme is stored for a widget.
     */
    public static final String DefaultTheme = "original";
        
    protected final CalendarService _calendar_service = new GoogleCalendarService();
    /**
     * Static because the system may create a new provider instance for each broadcast. The flag
     * lasts for the process, not for one instance, and while true onReceive does nothing beyond
     * the base class.
     */
    private static boolean actionsDisabled = false;
    
    public MonthCalendarWidget() {
    
    }
    
    public static void setActionsDisabled(boolean bNewOption)
    {
    	actionsDisabled = bNewOption;
    }
    
    public static boolean isActionsDisabled()
    {
    	return actionsDisabled;
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        // Loaded before drawing so themes can consult the service's data.
        _calendar_service.load(context);
    	for (int id : appWidgetIds) {
    	      drawWidget(context, id);
    	}
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        String action = intent.getAction();
         // The base class already routes the standard update action to onUpdate; returning here
         // stops it being handled a second time as a theme action.
         if (isActionsDisabled() || AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(action)) { return; }
        
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // A missing extra or missing key yields -1, and such broadcasts are dropped.
        int widget_id = intent.getExtras() != null ? intent.getExtras().getInt("widget_id", -1) : -1;
        if (widget_id == -1) { return; }
        // Written only once, while the key still holds its -1 default, as the current epoch
        // milliseconds.
        if (OverrideSettings.IsTrial && preferences.getLong("install_date", -1) == -1) {
        	preferences.edit().putLong("install_date", (new Date()).getTime()).apply();
        }
        
        // For widget 42 the key is "current_theme|42"; a stored value starting with "tp_"
        // redirects to "current_theme_name|42" for the real name. drawWidget repeats this lookup,
        // and the two must stay in step.
        String theme = preferences.getString("current_theme|" + widget_id, DefaultTheme);
        if (theme.startsWith("tp_"))
        	theme = preferences.getString("current_theme_name|" + widget_id, DefaultTheme);
        
        // the theme reports whether the widget has to be redrawn
        if (ThemeLayouts.getInstance().actionThemeMethod(theme, context, widget_id, _calendar_service, action, intent) > 1)
        {
        		// as in onUpdate: a fresh instance has not loaded the holiday table yet
        		_calendar_service.load(context);
        		// Reached only for a theme result of 2 or more; 0 or 1 leaves the widget as it
        		// was.
        		drawWidget(context, widget_id);
        }
                
    }
    
    /**
     * Sends the standard update broadcast to this provider with a one-element id array. The base
     * class then calls onUpdate, which loads the service and redraws just that widget.
     */
    public static void requestDrawWidget(Context context, int widget_id)
    {
    	int[] current_id = new int [] { widget_id };
    	context.sendBroadcast(new Intent(context, MonthCalendarWidget.class).setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, current_id));
    }
    
    @Override
     public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        drawWidget(context, appWidgetId);
    }
    
    /**
     * Resolves the theme the same way as onReceive, then lets that theme render the widget with
     * this instance's service.
     */
    protected void drawWidget(Context context, int widget_id) {
    		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
	        String theme = preferences.getString("current_theme|" + widget_id, DefaultTheme);
	        if (theme.startsWith("tp_"))
	        	theme = preferences.getString("current_theme_name|" + widget_id, DefaultTheme);
	        
	        ThemeLayouts.getInstance().drawThemeMethod(theme, context, widget_id, _calendar_service);
    }
    
 
    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        for (int appWidgetId : appWidgetIds) {
        	// Clears each deleted widget's stored per-widget settings.
        	ThemeWidgetManager.removeWidgetSettings(context, appWidgetId);
        }
    }

}
