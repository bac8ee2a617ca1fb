/*
 * Gathers build-variant switches for the trial flavour: the trial flag, the layouts, and the
 * preference and theme-selection activity classes that other code reads. Also keeps lazily created
 * analytics trackers, one per TrackerName, used to send screen views and events.
 */
package ru.bravovio.digital.monthcalendarwidget;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

public class OverrideSettings {
	public static boolean IsTrial = true;
	public static Class<?> AdvertisingClass;
	public static int ShortcutLayout = R.layout.shortcut_widget_trial;
	public static int TrialLayout = R.layout.trial_period_end;	
	public static Class<?> PreferenceClass = TrialWidgetPreferenceActivity.class;
	public static Class<?> SelectWidgetClass = TrialSelectWidgetThemeActivity.class;
	
	private static final String PROPERTY_ID = "UA-XXXXXXXX-X";
	public enum TrackerName {
	        APP_TRACKER,
	        GLOBAL_TRACKER,
	        ECOMMERCE_TRACKER,
	    }
	
	/**
	 * Shared cache filled by getTracker; each TrackerName gets at most one tracker for the
	 * process.
	 */
	static HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();
	
	/**
	 * Synchronized so two threads asking for the same missing name do not each build and store a
	 * tracker.
	 */
	static synchronized Tracker getTracker(TrackerName trackerId, Context context) {
		if (!mTrackers.containsKey(trackerId)) {			
			GoogleAnalytics analytics = GoogleAnalytics.getInstance(context);
			Tracker tracker;
				// APP_TRACKER is built from the property id; GLOBAL_TRACKER and ECOMMERCE_TRACKER
				// come from XML tracker configuration resources.
				if (trackerId == TrackerName.APP_TRACKER) {
					tracker = analytics.newTracker(PROPERTY_ID);
				} else if (trackerId == TrackerName.GLOBAL_TRACKER) {
					tracker = analytics.newTracker(R.xml.global_tracker); 
				} else {
					tracker = analytics.newTracker(R.xml.ecommerce_tracker);
				}
			// Advertising-id collection is switched on for each tracker this method creates.
			tracker.enableAdvertisingIdCollection(true);
			mTrackers.put(trackerId, tracker);			
		}
		return mTrackers.get(trackerId);
	}
	
	public static void sendAnalytics(Activity activity)
	{
		// getLocalClassName gives the activity's class name relative to the package, which becomes
		// the reported screen name.
		String screenName = activity.getLocalClassName();
		
		Tracker t = getTracker(TrackerName.GLOBAL_TRACKER, activity.getApplication());
		t.setScreenName(screenName);
		t.send(new HitBuilders.AppViewBuilder().build());		
	}
	
	public static void sendEvent(Context context, String category, String action, String label)
	{
		// Events go to the same GLOBAL_TRACKER that receives the screen views.
		Tracker t = getTracker(TrackerName.GLOBAL_TRACKER, context);
		t.send(new HitBuilders.EventBuilder()
	    	.setCategory(category)
	    	.setAction(action)
	    	.setLabel(label)
	    	.build());
	}
}
