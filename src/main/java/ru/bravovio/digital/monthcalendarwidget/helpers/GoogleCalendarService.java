/*
 * Reads device calendar events through the content provider into a cache keyed by local day
 * number, then answers per-day counts and event arrays from that cache. Days off are weekends,
 * overridden by dates read from an XML resource. load and loadCalendarsCache have to run first;
 * before that, isHolyDay knows only weekends and the day queries return empty arrays. The holiday
 * map is static, so it is filled once and shared by every instance.
 */
package ru.bravovio.digital.monthcalendarwidget.helpers;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.provider.CalendarContract;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.TimeZone;

import org.xmlpull.v1.XmlPullParser;

import ru.bravovio.digital.monthcalendarwidget.R;

public class GoogleCalendarService implements CalendarService {

    @Override
    public boolean isHolyDay(Calendar day, boolean useTransfers) {
        // Saturday and Sunday are days off by default; a matching XML entry overrides this either
        // way, but only when useTransfers is set.
        boolean holy = day.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY || day.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY;

        if (_holies != null) {
            if (useTransfers) {
                // Key form is month.day.year, with the month counted from one and no zero padding,
                // the same order load builds from the XML attributes.
                String key = (day.get(Calendar.MONTH) + 1) + "." + day.get(Calendar.DAY_OF_MONTH) + "." + day.get(Calendar.YEAR);
                if (_holies.containsKey(key)) holy = _holies.get(key);
            }
        }
        return holy;
    }

    @Override
    public String[] isCalendarDay(Calendar day, Context context, String[] calendarsId) {
        // Noon of the asked day feeds dayKey, so a summer-time shift cannot move the key into a
        // neighbouring day.
        GregorianCalendar cmp = new GregorianCalendar(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DATE), 12, 0);
        cmp.setTimeZone(TimeZone.getDefault());
        int len = 0;

        if (_cached_cals != null) {
            long key = dayKey(cmp.getTime().getTime());
            if (_cached_cals.containsKey(key))
                len = _cached_cals.get(key).size();
        }

        // Only the length carries meaning: it is the number of events filed under the day, and
        // every element is null. No cache or no entry gives an empty array.
        return new String[len];
    }

    @Override
    public EventData[] dayEvents(Calendar day, Context context, String[] calendarsId) {
        ArrayList<EventData> list = new ArrayList<EventData>();
        GregorianCalendar cmp = new GregorianCalendar(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DATE), 12, 0);
        if (_cached_cals != null) {
            long key = dayKey(cmp.getTime().getTime());
            if (_cached_cals.containsKey(key))
                list = _cached_cals.get(key);
        }
        // Empty when the cache is not built or the day has no events.
        return list.toArray(new EventData[list.size()]);
    }

    @Override
    public void load(Context context) {
        // Runs once per process: _holies is static, so later calls on any instance keep the first
        // map.
        if (_holies == null) {
            _holies = new HashMap<String, Boolean>();
            // Any exception ends the walk and keeps the dates read so far.
            try (XmlResourceParser xmlPullParser = context.getResources().getXml(R.xml.factory_calendar)) {
                while (xmlPullParser != null && xmlPullParser.getEventType() != XmlPullParser.END_DOCUMENT) {
                    if (xmlPullParser != null && xmlPullParser.getEventType() == XmlPullParser.START_TAG) {
                        // Each date start tag maps its key to true when its value attribute is
                        // "holy" and to false for any other value.
                        if (xmlPullParser.getName().equals("date")) {
                            String key = xmlPullParser.getAttributeValue(null, "month") + "." +
                                    xmlPullParser.getAttributeValue(null, "day") + "." +
                                    xmlPullParser.getAttributeValue(null, "year");
                            _holies.put(key, xmlPullParser.getAttributeValue(null, "value").equals("holy"));
                        }
                    }
                    xmlPullParser.next();
                }
            } catch (final Exception ex) {
            }
        }
    }

    @Override
    public void loadCalendarsCache(Context context, String[] calendarsId, boolean checkCalendars) {
        // With no ids and checkCalendars false the call returns at once, leaving any earlier cache
        // in place, or none.
        if(!checkCalendars && calendarsId.length == 0) return;

        // Each full call replaces the cache, so days from an earlier load do not linger.
        _cached_cals = new HashMap<Long, ArrayList<EventData>>();
        String[] PROJECTION = new String[]{
                CalendarContract.Events._ID,
                CalendarContract.Events.CALENDAR_ID,
                CalendarContract.Events.DTSTART,
                CalendarContract.Events.DTEND, CalendarContract.Events.TITLE,
                CalendarContract.Events.DESCRIPTION,
                CalendarContract.Events.ALL_DAY,
                CalendarContract.Events.DISPLAY_COLOR};

        String customSelect = "";
        // Ids are quoted and joined, e.g. {"1","4"} gives CALENDAR_ID in ('1','4'); with no ids
        // the selection stays empty and events from every calendar are read.
        if(calendarsId.length != 0){
            customSelect = "(" + CalendarContract.Events.CALENDAR_ID  +" in ('" + TextUtils.join("','", calendarsId) + "') )";
        }

        Cursor cursor = context.getContentResolver().query(
                CalendarContract.Events.CONTENT_URI, PROJECTION,
                customSelect, null, CalendarContract.Events.DTSTART);
        // Rows arrive sorted by start time, so each day's list is in start order.
        if (cursor != null && cursor.moveToFirst()) {
            do {
                EventData dt = new EventData(cursor.getLong(0),
                        cursor.getString(1), cursor.getLong(2),
                        cursor.getLong(3), cursor.getString(4),
                        cursor.getString(5), cursor.getShort(6),
                        cursor.getLong(7));
                fileByDay(dt, _cached_cals);
            } while (cursor.moveToNext());
        }
        if (cursor != null)
            cursor.close();
    }

    @Override
    public CalendarInfo[] getAvailableCalendars(Context context) {
        Cursor cur;
        CalendarInfo[] list = new CalendarInfo[0];
        String[] PROJECTION = new String[]{CalendarContract.Calendars._ID, CalendarContract.Calendars.NAME};
        cur = context.getContentResolver().query(CalendarContract.Calendars.CONTENT_URI, PROJECTION, null, null, null);
        if (cur != null && cur.moveToFirst()) {
            // Sized from the row count and filled in cursor order; a missing name becomes an empty
            // string and a missing id becomes "-1". No cursor or no rows gives an empty array.
            list = new CalendarInfo[cur.getCount()];
            int j = 0;
            final int nameIndex = cur.getColumnIndex(CalendarContract.Calendars.NAME);
            final int idIndex = cur.getColumnIndex(CalendarContract.Calendars._ID);
            do {
                list[j] = new CalendarInfo(cur.getString(nameIndex) == null ? "" : cur.getString(nameIndex), cur.getString(idIndex) == null ? "-1" : cur.getString(idIndex));
                j++;
            }
            while (cur.moveToNext());
        }
        if (cur != null)
            cur.close();

        return list;
    }

    /**
     * Files an event under every local day it spans, so one event can sit in several lists; the
     * grid's cache and the agenda list both file this way. Timed events add the zone's offset at
     * their start (summer time included) before dividing, so the key is the local day: with +3h,
     * a start at 22:00 UTC on day 100 lands on key 101. All-day events are stored from UTC
     * midnight and keep their UTC date. The span is counted on the same scale: timed events add
     * one so the start day counts, and an all-day event ends at midnight of the next day, so one
     * day gives 1 - 0 = 1.
     */
    static void fileByDay(EventData event, HashMap<Long, ArrayList<EventData>> days) {
        long offset = event.getAllDay() ? 0 : TimeZone.getDefault().getOffset(event.getDtStart());
        long startblock = (event.getDtStart() + offset) / (24 * 60 * 60 * 1000L);
        int len = (int) (((event.getDtEnd() + offset) / (24 * 60 * 60 * 1000L)) - startblock)
                + (event.getAllDay() ? 0 : 1);
        for (int pos = 0; pos < len; pos++) {
            if (!days.containsKey(startblock + pos)) {
                days.put(startblock + pos, new ArrayList<EventData>());
            }
            days.get(startblock + pos).add(event);
        }
    }

    /**
     * The key fileByDay files a day under, from a moment inside that day (its noon, safe against
     * summer time): (time + raw offset) / 86,400,000.
     */
    static long dayKey(long insideTheDay) {
        return (insideTheDay + TimeZone.getDefault().getRawOffset()) / (24 * 60 * 60 * 1000);
    }

    /**
     * Day key to the events filed under it by fileByDay; null until loadCalendarsCache gets past
     * its early return.
     */
    private HashMap<Long, ArrayList<EventData>> _cached_cals;

    /**
     * Date key to whether that date is a day off, read from the factory calendar XML; null until
     * load runs.
     */
    public static HashMap<String, Boolean> _holies;
}
