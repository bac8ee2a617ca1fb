/*
 * Holds the shared state and behaviour of a month calendar widget theme. The constructor reads
 * this widget's settings from the default shared preferences, whose keys end in "|" plus the
 * widget id, and then registers tap handlers by name in _actions. receiveAction looks an action up
 * and runs it; the navigation handlers only rewrite the stored month, year and day and leave this
 * instance's fields as they were. getActionBroadcast builds the broadcasts that widget buttons
 * send back to MonthCalendarWidget, and getStartedCalendar gives the first date of the month grid.
 * drawWidget returns false once it has replaced the widget with the trial layout, and subclasses
 * draw only when it returns true.
 */
package ru.bravovio.digital.monthcalendarwidget.themes;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.CalendarContract;
import android.widget.RemoteViews;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;

import ru.bravovio.digital.monthcalendarwidget.MonthCalendarWidget;
import ru.bravovio.digital.monthcalendarwidget.OverrideSettings;
import ru.bravovio.digital.monthcalendarwidget.R;
import ru.bravovio.digital.monthcalendarwidget.WidgetPreferenceActivity;
import ru.bravovio.digital.monthcalendarwidget.helpers.CalendarService;
import ru.bravovio.digital.monthcalendarwidget.helpers.RunnableWithParams;
import ru.bravovio.digital.monthcalendarwidget.helpers.WidgetThemeParams;

public abstract class BaseCalendarTheme
{
	/**
	 * Thirty days in milliseconds, 2,592,000,000, is larger than Integer.MAX_VALUE, so the first
	 * factor is a long to keep the product from overflowing int.
	 */
	private final static long TRIAL_PERIOD_MILLISECONDS=1000L * 60 * 60 * 24 * 30;
	protected boolean _is_override;
	protected boolean _is_first_sunday;
	protected boolean _show_week_num;
	protected int _thisDay;
	protected int _thisMonth;
	protected int _thisYear;
	protected boolean _show_holidays;
	protected boolean _show_off;

	public boolean _use_google;
	protected String[] _used_cals_array;
	protected final HashMap<String, RunnableWithParams> _actions = new HashMap<>();
	protected final CalendarService _cs;
	/**
	 * Column order of weekdays: Monday first, unless getStartedCalendar switches it to Sunday
	 * first.
	 */
	protected int[] _week_days_order = new int[]{Calendar.MONDAY, Calendar.TUESDAY, Calendar.WEDNESDAY, Calendar.THURSDAY, Calendar.FRIDAY, Calendar.SATURDAY, Calendar.SUNDAY};
	protected final Context _context;
	protected final int _appWidgetId;
	protected final SharedPreferences _sp;
	/**
	 * Indexed by Calendar.DAY_OF_WEEK (Sunday 1 to Saturday 7), this gives the day's 1-based place
	 * in a Monday-first week: Sunday maps to 7 and Monday to 1. Index 0 only pads the array.
	 */
	protected int[] _week_days_minus = {0, 7, 1, 2, 3, 4, 5, 6};

	protected PendingIntent getActionBroadcast(String action, long[] longs)
	{
		Intent intent = new Intent(_context, MonthCalendarWidget.class)
				.setAction(action)
				.putExtra("widget_id", _appWidgetId)
				.putExtra("params", longs);
		// Intents that differ only in extras count as the same PendingIntent, so the data URI
		// folds in the action, the widget id and Arrays.hashCode(longs), which is 0 for null, to
		// keep each button's broadcast apart. FLAG_UPDATE_CURRENT then replaces the extras of a
		// matching one, and params with equal hashes share one PendingIntent.
		intent.setData(Uri.parse("data://" + action + "/" + _appWidgetId + "/" + Arrays.hashCode(longs)));
		return PendingIntent.getBroadcast(_context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

	}


	/**
	 * Starts from the 1st of the stored month and year, keeping the current time of day, and moves
	 * back to the start of that week. When Sunday-first is set, it also switches both weekday
	 * arrays.
	 */
	protected Calendar getStartedCalendar()
	{
		Calendar c = Calendar.getInstance();
		c.set(Calendar.YEAR, _thisYear);
		c.set(Calendar.DAY_OF_MONTH, 1);
		c.set(Calendar.MONTH, _thisMonth);

		if (_is_first_sunday)
		{
			_week_days_order = new int[]{Calendar.SUNDAY, Calendar.MONDAY, Calendar.TUESDAY, Calendar.WEDNESDAY, Calendar.THURSDAY, Calendar.FRIDAY, Calendar.SATURDAY};
			_week_days_minus = new int[]{Calendar.SUNDAY, Calendar.MONDAY, Calendar.TUESDAY, Calendar.WEDNESDAY, Calendar.THURSDAY, Calendar.FRIDAY, Calendar.SATURDAY, 0};
		}

		// Monday-first example: a 1st on Wednesday gives dow 4, and _week_days_minus[4] is 3, so
		// the add moves 1 - 3 = -2 days to Monday; a 1st on Sunday (dow 1, value 7) moves back 6
		// days. Sunday-first uses dow itself: Wednesday moves back 3 days and Sunday stays.
		int dow = c.get(Calendar.DAY_OF_WEEK);

		// move back to the first day of the week that contains the 1st of the month
		c.add(Calendar.DAY_OF_MONTH, 1 - (_is_first_sunday ? dow : _week_days_minus[dow]));
		return c;
	}


	/**
	 * Subclasses override this and call super first. Because it runs from the constructor, an
	 * override runs before the subclass's own field initializers and constructor body. A missing
	 * month, year or day defaults to today, and the month is 0-based as in Calendar.MONTH.
	 */
	protected void loadParams()
	{
		final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(_context);
		final Calendar c = Calendar.getInstance();

		_show_off = sp.getBoolean("use_official_days|" + _appWidgetId, true);
		_show_holidays = sp.getBoolean("show_holy_days|" + _appWidgetId, true);
		_show_week_num = sp.getBoolean("show_week_num|" + _appWidgetId, true);
		_thisMonth = sp.getInt("month|" + _appWidgetId, c.get(Calendar.MONTH));
		_thisYear = sp.getInt("year|" + _appWidgetId, c.get(Calendar.YEAR));
		_thisDay = sp.getInt("day|" + _appWidgetId, c.get(Calendar.DAY_OF_MONTH));
		_is_first_sunday = sp.getBoolean("sunday_is_first|" + _appWidgetId, false);
		_is_override = false;

		ArrayList<String> used_list = new ArrayList<>();
		_use_google = sp.getBoolean("google_calendars|" + _appWidgetId, true);
		if (_use_google)
		{
			try
			{
				// The stored id list is split on A_DELIMITER, and an empty setting splits into one
				// empty string. Any exception leaves the list empty.
				Collections.addAll(
						used_list,
						sp.getString("selected_cal_ids|" + _appWidgetId, "").split(WidgetPreferenceActivity.A_DELIMITER));
			}
			catch (Exception e)
			{
			}
			// Drops empty entries, such as the one an empty setting produces.
			while (used_list.contains(""))
			{
				used_list.remove(used_list.remove(used_list.indexOf("")));
			}
		}
		// The array stays empty when Google calendars are turned off.
		_used_cals_array = used_list.toArray(new String[used_list.size()]);
	}

	public abstract WidgetThemeParams getDefaultParams();

	public BaseCalendarTheme(final Context context, final int appWidgetId, final CalendarService cs)
	{
		_context = context;
		_appWidgetId = appWidgetId;
		_cs = cs;
		// _sp is set before loadActions, whose handlers capture it.
		_sp = PreferenceManager.getDefaultSharedPreferences(_context);
		this.loadParams();
		loadActions();
	}

	/**
	 * Wraps the action so that each tap first reports an event named after the action through
	 * OverrideSettings.sendEvent and then returns the wrapped result. Registering the same name
	 * again replaces the earlier handler.
	 */
	protected void addAction(final String action_name, final RunnableWithParams action)
	{
		_actions.put(action_name, new RunnableWithParams()
		{


			@Override
			public int run(long[] params)
			{
				OverrideSettings.sendEvent(_context, "General widget interaction", "Tap", action_name);
				return action.run(params);
			}
		});
	}

	protected void loadActions()
	{
		final SharedPreferences sp = _sp;

		addAction(MonthCalendarWidget.ACTION_PREVIOUS_MONTH, new RunnableWithParams()
		{


			@Override
			public int run(long[] params)
			{

				// Starting from day 1 keeps the month step from spilling over, for example from
				// the 31st into a shorter month.
				Calendar c = Calendar.getInstance();
				c.set(Calendar.DAY_OF_MONTH, 1);
				c.set(Calendar.MONTH, _thisMonth);
				c.set(Calendar.YEAR, _thisYear);
				// Calendar.add carries into the year: month 0 (January) minus one gives month 11
				// of the year before. The navigation handlers return 2, and the handlers that only
				// open an activity return 1.
				c.add(Calendar.MONTH, -1);
				sp.edit()
						.putInt("month|" + _appWidgetId, c.get(Calendar.MONTH))
						.putInt("year|" + _appWidgetId, c.get(Calendar.YEAR))
						.putInt("day|" + _appWidgetId, 1)
						.apply();
				return 2;
			}
		});
		addAction(MonthCalendarWidget.ACTION_NEXT_MONTH, new RunnableWithParams()
		{


			@Override
			public int run(long[] params)
			{

				Calendar c = Calendar.getInstance();
				c.set(Calendar.DAY_OF_MONTH, 1);
				c.set(Calendar.MONTH, _thisMonth);
				c.set(Calendar.YEAR, _thisYear);
				c.add(Calendar.MONTH, 1);

				sp.edit()
						.putInt("month|" + _appWidgetId, c.get(Calendar.MONTH))
						.putInt("year|" + _appWidgetId, c.get(Calendar.YEAR))
						.putInt("day|" + _appWidgetId, 1)
						.apply();
				return 2;
			}
		});
		// Changes nothing and returns the same 2 as the navigation handlers.
		addAction(MonthCalendarWidget.ACTION_REFRESH, new RunnableWithParams()
		{


			@Override
			public int run(long[] params)
			{
				return 2;
			}
		});
		// The year steps keep the stored day; only the month steps reset it to 1.
		addAction(MonthCalendarWidget.ACTION_PREVIOUS_YEAR, new RunnableWithParams()
		{


			@Override
			public int run(long[] params)
			{

				Calendar c = Calendar.getInstance();
				c.set(Calendar.DAY_OF_MONTH, 1);
				c.set(Calendar.MONTH, _thisMonth);
				c.set(Calendar.YEAR, _thisYear);
				c.add(Calendar.YEAR, -1);
				sp.edit()
						.putInt("month|" + _appWidgetId, c.get(Calendar.MONTH))
						.putInt("year|" + _appWidgetId, c.get(Calendar.YEAR))
						.apply();
				return 2;
			}
		});
		addAction(MonthCalendarWidget.ACTION_NEXT_YEAR, new RunnableWithParams()
		{


			@Override
			public int run(long[] params)
			{

				Calendar c = Calendar.getInstance();
				c.set(Calendar.DAY_OF_MONTH, 1);
				c.set(Calendar.MONTH, _thisMonth);
				c.set(Calendar.YEAR, _thisYear);
				c.add(Calendar.YEAR, 1);
				sp.edit()
						.putInt("month|" + _appWidgetId, c.get(Calendar.MONTH))
						.putInt("year|" + _appWidgetId, c.get(Calendar.YEAR))
						.apply();
				return 2;
			}
		});
		// Removing the keys makes loadParams fall back to today's month, year and day.
		addAction(MonthCalendarWidget.ACTION_RESET_MONTH, new RunnableWithParams()
		{


			@Override
			public int run(long[] params)
			{

				sp.edit()
						.remove("month|" + _appWidgetId)
						.remove("year|" + _appWidgetId)
						.remove("day|" + _appWidgetId)
						.apply();
				return 2;
			}
		});
		// Opens OverrideSettings.PreferenceClass for this widget, or the advertising screen tagged
		// "preference" when needShowAdvertising is true. FLAG_ACTIVITY_NEW_TASK is needed to start
		// an activity from a context that is not an activity.
		addAction(MonthCalendarWidget.ACTION_OPEN_PREFERENCE, new RunnableWithParams()
		{


			@Override
			public int run(long[] params)
			{
				if (needShowAdvertising())
				{
					showAdvertising("preference");
				}
				else
				{
					Intent i = new Intent(_context, OverrideSettings.PreferenceClass);
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					i.putExtra("AppWidgetId", _appWidgetId);
					_context.startActivity(i);
				}

				return 1;
			}
		});
		// params[0] is an event id, opened as a calendar provider event URI. A null or empty
		// params array, or no app able to view the URI, throws inside the try, and the tap then
		// does nothing.
		addAction(MonthCalendarWidget.ACTION_SHOW_DAY, new RunnableWithParams()
		{


			@Override
			public int run(long[] params)
			{
				try
				{
					long event_id = params[0];
					Uri uri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, event_id);

					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(uri);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					_context.startActivity(intent);

				}
				catch (Exception e)
				{
				}

				return 1;
			}
		});
		// params[0] is a time in milliseconds, appended under the "time" path of the calendar
		// provider URI to open the calendar at that moment. Failures are swallowed as in
		// ACTION_SHOW_DAY.
		addAction(MonthCalendarWidget.ACTION_SHOW_DAY_X, new RunnableWithParams()
		{


			@Override
			public int run(long[] params)
			{
				try
				{
					long date = params[0];
					Uri.Builder builder = CalendarContract.CONTENT_URI.buildUpon();
					builder.appendPath("time");
					ContentUris.appendId(builder, date);

					Intent intent = new Intent(Intent.ACTION_VIEW);

					intent.setData(builder.build());
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);


					_context.startActivity(intent);

				}
				catch (Exception e)
				{
				}

				return 1;
			}
		});
	}

	/**
	 * Passes the widget id and the name of the action the advertising screen stands in for.
	 */
	private void showAdvertising(String action)
	{
		Intent i = new Intent(_context, OverrideSettings.AdvertisingClass);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.putExtra("AppWidgetId", _appWidgetId);
		i.putExtra("after_action_name", action);
		_context.startActivity(i);
	}


	public boolean drawWidget()
	{
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(_context);

		boolean isTrial = OverrideSettings.IsTrial;
		Date nowDate = new Date();
		// The trial screen shows only when the trial flag is on, more than
		// TRIAL_PERIOD_MILLISECONDS have passed since install_date, and none of the app key or
		// theme purchase flags is set. A missing install_date defaults to now, which gives zero
		// elapsed time.
		if
				(
				isTrial &&
						nowDate.getTime() - _sp.getLong("install_date", nowDate.getTime()) > TRIAL_PERIOD_MILLISECONDS &&
						isTrial &&
						!PreferenceManager.getDefaultSharedPreferences(_context).getBoolean("has_app_key", false) &&
						!PreferenceManager.getDefaultSharedPreferences(_context).getBoolean("buy_new_theme", false) &&
						!PreferenceManager.getDefaultSharedPreferences(_context).getBoolean("buy_dark_theme", false)
		)

		{
			RemoteViews rv = new RemoteViews(_context.getPackageName(), OverrideSettings.TrialLayout);

			rv.setOnClickPendingIntent(R.id.preferenceButton, getActionBroadcast("ru.bravovio.digital.monthcalendarwidget.action.ACTION_OPEN_PREFERENCE", null));
			appWidgetManager.updateAppWidget(_appWidgetId, rv);
			return false;
		}
		return true;
	}

	/**
	 * Returns 0 for an unknown action or when advertising is shown instead; otherwise it returns
	 * the handler's own result.
	 */
	public int receiveAction(String action, long[] params)
	{
		if (_actions.containsKey(action))
		{
			if (needShowAdvertising())
			{
				showAdvertising("none");
				return 0;
			}
			return _actions.get(action).run(params);
		}
		return 0;
	}

	private boolean needShowAdvertising()
	{
		return false;
	}

}
