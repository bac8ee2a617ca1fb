/*
 * Draws a whole-year calendar widget as one bitmap. loadParams reads per-widget colours and
 * orientation from shared preferences. getWidgetImage reads those fields, so it relies on
 * loadParams having run first. It then paints the background, icons, the year, a large watermark
 * of today's date, and twelve month grids laid out in 3 or 4 columns. The grids are built by
 * walking one Calendar day by day, and each day is checked against the CalendarService for event
 * and holiday markers.
 */
package ru.bravovio.digital.monthcalendarwidget.themes;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextPaint;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import ru.bravovio.digital.monthcalendarwidget.R;
import ru.bravovio.digital.monthcalendarwidget.helpers.CalendarService;
import ru.bravovio.digital.monthcalendarwidget.helpers.WidgetThemeParams;

public class YearariumCalendarTheme extends BitmapCalendarTheme {
	private boolean _is_landscape;
	private int _back_color;
	private int _day_color;
	private int _event_color;
	private int _today_back_color;
	private int _today_fore_color;
	private int _today_holi_fore_color;
	private int _back_day_color;
	private int _off_day_color;
	private int _off_holiday_color;
	private int _holiday_color;
	private int _year_color;
	private int _month_color;
	private int _week_color;
	private int _holiweek_color;
	private int _weeknum_color;
	private int _line_color;
	
	public YearariumCalendarTheme(Context context, int appWidgetId, CalendarService calendarService) {
		super(context, appWidgetId, calendarService);
	}

	@Override
	protected void loadParams() {
		super.loadParams();
		
		// Every key ends with the widget id, so several widgets keep separate settings; a missing
		// key falls back to the given default.
		_is_landscape = _sp.getBoolean("is_landscape|" + _appWidgetId, false);
		_back_color = _sp.getInt("back_color|" + _appWidgetId, Color.WHITE);
		_day_color = _sp.getInt("day_color|" + _appWidgetId, Color.BLACK);
		_event_color = _sp.getInt("event_color|" + _appWidgetId, Color.GREEN);
		_today_back_color = _sp.getInt("today_back_color|" + _appWidgetId, Color.GRAY);
		_today_fore_color = _sp.getInt("today_fore_color|" + _appWidgetId, Color.WHITE);
		_today_holi_fore_color = _sp.getInt("today_holi_fore_color|" + _appWidgetId, Color.RED);
		_back_day_color = _sp.getInt("back_day_color|" + _appWidgetId, Color.DKGRAY);
		_off_day_color = _sp.getInt("off_day_color|" + _appWidgetId, Color.LTGRAY);
		_off_holiday_color = _sp.getInt("off_holiday_color|" + _appWidgetId, Color.RED);
		// The default holiday colour is a darker red, rgb(175, 0, 0), so in-month holidays stand
		// apart from the brighter off-month holiday red.
		_holiday_color = _sp.getInt("holiday_color|" + _appWidgetId, Color.rgb(255 - 80, 0, 0));
		_year_color = _sp.getInt("year_color|" + _appWidgetId, Color.BLACK);
		_month_color = _sp.getInt("month_color|" + _appWidgetId, Color.BLACK);
		_week_color = _sp.getInt("week_color|" + _appWidgetId, Color.GRAY);
		_holiweek_color = _sp.getInt("holiweek_color|" + _appWidgetId, Color.RED);
		_weeknum_color = _sp.getInt("weeknum_color|" + _appWidgetId, Color.GRAY);
		_line_color = _sp.getInt("line_color|" + _appWidgetId, Color.GRAY);
	}

	@Override
	protected Bitmap getWidgetImage() {
		Bitmap  settings = BitmapFactory.decodeResource(_context.getResources(), R.drawable.settings_icon_g),
				bitmapIndUp = BitmapFactory.decodeResource(_context.getResources(), R.drawable.arrow_up),
				bitmapIndDown = BitmapFactory.decodeResource(_context.getResources(), R.drawable.arrow_down);

		// nowDay, nowYear and nowMonth are captured before the year is changed, so the today
		// highlight always compares against the real current date. getTime then forces the
		// Calendar to recompute its fields for the selected year.
		Calendar cals = Calendar.getInstance();
		int nowDay = cals.get(Calendar.DAY_OF_YEAR);
		int nowYear = cals.get(Calendar.YEAR);
		int nowMonth = cals.get(Calendar.MONTH);
		int selYear = _thisYear;
		cals.set(Calendar.YEAR, selYear);
		cals.getTime();

		// Landscape is 750x658 with 4 columns (3 rows of months); portrait swaps to 658x750 with 3
		// columns (4 rows).
		int iW = 750, iH = 658, columns;

		if (_is_landscape) {
			columns = 4;
		} else {
			columns = 3;
			iW = 658;
			iH = 750;
		}

		Bitmap image = Bitmap.createBitmap(iW, iH, Bitmap.Config.ARGB_8888);
		TextPaint textPaint = new TextPaint(); 
		Paint paint = new Paint();
		Canvas canvas = new Canvas(image);

		
 		paint.setColor(_back_color);
		paint.setStyle(Paint.Style.FILL);
		float radius = 10f;
		RectF rect = new RectF(0, 0, iW, iH);
		canvas.drawRoundRect(rect , radius, radius, paint);
		

		//Настройки
		canvas.drawBitmap(settings, iW - settings.getWidth() - 28, 15, paint);
		// Each icon is recycled right after it is drawn because it is not used again.
		settings.recycle();

		//Стрелка вверх
		canvas.drawBitmap(bitmapIndUp, (iW - bitmapIndUp.getWidth())/2, 10, paint);
		bitmapIndUp.recycle();

		//Стрелка вниз
		canvas.drawBitmap(bitmapIndDown, (iW - bitmapIndDown.getWidth())/2, iH - bitmapIndDown.getHeight() - 10, paint);
		bitmapIndDown.recycle();

		//Год
		textPaint.setColor(_year_color);
		// The year is bold only when the shown year is the current one.
		textPaint.setTypeface(Typeface.create("Roboto Bold", (selYear==nowYear) ? Typeface.BOLD : Typeface.NORMAL));
		textPaint.setTextSize(65);
		textPaint.setAntiAlias(true);
		textPaint.setTextAlign(Paint.Align.LEFT);
		canvas.drawText(selYear + "", 28, 67, textPaint);

		// Рисуем дату сегодня
		textPaint.setColor(_back_day_color);
		textPaint.setTextAlign(Paint.Align.CENTER);

		textPaint.setTextSize(220);
		SimpleDateFormat dateFormat = new SimpleDateFormat("dd");
		Date thisDate = new Date();
		float tmx =  iW/2;
		canvas.drawText(dateFormat.format(thisDate), tmx, iH/2+100, textPaint);

		//Месяц сегодня
		textPaint.setTextSize(120);
		dateFormat = new SimpleDateFormat("LLLL");
		canvas.drawText(dateFormat.format(thisDate), tmx, iH-60, textPaint);

		//День сегодня
		textPaint.setTextSize(100);
		dateFormat = new SimpleDateFormat("EEEE");
		canvas.drawText(dateFormat.format(thisDate), tmx, iH/6+100, textPaint);

		int[] weekDaysOrder;
		// Index 0 is a placeholder so DAY_OF_WEEK values index directly. mondayFirstDays lists the
		// weekday constants in Monday-first order.
		int[] weekDayPositions = {0, 7, 1, 2, 3, 4, 5, 6};
		int[] mondayFirstDays = {Calendar.MONDAY, Calendar.TUESDAY, Calendar.WEDNESDAY, Calendar.THURSDAY, Calendar.FRIDAY, Calendar.SATURDAY, Calendar.SUNDAY};
		if (_is_first_sunday) {
			int[] sundayFirstDays = {Calendar.SUNDAY, Calendar.MONDAY, Calendar.TUESDAY, Calendar.WEDNESDAY, Calendar.THURSDAY, Calendar.FRIDAY, Calendar.SATURDAY};
			weekDayPositions = new int[] {1, 2, 3, 4, 5, 6, 7, 0};
			weekDaysOrder = sundayFirstDays;
		} else weekDaysOrder = mondayFirstDays;
		

		int startI, dS;

		// Рисуем все дни года
		String shortWeekdays[] = DateFormatSymbols.getInstance().getShortWeekdays();
		int orgColor;
		
		// The origin moves to the top-left month block at (28, 120). All later offsets are
		// relative to it, and each month ends by moving the origin on to the next block.
		canvas.translate(28, 120);
		for (int k = 0; k < 12; k++) {
            // Day 1 is set before the month so a date such as 31 January cannot overflow into
            // March when switching to February.
            cals.set(Calendar.DAY_OF_MONTH, 1);
            cals.set(Calendar.MONTH, k);
            int day0 = cals.get(Calendar.DAY_OF_WEEK);
            // DAY_OF_WEEK runs 1 (Sunday) to 7 (Saturday). dS is the negative offset back to the
            // first grid column. For a month starting on Wednesday (4), Sunday-first gives 1-4 =
            // -3. Monday-first maps through weekDayPositions, so Sunday becomes 7 and gives 1-7 = -6.
            dS = _is_first_sunday ? 1 - day0 : 1 - weekDayPositions[day0];
			orgColor = _month_color;
			
			textPaint.setColor(orgColor);
			textPaint.setTextAlign(Paint.Align.LEFT);
			if (cals.get(Calendar.MONTH)==nowMonth && cals.get(Calendar.YEAR)==nowYear)
				textPaint.setTypeface(Typeface.create("Roboto Bold", Typeface.BOLD));
			else
				textPaint.setTypeface(Typeface.create("Roboto Regular", Typeface.NORMAL));
			textPaint.setTextSize(34);
			canvas.drawText((new SimpleDateFormat("LLLL")).format(cals.getTime()), 0, 0, textPaint);

			textPaint.setTypeface(Typeface.create("Roboto Light", Typeface.NORMAL));
			textPaint.setTextAlign(Paint.Align.CENTER);
			textPaint.setTextSize(14);
			// The header translations are undone by restore, so the day rows start again from the
			// block's left edge.
			canvas.save();
			canvas.translate(20, 20);

			if (_show_week_num) {
				textPaint.setColor(_weeknum_color);
				canvas.drawText(_context.getString(R.string.short_week_name), -2, 0, textPaint);
				// The column width uses integer division: landscape gives (750-156)/4/7 = 148/7 =
				// 21 and portrait gives 502/3/7 = 23.
				canvas.translate((iW - 140 - 16) / columns / 7, 0);
			}
			
			for (int weekDay: weekDaysOrder) {
				textPaint.setColor(weekDay == Calendar.SATURDAY || weekDay == Calendar.SUNDAY ? _holiweek_color : _week_color);
				// Two spaces are appended before cutting to two characters, so a one-letter
				// weekday name cannot throw.
				canvas.drawText((shortWeekdays[weekDay]+"  ").substring(0, 2), 0, 0, textPaint);
				canvas.translate((iW - 140 - 16) / columns / 7, 0);
			}
			canvas.restore();
			
			textPaint.setColor(_line_color);
			int holW = iW - 140;
			// The underline spans the block width (landscape 610/4 = 152) plus one extra column
			// when week numbers are shown.
			canvas.drawLine(0, 22, holW / columns + (_show_week_num ? (holW - 16) / columns / 7 : 0), 22, textPaint);

			// cals steps back to the date of the first cell, which may fall in the previous month
			// or, for January, the previous year. Six rows of seven cells cover any month layout.
			cals.add(Calendar.DAY_OF_MONTH, dS);
			for (int i = 0; i < 6; i++) {
				if (_show_week_num) {
					textPaint.setColor(_weeknum_color);
					// The week number is read from the row's first cell, because cals sits on that
					// date when each row begins.
					canvas.drawText(cals.get(Calendar.WEEK_OF_YEAR) + "", 18, i * 18 + 36, textPaint);
					canvas.translate((holW - 16) / columns / 7, 0);
				}
				for (int j = 0; j < 7; j++) {
					boolean is_this_month = (cals.get(Calendar.MONTH) == k);
					// Requiring is_this_month keeps today's date from being highlighted again when
					// it appears as a spill-over day in a neighbouring month's grid.
					boolean is_now = (cals.get(Calendar.YEAR) == nowYear) && is_this_month && cals.get(Calendar.DAY_OF_YEAR) == nowDay;
					// In landscape, cell j=2 has startI 42; the today box spans x 52 to 72, and
					// the centred number sits at 62. Rows are 18 px apart, and yf lies 5 px below
					// the text baseline.
					startI = j * ((holW - 16) / columns / 7);
					float startIW = startI + 34 - 4;
					int textY = i * 18 + 36;
					float yf = textY + 5;

					//Фон сегодняшнего дня
					if (is_now) {
						paint.setStyle(Paint.Style.FILL);
						paint.setColor(_today_back_color);
						canvas.drawRect(startIW - 20, yf - 19, startIW, yf, paint);
					}

					// A day with entries from the selected calendars gets a small filled triangle
					// in the bottom-right corner of its cell.
					if (_cs.isCalendarDay(cals, _context, _used_cals_array).length > 0) {
						paint.setColor(_event_color);
						Path path = new Path();
						path.moveTo(startIW - 8, yf);
						path.lineTo(startIW, yf);
						path.lineTo(startIW, yf - 8);
						path.close();
						canvas.drawPath(path, paint);
					}

					// Colour precedence is today first, then days of this month, then days of
					// other months. A holiday swaps in the matching holiday colour at the same
					// level.
					orgColor = is_now ? _today_fore_color : is_this_month ? _day_color : _off_day_color;

                    boolean isHolyday = _show_holidays && _cs.isHolyDay(cals, _show_off);
                    if (isHolyday) orgColor = is_now ? _today_holi_fore_color : is_this_month ? _holiday_color : _off_holiday_color;
					
					textPaint.setColor(orgColor );
					canvas.drawText(Integer.toString(cals.get(Calendar.DAY_OF_MONTH)),
							startI + 20, textY, textPaint);
					// This advance is what moves the grid forward. The next month resets the day
					// and month at the top of the loop, so the overshoot past the end of the month
					// does not carry over.
					cals.add(Calendar.DAY_OF_MONTH, 1);
				}
				if (_show_week_num)
					canvas.translate(-(holW - 16) / columns / 7, 0);
			}
			if ((k +1)%columns==0)
				{
				// After the last column of a row, move down one block height and back to the first
				// column. In landscape (columns=4) that is down (658-120)/3 = 179 and left 722/4*3 =
				// 540.
				canvas.translate(0, (iH - 120) / (12 / columns));
				canvas.translate(-((iW - 28) / columns * (columns - 1)), 0);
				} 
			else
				canvas.translate((iW - 28) / columns, 0);
		}

		// In override mode the finished image is copied onto a new bitmap with alpha _transparent,
		// and the opaque original is recycled.
		if (_is_override) {
			Bitmap image2 = Bitmap.createBitmap(iW, iH, Bitmap.Config.ARGB_8888);
			Canvas canvas2 = new Canvas(image2);
			Paint paint2 = new Paint();
			paint2.setAlpha(_transparent);
			canvas2.drawBitmap(image, 0, 0, paint2);
			image.recycle();
			return image2;
		}

		return image;
	}
	
	@Override
	public WidgetThemeParams getDefaultParams() {
		// This theme supplies no default parameter set.
		return null;
	}

	@Override
	protected int getWidgetLayout() {
		return R.layout.widget_yeararium;
	}
	
}
