/*
 * Dark version of the Imaginarium theme. loadParams adds the rotator, clock and seconds settings,
 * LoadBitmaps decodes the dark artwork into the inherited bitmap fields, and getWidgetImage
 * composes them through getInternalBitmap. After each successful draw with the clock shown, a
 * Timer asks MonthCalendarWidget to redraw this widget once: one second later when seconds are
 * shown, one minute later when they are not.
 */
package ru.bravovio.digital.monthcalendarwidget.themes;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.preference.PreferenceManager;

import java.util.Timer;
import java.util.TimerTask;

import ru.bravovio.digital.monthcalendarwidget.MonthCalendarWidget;
import ru.bravovio.digital.monthcalendarwidget.R;
import ru.bravovio.digital.monthcalendarwidget.helpers.CalendarService;

public class DarkImaginariumCalendarTheme extends ImaginariumCalendarTheme
{

	private static final long WATCH_UPDATER = 1000;
	private static final long LONG_WATCH_UPDATER = 60000;
	private boolean _is_rotator;
	private boolean _show_seconds;
	private boolean _show_watch;
	/**
	 * Created on first use and reused by later draws of the same instance; its tasks run on the
	 * Timer's own thread.
	 */
	private Timer _t;

	public DarkImaginariumCalendarTheme(final Context context, final int appWidgetId, CalendarService cs)
	{
		super(context, appWidgetId, cs);
	}


	@Override
	public boolean drawWidget()
	{
		if (!super.drawWidget()) return false;

		if (_show_watch)
		{
			if (_t == null) _t = new Timer();
			// A one-shot task, not a repeating one: further ticks happen only if the request leads
			// to another drawWidget with the clock on.
			_t.schedule(
					new TimerTask()
					{
						@Override
						public void run()
						{
							MonthCalendarWidget.requestDrawWidget(_context, _appWidgetId);
						}
					},
					_show_seconds ? WATCH_UPDATER : LONG_WATCH_UPDATER);
		}

		return true;
	}

	@Override
	protected void loadParams()
	{
		super.loadParams();
		final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(_context);

		// Defaults: rotator on, clock off, seconds off.
		_is_rotator = sp.getBoolean("is_rotator|" + _appWidgetId, true);
		_show_watch = sp.getBoolean("show_watch|" + _appWidgetId, false);
		_show_seconds = sp.getBoolean("show_seconds|" + _appWidgetId, false);
	}

	@Override
	protected void LoadBitmaps()
	{


		// Each bitmap is decoded only when missing or recycled, so bitmaps kept from an earlier
		// draw are reused.
		if (_main_circle == null || _main_circle.isRecycled())
		{
			_main_circle = BitmapFactory.decodeResource(_context.getResources(), R.drawable.dark_circle_bg_with_buttons_small);
		}
		if (_inner_circle == null || _inner_circle.isRecycled())
		{
			_inner_circle = BitmapFactory.decodeResource(_context.getResources(), R.drawable.dark_day_circle_with_pointer);
		}
		if (_day_selector == null || _day_selector.isRecycled())
		{
			_day_selector = BitmapFactory.decodeResource(_context.getResources(), R.drawable.day_selector);
		}
		if (_next_month == null || _next_month.isRecycled())
		{
			_next_month = BitmapFactory.decodeResource(_context.getResources(), R.drawable.dark_next_month);
		}
		if (_prev_month == null || _prev_month.isRecycled())
		{
			_prev_month = BitmapFactory.decodeResource(_context.getResources(), R.drawable.dark_prev_month);
		}
		if (_pref_button == null || _pref_button.isRecycled())
		{
			_pref_button = BitmapFactory.decodeResource(_context.getResources(), R.drawable.settings_icon_d);
		}
	}

	@Override
	protected Bitmap getWidgetImage()
	{
		// Decodes again any bitmap that is missing or recycled, so getInternalBitmap gets usable
		// bitmaps.
		LoadBitmaps();
		return getInternalBitmap(_main_circle, _inner_circle, _day_selector, _next_month, _prev_month, _pref_button, _is_rotator, _show_watch, _show_seconds);

	}

}
