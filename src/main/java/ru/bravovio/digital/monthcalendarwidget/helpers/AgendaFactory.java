package ru.bravovio.digital.monthcalendarwidget.helpers;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.provider.CalendarContract;
import android.util.TypedValue;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;

import ru.bravovio.digital.monthcalendarwidget.R;

/**
 * RemoteViewsFactory that supplies the list of agenda items.
 */
public class AgendaFactory implements RemoteViewsService.RemoteViewsFactory {

    private final Context _context;
    private final int _widgetID;
    private final String _cals_ids;
    private final boolean _use_google;
    /**
     * Day number, not a timestamp: the local day number events are filed under, here (noon of the
     * day + raw offset) divided by 86,400,000. It is fixed for the life of this factory.
     */
    private final Long _current_day;

    private HashMap<Long, ArrayList<EventData>> _events;

    public final static String SELECTED_DAY = "selected_day";
    public final static String DAY_SELECT = "day_select";
    public final static String CSIDS = "csids";
    public final static String CSUSE = "csuse";
    public final static String DAY_DELTA = "change_delta";

    public AgendaFactory(Context c, Intent intent) {
        _context = c;
        _widgetID = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
                AppWidgetManager.INVALID_APPWIDGET_ID);

        _cals_ids = intent.getStringExtra(CSIDS);
        _use_google = intent.getBooleanExtra(CSUSE, true);
        Calendar today = Calendar.getInstance();
        GregorianCalendar cmp = new GregorianCalendar(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DATE) + 1);
        // The extra, like the default, is local midnight after the asked day; 12 hours earlier is
        // that day's noon, whose key is the one onDataSetChanged files that day's events under.
        _current_day = GoogleCalendarService.dayKey(intent.getLongExtra(SELECTED_DAY, cmp.getTime().getTime()) - 12 * 60 * 60 * 1000);
    }

    @Override
    public void onCreate() {

        // The map is created here and only cleared in onDataSetChanged, so onCreate must run
        // before any refresh.
        _events = new HashMap<Long, ArrayList<EventData>>();
    }

    @Override
    public void onDataSetChanged() {
        _events.clear();

        // Refresh the cached agenda items.
        String[] PROJECTION = new String[]{
                CalendarContract.Events._ID,
                CalendarContract.Events.CALENDAR_ID,
                CalendarContract.Events.DTSTART,
                CalendarContract.Events.DTEND,
                CalendarContract.Events.TITLE,
                CalendarContract.Events.DESCRIPTION,
                CalendarContract.Events.ALL_DAY,
                CalendarContract.Events.DISPLAY_COLOR
        };

        String customSelect = "";
        // As on the grid: the chosen calendars when any are chosen, every calendar (the empty
        // selection) when none is, and none when device calendars are off (no ids, so in ('')).
        // The string goes between the quotes as it is, so several ids must already be joined with
        // quote-comma-quote.
        if (!_use_google || _cals_ids.length() > 0){
            customSelect = "(" + CalendarContract.Events.CALENDAR_ID  +" in ('" + _cals_ids + "') )";
        }

        Cursor cursor = _context.getContentResolver().query(CalendarContract.Events.CONTENT_URI, PROJECTION, customSelect, null, CalendarContract.Events.DTSTART);

        if (cursor != null && cursor.moveToFirst()) {
            do {
                EventData data = new EventData(cursor.getLong(0), cursor.getString(1), cursor.getLong(2), cursor.getLong(3), cursor.getString(4), cursor.getString(5), cursor.getShort(6), cursor.getLong(7));
                GoogleCalendarService.fileByDay(data, _events);
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }
    }

    @Override
    public void onDestroy() {
        // no-op
    }

    @Override
    public int getCount() {
        // A day with no events still has one row: the "no items" view.
        if (_events.containsKey(_current_day)) return _events.get(_current_day).size();
        else return 1;
    }

    @Override
    public RemoteViews getViewAt(int position) {
        if (_events.containsKey(_current_day) && position < _events.get(_current_day).size()) {
            // Construct a remote views item based on the event item XML file,
            // and set the text based on the event.

            EventData event = _events.get(_current_day).get(position);
            RemoteViews rv = new RemoteViews(_context.getPackageName(),
                    getAgendaItemLayout());
            rv.setTextViewText(R.id.title_text,  event.getTitle());
            rv.setTextViewText(R.id.time_text,  event.getTimeString());
            setEventColor(event, rv);

            // Fill-in intent carrying the id of the clicked event.
            final Intent fillInIntent = new Intent();
            // The "params" extra is a one-element array holding the event id. It is merged into
            // the click template of the list.
            fillInIntent.putExtra("params", new long[]{event.getId()});
            rv.setOnClickFillInIntent(R.id.agenda_layout, fillInIntent);
            return rv;
        } else if (!_events.containsKey(_current_day)){
            RemoteViews rv = new RemoteViews(_context.getPackageName(), R.layout.agenda_no_items);
            rv.setTextViewText(R.id.textView, _context.getText(R.string.no_items));
            rv.setTextViewTextSize(R.id.textView, TypedValue.COMPLEX_UNIT_SP , 34);
            rv.setTextColor(R.id.textView, getNoItemsColor());
            return rv;
        }
        return null;
    }

    /**
     * Hooks that GlassAgendaFactory overrides to change the row look.
     */
    protected void setEventColor(EventData event, RemoteViews rv){
        rv.setInt(R.id.event_color, "setBackgroundColor", event.getEventColor());
    }

    protected int getNoItemsColor(){
        return Color.rgb(205, 205, 205);
    }

    protected int getAgendaItemLayout(){
        return R.layout.agenda_item;
    }
    @Override
    public RemoteViews getLoadingView() {
        return null;
    }

    @Override
    public int getViewTypeCount() {
        // Two row layouts: an event item and the "no items" message.
        return 2;
    }

    @Override
    public long getItemId(int position) {
        // The row position is used as the id.
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

}
