/*
 * Draws a theme as one bitmap. drawWidget first lets the base class run its trial check, then
 * loads the calendar cache for the selected calendars, asks getWidgetImage for the picture and
 * places it in the getWidgetLayout layout with the navigation, refresh and settings buttons wired
 * to action broadcasts. Subclasses supply the image and the layout by overriding getWidgetImage
 * and getWidgetLayout, whose defaults here return null and -1.
 */
package ru.bravovio.digital.monthcalendarwidget.themes;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;
import android.widget.RemoteViews;

import ru.bravovio.digital.monthcalendarwidget.MonthCalendarWidget;
import ru.bravovio.digital.monthcalendarwidget.R;
import ru.bravovio.digital.monthcalendarwidget.helpers.CalendarService;
import ru.bravovio.digital.monthcalendarwidget.helpers.WidgetThemeParams;

public abstract class BitmapCalendarTheme extends BaseCalendarTheme
{

	protected int _transparent;

	public BitmapCalendarTheme(Context context, int appWidgetId, CalendarService cs)
	{
		super(context, appWidgetId,cs);
	}


	@Override
	protected void loadParams()
	{
		super.loadParams();
		// The stored transparency is a percentage, scaled by 2.55 to a 0-255 alpha and truncated:
		// the default 50 gives 127.5, which becomes 127.
		_transparent = (int) (PreferenceManager.getDefaultSharedPreferences(_context).getInt("transparent|" + _appWidgetId, 50) * 2.55f);
		_is_override = true;
	}

	protected Bitmap getWidgetImage()
	{
		return null;
	}

	@Override
	public boolean drawWidget()
	{
		if (!super.drawWidget()) return false;
		RemoteViews rv = new RemoteViews(_context.getPackageName(), getWidgetLayout());
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(_context);

		// Runs before getWidgetImage, so the image is drawn after the cache for the current
		// calendar selection is filled.
		_cs.loadCalendarsCache(_context, _used_cals_array, _use_google);

		Bitmap b = getWidgetImage();

		rv.setBitmap(R.id.imageView, "setImageBitmap", b);

		rv.setOnClickPendingIntent(R.id.preferenceButton, getActionBroadcast(MonthCalendarWidget.ACTION_OPEN_PREFERENCE, null));
		rv.setOnClickPendingIntent(R.id.prev_month_button, getActionBroadcast(MonthCalendarWidget.ACTION_PREVIOUS_MONTH, null));
		rv.setOnClickPendingIntent(R.id.next_month_button, getActionBroadcast(MonthCalendarWidget.ACTION_NEXT_MONTH, null));
		rv.setOnClickPendingIntent(R.id.year_minus, getActionBroadcast(MonthCalendarWidget.ACTION_PREVIOUS_YEAR, null));
		rv.setOnClickPendingIntent(R.id.year_plus, getActionBroadcast(MonthCalendarWidget.ACTION_NEXT_YEAR, null));
		// Tapping the month label returns the widget to the current month.
		rv.setOnClickPendingIntent(R.id.month_label, getActionBroadcast(MonthCalendarWidget.ACTION_RESET_MONTH, null));
		rv.setOnClickPendingIntent(R.id.refreshButton, getActionBroadcast(MonthCalendarWidget.ACTION_REFRESH, null));

		if (appWidgetManager != null) appWidgetManager.updateAppWidget(_appWidgetId, rv);

		// The bitmap is recycled once the widget has been updated, so getWidgetImage must not hand
		// back a bitmap that it keeps for later draws.
		b.recycle();
		// Drawn: a subclass may go on (DarkImaginarium schedules its clock's next redraw).
		return true;
	}

	@Override
	public WidgetThemeParams getDefaultParams()
	{
		return null;
	}

	protected int getWidgetLayout()
	{
		return -1;
	}
}
