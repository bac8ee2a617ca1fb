/*
 * Hands calendar requests from a widget to the system calendar app and tells the widget to refresh
 * once that app returns. onCreate reads the widget id, then either opens an existing event by id
 * ("show_event") or opens a blank new-event screen for a given time span ("new_event"). Both are
 * started for a result. When the result arrives, onActivityResult broadcasts a refresh for the
 * same widget to MonthCalendarWidget and closes this activity. The widget id is kept in a field
 * between those two calls.
 */
package ru.bravovio.digital.monthcalendarwidget;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CalendarContract;

import ru.bravovio.digital.monthcalendarwidget.themes.AgendaCalendarWidget;

public class CallbackActivity extends Activity {
	
	/**
	 * Tags both calendar launches so onActivityResult can tell their result apart from any other.
	 */
	private static final int CALENDAR_REQUEST_CODE = 983215426 ; 
	/**
	 * Set in onCreate and read in onActivityResult, so the refresh goes to the widget that made
	 * the request; getInt yields 0 if the extra is absent.
	 */
	private int _app_widget_id; 
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.transparent);
		// Action and extras must both be present; with any other action nothing is started.
		if (getIntent() != null && getIntent().getAction() != null && getIntent().getExtras() != null) {
			_app_widget_id = getIntent().getExtras().getInt("widget_id");
			if (getIntent().getAction().equals("show_event")) {

				// getLong returns 0 when "event_id" is missing, which still builds a URI ending in
				// /0.
				long eventID = getIntent().getExtras().getLong("event_id");
				Uri uri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, eventID);			
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(uri);
			      
				// Started for a result rather than plainly, so onActivityResult runs when the user
				// leaves the calendar screen.
				startActivityForResult(intent, CALENDAR_REQUEST_CODE);			
			} else if (getIntent().getAction().equals("new_event")) {
				// Begin and end come from the "beginTime" and "endTime" extras in epoch
				// milliseconds; title, description and location start empty.
				Intent intent = new Intent(android.content.Intent.ACTION_INSERT )    
			              .setData(CalendarContract.Events.CONTENT_URI)    
			              .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, getIntent().getExtras().getLong("beginTime"))    
			              .putExtra(CalendarContract.EXTRA_EVENT_END_TIME, getIntent().getExtras().getLong("endTime"))    
			              .putExtra(CalendarContract.Events.TITLE, "")    
			              .putExtra(CalendarContract.Events.DESCRIPTION, "")    
			              .putExtra(CalendarContract.Events.EVENT_LOCATION, "");    
			                        
				startActivityForResult(intent, CALENDAR_REQUEST_CODE);
			}
		}
	}	
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == CALENDAR_REQUEST_CODE) {  
        	// The "widget_id" extra is the key that MonthCalendarWidget.onReceive reads to pick
        	// which widget's theme handles the refresh.
        	sendBroadcast(new Intent(getApplicationContext(), MonthCalendarWidget.class).setAction(AgendaCalendarWidget.ACTION_REFRESH_EVENTS).putExtra("widget_id", _app_widget_id));
        	finish();
        }  
	}	

	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}	
}
