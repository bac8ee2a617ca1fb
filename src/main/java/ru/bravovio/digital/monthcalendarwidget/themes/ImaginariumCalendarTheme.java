/*
 * Draws the month as one 668x657 bitmap dial with fourteen spokes around the pivot (center,
 * hline), each turned 360/14 degrees from the last. One lap therefore holds two weeks, and the 42
 * cells of six weeks fill three rings. getWidgetImage loads the cached bitmaps and calls
 * getInternalBitmap, which turns the day selector to today's spoke, or to the 1st of another shown
 * month. It then writes weekday names, day numbers, holiday colors, one arc per matching calendar
 * and optional week numbers, and puts the month, year and arrow buttons in the middle.
 * DDWatchRender adds clock hands when show_watch is set, and helix mode shrinks ring spacing and
 * makes each ring climb into a spiral.
 */
package ru.bravovio.digital.monthcalendarwidget.themes;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.text.TextPaint;
import android.text.format.Time;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import ru.bravovio.digital.monthcalendarwidget.R;
import ru.bravovio.digital.monthcalendarwidget.helpers.CalendarService;
import ru.bravovio.digital.monthcalendarwidget.helpers.WidgetThemeParams;

public class ImaginariumCalendarTheme extends BitmapCalendarTheme {
    /**
     * Per-widget spiral layout switch; it also picks the ring spacing and the marker radius.
     */
    private boolean _is_helix;
    /**
     * Decoded resources kept between redraws; LoadBitmaps decodes only the ones still null or
     * already recycled.
     */
    protected Bitmap _main_circle;
    protected Bitmap _inner_circle;
    protected Bitmap _day_selector;
    protected Bitmap _next_month;
    protected Bitmap _prev_month;
    protected Bitmap _pref_button;

    @Override
    protected void loadParams() {
        super.loadParams();

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(_context);
        // The key ends with the widget id, so each widget has its own setting; the value is false
        // when absent.
        _is_helix = sp.getBoolean("is_helix|"+this._appWidgetId, false);
    }

    public ImaginariumCalendarTheme(Context context, int widget_id, CalendarService cs) {
        super(context, widget_id, cs);
    }

    protected void LoadBitmaps() {
        if ((_main_circle==null)||(_main_circle.isRecycled())) {
            _main_circle = BitmapFactory.decodeResource(_context.getResources(),
                    R.drawable.circle_bg_with_buttons_small);
        }

        if ((_inner_circle==null)||(_inner_circle.isRecycled())) {
            _inner_circle = BitmapFactory.decodeResource(_context.getResources(),
                    R.drawable.day_circle_with_pointer);
        }

        if ((_day_selector==null)||(_day_selector.isRecycled())) {
            _day_selector = BitmapFactory.decodeResource(_context.getResources(),
                    R.drawable.day_selector);
        }

        if ((_next_month==null)||(_next_month.isRecycled())) {
            _next_month = BitmapFactory.decodeResource(_context.getResources(),
                    R.drawable.next_month);
        }

        if ((_prev_month==null)||(_prev_month.isRecycled())) {
            _prev_month = BitmapFactory.decodeResource(_context.getResources(),
                    R.drawable.prev_month);
        }

        if ((_pref_button==null)||(_pref_button.isRecycled())) {
            _pref_button = BitmapFactory.decodeResource(_context.getResources(),
                    R.drawable.settings_icon_c);
        }

    }

    @Override
    protected Bitmap getWidgetImage() {
        LoadBitmaps();
        // All three flags are false here: the dial turns to the selected day and no clock hands
        // are drawn.
        return getInternalBitmap(_main_circle, _inner_circle, _day_selector, _next_month, _prev_month, _pref_button, false, false, false);
    }

    /**
     * Created on the first draw with show_watch and reused for later draws.
     */
    DDWatchRender _watch_render;

    protected Bitmap getInternalBitmap(Bitmap main_circle, Bitmap inner_circle,
                                       Bitmap day_selector, Bitmap next_month, Bitmap prev_month, Bitmap pref_button,
                                       boolean is_fix_dial, boolean show_watch, boolean show_seconds) {
        // Pivot for every rotation: x 334 is half the 668 px width and y 328 is near half the 657
        // px height. radius sizes the today disc and the event arcs: 20 in helix mode, 25
        // otherwise.
        float center = 334, hline = 328, radius;
        if (_is_helix)  {
            radius = 20;
        } else {
            radius = 25;
        }

        float selector_pad = 67; // left

        // A new ARGB_8888 bitmap starts fully transparent, so only what is drawn below shows.
        Bitmap r = Bitmap.createBitmap(668, 657, Bitmap.Config.ARGB_8888);

        GregorianCalendar startCal = (GregorianCalendar) Calendar.getInstance();
        // Today's values are captured before startCal is moved to the shown month.
        int now_day = startCal.get(Calendar.DAY_OF_YEAR);
        int now_year = startCal.get(Calendar.YEAR);
        int now_month = startCal.get(Calendar.MONTH);

        int show_month = _thisMonth;
        int show_year = _thisYear;

        // startCal moves to the 1st of the month being shown (_thisMonth/_thisYear), which may
        // differ from the current month.
        startCal.set(Calendar.DATE, 1);
        startCal.set(Calendar.MONTH, show_month);
        startCal.set(Calendar.YEAR, show_year);

        Date show_date = startCal.getTime();

        // Weekday order for the name ring; the values index the getShortWeekdays array.
        int FIRST_DAY_OF_WEEK[] = { Calendar.MONDAY, Calendar.TUESDAY,
                Calendar.WEDNESDAY, Calendar.THURSDAY, Calendar.FRIDAY,
                Calendar.SATURDAY, Calendar.SUNDAY };

        // position of each Calendar.DAY_OF_WEEK value within a Monday-first week
        int DAY_OF_WEEK_IDX[] = { 0, 7, 1, 2, 3, 4, 5, 6 };

        if (_is_first_sunday) {
            FIRST_DAY_OF_WEEK = new int[]{Calendar.SUNDAY, Calendar.MONDAY,
                    Calendar.TUESDAY, Calendar.WEDNESDAY, Calendar.THURSDAY,
                    Calendar.FRIDAY, Calendar.SATURDAY};

            DAY_OF_WEEK_IDX = new int[]{ 1, Calendar.MONDAY, Calendar.TUESDAY,
                    Calendar.WEDNESDAY, Calendar.THURSDAY, Calendar.FRIDAY,
                    Calendar.SATURDAY, 0};
        }

        // days is the non-positive shift from the 1st back to the start of its week. Monday-first
        // example: a 1st on Wednesday has dow 4 and index 3, so days = 1 - 3 = -2 and the first
        // cell is a Monday; a 1st on Sunday gives 1 - 7 = -6. Sunday-first uses 1 - dow.
        int days = 0;
        int dow = startCal.get(Calendar.DAY_OF_WEEK);
        if (_is_first_sunday)
            days = Calendar.SUNDAY - dow;
        else
            days = Calendar.SUNDAY - DAY_OF_WEEK_IDX[dow];

        startCal.add(Calendar.DATE, days);

        // The first cell can fall in the previous year; subtracting that year's length makes it
        // negative so the difference to today stays right. Example: Dec 30 of a 365-day year is
        // day 364 and today Jan 3 is day 3, so first_cell_day becomes -1 and diff is 4.
        int first_cell_day = startCal.get(Calendar.DAY_OF_YEAR);
        if (first_cell_day>now_day) {
            first_cell_day = first_cell_day - ( (startCal.isLeapYear(startCal.get(Calendar.YEAR))) ? 366 : 365 );
        }

        // diff is today's cell index when the current month is shown; otherwise it is the index of
        // the 1st (-days, 0 to 6), so the selector marks that day.
        int diff = 0;
        if (now_month == show_month && now_year == show_year) {
            diff = now_day - first_cell_day;
        } else {
            diff = -days;
        }

        // Reduces diff modulo 14 to a spoke number: diff 17 gives 17 - 14 = 3, a turn of 3 x
        // 360/14 degrees.
        int real_diff = (diff) - (diff/14*14);

        Canvas c = new Canvas(r);

        Paint p = new Paint();
        c.drawBitmap(main_circle, 0, 0, p);

        // Normally the selector and inner circle turn to that spoke, and the reverse turn below
        // restores the canvas. With is_fix_dial this turn is skipped, so the reverse turn leaves
        // all later drawing rotated back by real_diff, bringing the day to the fixed selector.
        if (!is_fix_dial) c.rotate(real_diff*(360f/14), center, hline);
        c.drawBitmap(day_selector, center-selector_pad, 0, p);
        c.drawBitmap(inner_circle, 54, 37.5f, p);
        c.rotate(-real_diff*(360f/14), center, hline);

        // Array indexed by the Calendar day constants 1 to 7, matching the values in
        // FIRST_DAY_OF_WEEK.
        String name[] = DateFormatSymbols.getInstance().getShortWeekdays();

        TextPaint tp = new TextPaint();
        tp.setAntiAlias(true);
        tp.setColor(Color.WHITE);
        tp.setTextSize(50);
        tp.setTextAlign(Paint.Align.CENTER);

        Paint pl = new Paint();
        pl.setAntiAlias(true);
        pl.setColor(Color.WHITE);

        tp.setTextSize(30);
        tp.setTypeface(Typeface.create("Roboto Medium", Typeface.NORMAL));
        int day = 0;
        // Two passes of seven names fill all 14 spokes; the 14 rotations add up to 360 degrees, so
        // the canvas ends where it started and day returns to 0.
        for (int r_c = 0; r_c<2; r_c++) {
            for (int i : FIRST_DAY_OF_WEEK ) {
                if (name[i].length()> 2) tp.setTextSize(30);

                // Each name is drawn twice: first a translucent black shadow one pixel lower, then
                // the colored text. setColor restores full opacity for the second.
                tp.setColor(Color.BLACK);
                tp.setAlpha(85);
                c.drawText(name[i].toUpperCase(), center, 41, tp);
                tp.setAlpha(0);

                if (i==Calendar.SUNDAY || i == Calendar.SATURDAY)
                    tp.setColor(Color.rgb(229, 92, 92));
                else
                    tp.setColor(Color.WHITE);
                c.drawText(name[i].toUpperCase(), center, 40, tp);

                // This stroke width is what the divider line under the month name later uses.
                tp.setStrokeWidth(3);

                c.rotate(360f/14, center, hline);
                day+=1;
                if (day==14) day=0;
            }
        }

        tp.setTextSize(30);
        tp.setTypeface(Typeface.create("Roboto Light", Typeface.NORMAL));

        // theight is the gap between rings: 42 px in helix mode, 50 otherwise.
        int theight;
        if (_is_helix) theight =42; else theight = 50;
        TextPaint ltp = new TextPaint();
        ltp.setTypeface(Typeface.create("Roboto Light", Typeface.NORMAL));
        ltp.setTextSize(15);
        ltp.setColor(Color.GRAY);

        // рисуем стрелки часов
        if (show_watch) {
            // Hand lengths with center 334: seconds 294, minutes 244, hours 174 px.
            float second_hand = center-40.0f;
            float minute_hand = center-90.0f;
            float hour_hand = center-160.0f;

            c.save();
            // Clearing the matrix drops any dial rotation still on the canvas, so the hands use
            // plain coordinates; restore puts it back for the grid.
            c.setMatrix(null);

            if (_watch_render == null) _watch_render = new DDWatchRender();

            // The flag is the inverse of the argument, so the second hand is drawn only when
            // show_seconds is true.
            _watch_render.mAmbient = !show_seconds;

            _watch_render.drawArrows(c, center, hline, second_hand, minute_hand, hour_hand);
            c.restore();
        }
        // Six weeks of seven cells. i/2 puts weeks 0-1 on the outer ring, 2-3 on the middle one
        // and 4-5 on the inner one, and the 42 rotations of 360/14 make three full turns.
        for (int i=0; i<6;i++) {
            for (int d_in_w_c = 0; d_in_w_c <7; d_in_w_c++) {

                boolean this_month = (startCal.get(Calendar.MONTH) == show_month) ? true : false;
                boolean this_year = (startCal.get(Calendar.YEAR) == now_year) ? true : false;

                // Today needs the cell's month to be the shown month, its year the current year
                // and its day of year today's.
                boolean today = this_year && this_month && (startCal.get(Calendar.DAY_OF_YEAR)==now_day);

                float real_move = 0.0f;
                // In helix mode the radial offset grows by theight/14 per spoke, so each ring
                // spirals: with theight 42, spoke 7 sits at 100 + 21 = 121 instead of 100.
                if (_is_helix) real_move = (theight/14.0f)*day+100 ; else real_move = 100;

                if (today) {
                    pl.setStyle(Paint.Style.FILL);
                    pl.setColor(Color.rgb(229, 229, 229));
                    pl.setAlpha(255);
                    // Disc centered 10 px above the number's baseline, the same point the event
                    // arcs surround.
                    c.drawCircle(center, real_move -10 + i/2*theight, radius, pl);
                }

                tp.setColor(this_month ? Color.rgb(170,170,170) : Color.rgb(221, 221, 221));

                    // Holiday red replaces the grey; days outside the shown month get a paler red.
                    if (_show_holidays && _cs.isHolyDay(startCal, _show_off)) {
                        tp.setColor( this_month ? Color.rgb(229, 92, 92) : Color.rgb(229, 161, 161));
                    }
                String num = Integer.toString(startCal.get(Calendar.DAY_OF_MONTH));

                c.drawText(num, center, real_move+i/2*theight, tp);

                // One arc per returned calendar, splitting the circle around the number evenly.
                // Three calendars give arcs starting at 0, 120 and 240 degrees, each 120 wide, and
                // today's arcs are thicker.
                String ccs[] = _cs.isCalendarDay(startCal, _context,_used_cals_array);
                for (int cc_index=0;cc_index<ccs.length;cc_index++)
                {
                    final RectF oval = new RectF (center-radius, real_move-10+i/2*theight-radius,
                            center+radius, real_move-10+i/2*theight+radius);

                    pl.setColor(Color.rgb(115+cc_index*229,229+cc_index*92,117+cc_index*92));
                    pl.setStrokeWidth(today?4:2);
                    pl.setStyle(Paint.Style.STROKE);
                    c.drawArc  (oval, 360f/ccs.length*cc_index, 360f/ccs.length, false, pl);
                }

                // Advances after drawing so the next cell gets the following date.
                startCal.add(Calendar.DAY_OF_MONTH, 1);

                day+=1;
                if (day==14) day=0;
                // day becomes 1 or 8 right after the first cell of each week, so the week number
                // is drawn 35 px left of that cell. It is read from the already advanced date.
                if (_show_week_num && (day==8 || day==1)) c.drawText(Integer.toString(startCal.get(Calendar.WEEK_OF_YEAR)), center-35, real_move+i/2*theight, ltp);
                c.rotate(360f/14, center, hline);
            }
        }

        // Undoes the reverse turn left by a fixed dial so the month, year and buttons stand
        // upright; with a turning dial the canvas is already unrotated here.
        if (is_fix_dial) c.rotate(real_diff*(360f/14), center, hline);

        tp.setColor(Color.rgb(68,68,68));
        tp.setTypeface(Typeface.create("Roboto Bold", Typeface.BOLD));
        tp.setTextSize(30);
        // LLLL gives the standalone full month name in the default locale.
        SimpleDateFormat sdf = new SimpleDateFormat("LLLL");
        c.drawText(sdf.format(show_date).toUpperCase(), center, hline-18, tp);

        tp.setTextSize(62);
        tp.setFakeBoldText(true);
        sdf = new SimpleDateFormat("yyyy");
        c.drawText(sdf.format(show_date), center, hline+50, tp);

        c.drawLine(center-72, hline-5, center+72, hline-5, tp);

        // Previous-month arrow above the month name and next-month arrow below the year.
        c.drawBitmap(prev_month, center-next_month.getWidth()/2, hline-50-43, p);
        c.drawBitmap(next_month, center-next_month.getWidth()/2, hline+50+23, p);

        c.drawBitmap(pref_button, 590, 22, p);

        // With _is_override the dial is copied into a new bitmap through a paint with alpha
        // _transparent (0 to 255), and the first bitmap is recycled.
        if (_is_override) {
            Bitmap r2 = Bitmap.createBitmap(668, 657, Bitmap.Config.ARGB_8888);
            Canvas cc = new Canvas(r2);
            p.setAlpha(_transparent);
            cc.drawBitmap(r, 0, 0, p);
            r.recycle();
            r=null;
            return r2;
        }

        return r;
    }

    @Override
    public WidgetThemeParams getDefaultParams() {
        return null;
    }

    @Override
    protected int getWidgetLayout() {
        return R.layout.widget_imaginarium;
    }

    /**
     * Draws hour, minute and optional second hands at the current time. Each hand is three stacked
     * lines: a wide white outline, a grey core and a green bar whose length shows how far that
     * unit has run.
     */
    private class DDWatchRender {
        private boolean _is_rotator = true;
        private boolean _is_helix = false;
        private boolean _is_first_sunday = false;
        private boolean _show_week_num = true;

        private int MAX_X = 320;
        private int MAX_Y = 320;

        /**
         * When true the second hand is skipped.
         */
        boolean mAmbient;

        Paint mBackgroundPaint;
        Paint mHandPaint = new Paint();
        Paint mClockPaint;
        Paint mSubHandPaint;
        Paint mDigitPaint;

        Time mTime;

        private void drawArrows(Canvas c, float MIDDLE_X, float MIDDLE_Y, float hand_s, float hand_m, float c_hour) {
            // рисуем стрелки часов
            mTime.setToNow();

            // Canvas angle 0 points right, so a -90 turn makes 0 degrees the top; drawArrows never
            // undoes this turn, and the caller's restore removes it.
            c.rotate(-90, MIDDLE_X, MIDDLE_Y);

            // рисуем часовую стрелку
            c.save();
            // Hour angle over 12 hours: 15:30 gives (900 + 30) / 720 x 360 = 465, the same as 105
            // degrees, between 3 and 4.
            c.rotate ((mTime.hour*60.0f+mTime.minute) / (float)(12*60)*360.0f, MIDDLE_X, MIDDLE_Y);

            c.drawLine (MIDDLE_X, MIDDLE_Y, MIDDLE_X+c_hour, MIDDLE_Y, mHandPaint);

            c.drawLine (MIDDLE_X, MIDDLE_Y, MIDDLE_X+c_hour, MIDDLE_Y, mClockPaint);
            // The green bar covers hour/24 of the hand; at 18:00 it is 0.75 x 174 = 130.5 px.
            c.drawLine (MIDDLE_X, MIDDLE_Y, MIDDLE_X+(c_hour*((float)mTime.hour/24.0f)), MIDDLE_Y, mSubHandPaint);

            c.restore();

            // рисуем минутную!
            c.save();
            // The minute angle uses whole minutes only, so the hand moves once a minute.
            c.rotate ((float)mTime.minute / (float)60 * 360.0f, MIDDLE_X, MIDDLE_Y);

            c.drawLine (MIDDLE_X, MIDDLE_Y, MIDDLE_X+hand_m, MIDDLE_Y, mHandPaint);
            c.drawLine (MIDDLE_X, MIDDLE_Y, MIDDLE_X+hand_m, MIDDLE_Y, mClockPaint);
            c.drawLine (MIDDLE_X, MIDDLE_Y, MIDDLE_X+(hand_m*((float)mTime.minute/(float)60)), MIDDLE_Y, mSubHandPaint);

            c.restore();

            if (!mAmbient) {
                // рисуем секундную!
                c.save();
                c.rotate ((float)mTime.second / (float)60 * 360.0f, MIDDLE_X, MIDDLE_Y);
                c.drawLine (MIDDLE_X, MIDDLE_Y, MIDDLE_X+hand_s, MIDDLE_Y, mHandPaint);
                c.drawLine (MIDDLE_X, MIDDLE_Y, MIDDLE_X+hand_s, MIDDLE_Y, mClockPaint);
                c.drawLine (MIDDLE_X, MIDDLE_Y, MIDDLE_X+(hand_s*((float)mTime.second/(float)60)), MIDDLE_Y, mSubHandPaint);
                c.restore();
            }
            // Black disc of radius 70 drawn last, over the inner ends of the hands.
            c.drawCircle(MIDDLE_X, MIDDLE_Y, 70, mDigitPaint);
        }

        public DDWatchRender() {
            mHandPaint.setColor(Color.WHITE);
            mHandPaint.setStrokeWidth(20);
            mHandPaint.setAntiAlias(true);
            mHandPaint.setStrokeCap(Paint.Cap.ROUND);

            mClockPaint = new Paint();
            mClockPaint.setColor(Color.rgb(85, 85, 85));
            mClockPaint.setAntiAlias(true);
            mClockPaint.setStrokeWidth(12);
            mClockPaint.setStrokeCap(Paint.Cap.ROUND);

            mSubHandPaint = new Paint();
            mSubHandPaint.setColor(Color.rgb(68, 164, 68));
            mSubHandPaint.setStrokeWidth(10);
            mSubHandPaint.setAntiAlias(true);
            mSubHandPaint.setStrokeCap(Paint.Cap.ROUND);

            mDigitPaint = new Paint();
            mDigitPaint.setColor(Color.BLACK);
            mDigitPaint.setAntiAlias(true);

            mTime = new Time();
        }
    }
}
