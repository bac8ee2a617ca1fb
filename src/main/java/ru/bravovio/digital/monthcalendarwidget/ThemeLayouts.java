/*
 * Singleton registry that maps a theme's system name to code that draws a widget with that theme
 * or passes it a user action. The private constructor fills two maps once in fillLayouts: names to
 * RunnableThemeDrawing and names to RunnableThemeReceiving. Each entry builds a fresh theme object
 * per call from the context, widget id and CalendarService. drawThemeMethod and actionThemeMethod
 * look the name up and report false or 0 when it is not registered.
 */
package ru.bravovio.digital.monthcalendarwidget;

import android.content.Context;
import android.content.Intent;

import java.util.HashMap;

import ru.bravovio.digital.monthcalendarwidget.helpers.CalendarService;
import ru.bravovio.digital.monthcalendarwidget.helpers.RunnableThemeDrawing;
import ru.bravovio.digital.monthcalendarwidget.helpers.RunnableThemeReceiving;
import ru.bravovio.digital.monthcalendarwidget.themes.AgendaCalendarWidget;
import ru.bravovio.digital.monthcalendarwidget.themes.CleanCalendar;
import ru.bravovio.digital.monthcalendarwidget.themes.DarkImaginariumCalendarTheme;
import ru.bravovio.digital.monthcalendarwidget.themes.GlassCalendar;
import ru.bravovio.digital.monthcalendarwidget.themes.ImaginariumCalendarTheme;
import ru.bravovio.digital.monthcalendarwidget.themes.ModernCalendar;
import ru.bravovio.digital.monthcalendarwidget.themes.NewThemeCalendarWidget;
import ru.bravovio.digital.monthcalendarwidget.themes.YearariumCalendarTheme;

public class ThemeLayouts {

    /**
     * Created eagerly when the class loads, so both maps are filled before getInstance first
     * returns.
     */
    private static final ThemeLayouts ourInstance = new ThemeLayouts();
    /**
     * Maps a theme's system name to a drawing callback; filled only by fillLayouts and never
     * changed afterwards.
     */
    private final HashMap<String, RunnableThemeDrawing> _theme_drawer;
    /**
     * Maps a theme's system name to an action callback that returns the theme's int result.
     */
    private final HashMap<String, RunnableThemeReceiving> _theme_actions;

    public static ThemeLayouts getInstance() {
        return ourInstance;
    }

    private ThemeLayouts() {
        _theme_drawer = new HashMap<>();
        _theme_actions = new HashMap<>();
        fillLayouts();
    }



    /**
     * Both maps get the same eight names. Several names differ from their classes: "original"
     * draws GlassCalendar, "new" draws ModernCalendar and "new_theme" draws
     * NewThemeCalendarWidget.
     */
    private void fillLayouts() {
        // A new AgendaCalendarWidget is built on every draw, so nothing is cached between redraws
        // of the same widget.
        _theme_drawer.put("agenda_theme", new RunnableThemeDrawing() {
            @Override
            public void run(Context _context, int appWidgetId, CalendarService calendarService) {
                new AgendaCalendarWidget(_context, appWidgetId, calendarService).drawWidget();
            }
        });
        // The same pattern repeats for each remaining name: build the theme object for this
        // widget, then call drawWidget.
        _theme_drawer.put("imaginarium", new RunnableThemeDrawing() {
            @Override
            public void run(Context _context, int appWidgetId, CalendarService calendarService) {
                new ImaginariumCalendarTheme(_context, appWidgetId, calendarService).drawWidget();
            }
        });
        _theme_drawer.put("darkimaginarium", new RunnableThemeDrawing() {
            @Override
            public void run(Context _context, int appWidgetId, CalendarService calendarService) {
                new DarkImaginariumCalendarTheme(_context, appWidgetId, calendarService).drawWidget();
            }
        });
        _theme_drawer.put("yeararium", new RunnableThemeDrawing() {
            @Override
            public void run(Context _context, int appWidgetId, CalendarService calendarService) {
                new YearariumCalendarTheme(_context, appWidgetId, calendarService).drawWidget();
            }
        });
        _theme_drawer.put("original", new RunnableThemeDrawing() {
            @Override
            public void run(Context _context, int appWidgetId, CalendarService calendarService) {
                new GlassCalendar(_context, appWidgetId, calendarService).drawWidget();
            }
        });
        // "new_theme" and "new" are separate keys for separate classes; a lookup needs the exact
        // system name.
        _theme_drawer.put("new_theme", new RunnableThemeDrawing() {
            @Override
            public void run(Context _context, int appWidgetId, CalendarService calendarService) {
                new NewThemeCalendarWidget(_context, appWidgetId, calendarService).drawWidget();
            }
        });
        _theme_drawer.put("new", new RunnableThemeDrawing() {
            @Override
            public void run(Context _context, int appWidgetId, CalendarService calendarService) {
                new ModernCalendar(_context, appWidgetId, calendarService).drawWidget();
            }
        });
        _theme_drawer.put("clean", new RunnableThemeDrawing() {
            @Override
            public void run(Context _context, int appWidgetId, CalendarService calendarService) {
                new CleanCalendar(_context, appWidgetId, calendarService).drawWidget();
            }
        });



        // Each action also builds a fresh theme object, so this class keeps no state between an
        // action and the next draw.
        _theme_actions.put("agenda_theme", new RunnableThemeReceiving() {
            @Override
            public int run(Context _context, int appWidgetId, CalendarService calendarService, String actionType, long[] params) {
                // Returns whatever receiveAction yields; actionThemeMethod passes that int
                // straight back to its caller.
                return new AgendaCalendarWidget(_context,
                        appWidgetId, calendarService).receiveAction(actionType, params);
            }
        });
        _theme_actions.put("imaginarium", new RunnableThemeReceiving() {
            @Override
            public int run(Context _context, int appWidgetId, CalendarService calendarService, String actionType, long[] params) {
                return new ImaginariumCalendarTheme(_context,
                        appWidgetId, calendarService).receiveAction(actionType, params);
            }
        });
        _theme_actions.put("darkimaginarium", new RunnableThemeReceiving() {
            @Override
            public int run(Context _context, int appWidgetId, CalendarService calendarService, String actionType, long[] params) {
                return new DarkImaginariumCalendarTheme(_context,
                        appWidgetId, calendarService).receiveAction(actionType, params);
            }
        });
        _theme_actions.put("yeararium", new RunnableThemeReceiving() {
            @Override
            public int run(Context _context, int appWidgetId, CalendarService calendarService, String actionType, long[] params) {
                return new YearariumCalendarTheme(_context,
                        appWidgetId, calendarService).receiveAction(actionType, params);
            }
        });
        _theme_actions.put("new_theme", new RunnableThemeReceiving() {
            @Override
            public int run(Context _context, int appWidgetId, CalendarService calendarService, String actionType, long[] params) {
                return new NewThemeCalendarWidget(_context,
                        appWidgetId, calendarService).receiveAction(actionType, params);
            }
        });
        _theme_actions.put("original", new RunnableThemeReceiving() {
            @Override
            public int run(Context _context, int appWidgetId, CalendarService calendarService, String actionType, long[] params) {
                return new GlassCalendar(_context,
                        appWidgetId, calendarService).receiveAction(actionType, params);
            }
        });
        _theme_actions.put("clean", new RunnableThemeReceiving() {
            @Override
            public int run(Context _context, int appWidgetId, CalendarService calendarService, String actionType, long[] params) {
                return new CleanCalendar(_context,
                        appWidgetId, calendarService).receiveAction(actionType, params);
            }
        });
        // Maps "new" to ModernCalendar, matching the drawing map above, so both maps stay in step
        // for every name.
        _theme_actions.put("new", new RunnableThemeReceiving() {
            @Override
            public int run(Context _context, int appWidgetId, CalendarService calendarService, String actionType, long[] params) {
                return new ModernCalendar(_context,
                        appWidgetId, calendarService).receiveAction(actionType, params);
            }
        });
    }

    //Рисуем

    public boolean drawThemeMethod(String theme, Context _context, int appWidgetId, CalendarService calendarService) {
        // Checks the name before calling, so an unregistered name such as "missing" draws nothing
        // and returns false instead of failing on a null entry.
        if (_theme_drawer.containsKey(theme)) {
            _theme_drawer.get(theme).run(_context, appWidgetId, calendarService);
            return true;
        } else
            return false;
    }


    public int actionThemeMethod(String theme, Context _context, int appWidgetId, CalendarService calendarService, String action, Intent intent) {
        // An unregistered theme returns 0 without reading the intent at all.
        if (_theme_actions.containsKey(theme)) {
            long[] _p = null;
            // The long array is read only when the extras carry a "params" key. Otherwise the
            // theme receives null, including when the intent itself is null.
            if (intent != null && intent.getExtras() != null && intent.getExtras().containsKey("params")) {
                _p = intent.getLongArrayExtra("params");
            }
            // The action string is passed through unchanged; interpreting it is left to the
            // theme's receiveAction.
            return _theme_actions.get(theme).run(_context, appWidgetId, calendarService, action, _p);
        } else
            return 0;
    }
}
