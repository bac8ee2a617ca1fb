/*
 * Provides a single-day home-screen widget showing today's month abbreviation, day number and
 * weekday, with the day number in red when the calendar service flags the day. A tap sends a
 * broadcast back to this provider; onReceive opens the system calendar at the current moment and
 * then redraws every instance. onUpdate loads the service before drawing each given id. Each
 * redraw builds a fresh RemoteViews, so no view state carries over between updates.
 */
package ru.bravovio.digital.monthcalendarwidget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.util.TypedValue;
import android.widget.RemoteViews;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import ru.bravovio.digital.monthcalendarwidget.helpers.CalendarService;
import ru.bravovio.digital.monthcalendarwidget.helpers.GoogleCalendarService;

public class MonthCalendarSingleWidget extends AppWidgetProvider {
	
	protected final CalendarService _calendar_service = new GoogleCalendarService();
	/**
	 * drawWidget appends "|<widget id>" to this value. Intents that differ only in extras count as
	 * the same PendingIntent, so the distinct action per widget keeps each one's PendingIntent
	 * separate.
	 */
	private static final String ACTION_OPEN_APP = "ru.bravovio.digital.monthcalendarsinglewidget.action.ACTION_OPEN_APP";	
	
	@Override
	public void onReceive(Context context, Intent intent) {
		super.onReceive(context, intent);		
		
		String sAction = intent.getAction();
		// the action carries "|<widget id>"; strip it only when the id part is a valid number
		try {
			// Trace: "…ACTION_OPEN_APP|17" splits into two parts, "17" parses, and the action
			// becomes the bare constant. A null action gives an empty array, and an action without
			// "|" gives one part. Either way the index throws, the exception is swallowed, and
			// sAction is left as it was.
			String[] arr_action = sAction != null ? sAction.split("\\|") : new String[] {};
			Integer.parseInt(arr_action[1]);
			sAction = arr_action[0];
		} catch (Exception ex)
		{
			
		}
		
		if (ACTION_OPEN_APP.equals(sAction)) {
			try {			
        		long startMillis = new Date().getTime();
        		// Builds the calendar provider URI with "time" and the current epoch milliseconds
        		// appended, the form a calendar view intent uses to open at that moment.
        		Uri.Builder builder = CalendarContract.CONTENT_URI.buildUpon();
        		builder.appendPath("time");
        		ContentUris.appendId(builder, startMillis);

        		Intent showCalendar = (new Intent(Intent.ACTION_VIEW).setData(builder.build()));
        		// Required because the activity is started from a receiver context, not from an
        		// activity.
        		showCalendar.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        		context.startActivity(showCalendar);

        	} catch ( Exception ex)
        	{
        		// Any failure, for instance no app handling the URI, only shows a toast; the
        		// redraw below still runs.
        		Toast.makeText(context, context.getString(R.string.launch_calendar_error_message), Toast.LENGTH_LONG).show();
        	}
			// Redraws every instance so the shown date catches up with the moment of the tap; the
			// day colour needs the holiday table, which a fresh instance has not loaded.
			_calendar_service.load(context);
			redrawWidgets(context);
		}
	}
	
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		super.onUpdate(context, appWidgetManager, appWidgetIds);
		// Loaded before drawing because drawWidget asks the service whether the day is a holiday.
		_calendar_service.load(context);
    	for (int id : appWidgetIds) {
    	      drawWidget(context, id);
    	}
	}
	
	private void redrawWidgets(Context context) {
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);    	
    	// Asks the manager for every id bound to this provider class, so all placed copies are
    	// redrawn, not only the tapped one.
    	for (int id : appWidgetManager.getAppWidgetIds(new ComponentName(context, MonthCalendarSingleWidget.class))) {
    		drawWidget(context, id);
    	}
	}
	
	@Override
	public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
		super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
		drawWidget(context, appWidgetId);
	}
	
	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		super.onDeleted(context, appWidgetIds);
	}
	
	@Override
	public void onEnabled(Context context) {
		super.onEnabled(context);
	}
	
	@Override
	public void onDisabled(Context context) {
		super.onDisabled(context);
	}
	
	private void drawWidget(Context context, int widgetId) {
		
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		Calendar calendar = Calendar.getInstance();
		Date current = calendar.getTime();
		
		RemoteViews views = new RemoteViews(context.getPackageName(), OverrideSettings.ShortcutLayout);
		
		// "LLL" is the stand-alone month abbreviation in the default locale.
		String month_label = (new SimpleDateFormat("LLL")).format(current);
		views.setTextViewText(R.id.month_label, month_label);
		views.setTextViewText(R.id.day_label, (new SimpleDateFormat("dd")).format(current));
		views.setTextViewText(R.id.w_text, (new SimpleDateFormat("E")).format(current));
		// A four-character label such as "Sep." gets 8sp; a three-character one such as "Sep" gets
		// 12sp.
		views.setTextViewTextSize(R.id.month_label, TypedValue.COMPLEX_UNIT_SP, month_label.length() > 3 ? 8 : 12);
		views.setInt(R.id.day_label, "setTextColor", _calendar_service.isHolyDay(calendar, true) ? Color.rgb(200, 10, 20) : Color.rgb(0, 0, 0) );
		
		// открываем календарь
		Intent intent_open_app = new Intent(context, MonthCalendarSingleWidget.class).setAction(ACTION_OPEN_APP + "|" + widgetId); 		
		// Request code 0 is shared by every widget. Only the per-widget action keeps
		// FLAG_UPDATE_CURRENT from rewriting another widget's tap intent.
		views.setOnClickPendingIntent(R.id.widget_layout, PendingIntent.getBroadcast(context, 0, intent_open_app,
                PendingIntent.FLAG_UPDATE_CURRENT));  	
    	
    	appWidgetManager.updateAppWidget(widgetId, views);
	}
}
