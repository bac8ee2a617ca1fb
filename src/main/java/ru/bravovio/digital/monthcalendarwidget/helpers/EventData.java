/*
 * Immutable record of one calendar event as read from a provider row, with helpers that turn its
 * times into the text shown in an agenda row.
 */
package ru.bravovio.digital.monthcalendarwidget.helpers;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Event data
 */
public class EventData {
    private final long _id;
    private final long _dt_start;
    private final long _dt_end;
    private final String _title;
    private final String _desc;
    private final short _all_date;
    private final int _eventColor;
    private final String _calendar_id;

    public EventData(long _id, String _cid, long _dt_start, long _dt_end, String _title, String _desc, short _all_date, long _event_color) {
        this._id = _id;
        this._calendar_id = _cid;
        this._dt_start = _dt_start;
        this._dt_end = _dt_end;
        this._title = _title;
        this._desc = _desc;
        this._all_date = _all_date;
        // A colour of 0 becomes -1, which is opaque white; any other value is cut to int, keeping
        // its low 32 ARGB bits.
        this._eventColor = (int)(_event_color == 0 ? -1 : _event_color);
    }

    public int getEventColor(){ return _eventColor; }

    public String getTimeString(){
        Date startDate = new Date(_dt_start);
        Date endDate = new Date(_dt_end);

        SimpleDateFormat fomatter = new SimpleDateFormat("HH:mm");

        // All-day events show "--:--"; all others show start and end as 24-hour times in the
        // device zone, e.g. "09:00 10:30".
        return _all_date == 1 ? "--:--" : fomatter.format(startDate) + " " + fomatter.format(endDate);
    }
    public String getTitle() {
        return _title;
    }
    public long getId() {
        return _id;
    }
    public long getDtStart() {
        return _dt_start;
    }
    public long getDtEnd() {
        return _dt_end;
    }
    public boolean getAllDay() {
        return _all_date == 1;
    }




}
