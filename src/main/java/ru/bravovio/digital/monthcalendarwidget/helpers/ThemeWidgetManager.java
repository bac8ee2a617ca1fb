/*
 * Loads every theme in the themes XML resource into a map keyed by system name, then binds themes
 * to single widgets through the default shared preferences. Per-widget settings live under keys of
 * the form name|widgetId: getThemeName reads them, WidgetThemeInfo.setWidgetId loads them into the
 * stored theme, and removeWidgetSettings deletes them. Each returned WidgetThemeInfo is the one
 * instance held in the map, so binding it to another widget overwrites the values earlier callers
 * see. Next and previous navigation follow the map's iteration order, not the XML order.
 */
package ru.bravovio.digital.monthcalendarwidget.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.XmlResourceParser;
import android.preference.PreferenceManager;

import java.util.HashMap;
import java.util.Set;

import org.xmlpull.v1.XmlPullParser;

import ru.bravovio.digital.monthcalendarwidget.MonthCalendarWidget;
import ru.bravovio.digital.monthcalendarwidget.R;

public class ThemeWidgetManager {
    private final Context _context;
    private final HashMap<String, WidgetThemeInfo> _themes;
    private final SharedPreferences _sp;

    public ThemeWidgetManager(Context context) {
        _context = context;
        _themes = new HashMap<>();
        _sp = PreferenceManager.getDefaultSharedPreferences(_context);
        loadThemesXml();
    }

    private void loadThemesXml() {
        WidgetThemeInfo currentTheme = null;
        // This counter is never reset between themes, so each param gets a distinct order index
        // across the whole file.
        int paramInd = 0;
        // Try-with-resources closes the parser. Any exception ends parsing, and only themes whose
        // end tag was already reached stay in the map.
        try (XmlResourceParser xml = _context.getResources().getXml(R.xml.themes)) {

            // Parser event loop: a theme is built between its start and end tags and is stored
            // only when its end tag arrives, replacing any earlier theme with the same system
            // name.
            while ((xml != null ? xml.getEventType() : 0) != XmlPullParser.END_DOCUMENT) {
                if ((xml != null ? xml.getEventType() : 0) == XmlPullParser.START_TAG &&
                        xml.getName().equals("theme")) {
                    currentTheme = new WidgetThemeInfo();
                    currentTheme.set_system_name(
                            xml.getAttributeValue(null, "system_name"));
                } else if (xml.getEventType() == XmlPullParser.END_TAG &&
                        xml.getName().equals("theme")) {
                    if (currentTheme != null) {
                        _themes.put(currentTheme.get_system_name(), currentTheme);
                        currentTheme = null;
                    }
                } else if (currentTheme != null) {
                    if (xml.getEventType() == XmlPullParser.START_TAG &&
                            xml.getName().equals("name")) {
                        currentTheme.set_name(xml.getAttributeValue(null, "value"));
                    } else if (xml.getEventType() == XmlPullParser.START_TAG &&
                            xml.getName().equals("param")) {
                        String paramName = xml.getAttributeValue(null, "name");
                        String paramSysName = xml.getAttributeValue(null, "system_key");
                        String paramDataType = xml.getAttributeValue(null, "type");
                        String paramEditor = xml.getAttributeValue(null, "editor");
                        String paramDefaultValue = xml.getAttributeValue(null, "default_value");
                        String paramMinValue = xml.getAttributeValue(null, "min");
                        String paramMaxValue = xml.getAttributeValue(null, "max");
                        // Missing min and max attributes default to the range 0 to 100, which only
                        // integer params use.
                        if (paramMinValue == null)
                            paramMinValue = "0";
                        if (paramMaxValue == null)
                            paramMaxValue = "100";
                        WidgetParam newParam = WidgetParam.createInstance(paramName,
                                paramSysName,
                                paramDataType,
                                paramEditor,
                                paramDefaultValue,
                                paramMinValue,
                                paramMaxValue,
                                paramInd++);
                        // Params are keyed by system_key, so a duplicate key replaces the earlier
                        // param, and an unrecognized type stores null.
                        currentTheme.getParams().put(paramSysName, newParam);
                    }

                }

                xml.next();
            }
        } catch (Exception e) {
        }
    }

    public WidgetThemeInfo[] getThemesList() {
        return _themes.values().toArray(new WidgetThemeInfo[0]);
    }

    /**
     * Deletes every preference whose key ends with |widgetId. For id 5, theme|5 is removed but
     * theme|15 is not, because the bar must come right before the id.
     */
    public static void removeWidgetSettings(Context context, int widgetId) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        if (sp.getAll() == null) {
            return;
        }
        Set<String> keys = sp.getAll().keySet();
        SharedPreferences.Editor editor = sp.edit();
        for (String key : keys) {
            if (key.endsWith("|" + widgetId)) {
                editor.remove(key);
            }
        }
        editor.apply();
    }

    public WidgetThemeInfo getWidgetThemeInfo(int widgetId) {
        String theme_name = getThemeName(widgetId);

        WidgetThemeInfo result = _themes.get(theme_name);
        result.setWidgetId(widgetId, _sp);

        return result;
    }

    private String getThemeName(int widgetId) {
        String result = _sp.getString("current_theme|" + widgetId, MonthCalendarWidget.DefaultTheme);
        // A stored theme name beginning with tp_ is not used directly; the system name is then
        // read from current_theme_name|id.
        if(result.startsWith("tp_")) {
            result = _sp.getString("current_theme_name|" + widgetId, MonthCalendarWidget.DefaultTheme);
        }
        return result;
    }

    /**
     * Returns the theme after the current one in map order and wraps to the first; if the current
     * theme is not in the map, it is returned unchanged. With keys a, b, c: current b gives c,
     * while current c leaves the ! marker set and gives a.
     */
    public WidgetThemeInfo getNextOrFirstTheme(WidgetThemeInfo currentTheme) {
        String first = null;
        String next = null;
        for (String theme_name: _themes.keySet()) {
            if(first == null){
                first = theme_name;
            }
            // The ! marker means the current theme was matched on the previous key, so this key is
            // the answer.
            if (next != null && next.equals("!")) {
                next = theme_name;
                break;
            }
            if (theme_name.equals(currentTheme.get_system_name())) {
                next = "!";
            }
        }
        if (next == null)
            return currentTheme;
        else{
            if(next.equals("!"))
                next = first;

            WidgetThemeInfo nextTheme = _themes.get(next);
            nextTheme.setWidgetId(currentTheme.get_widget_id(), _sp);

            return nextTheme;
        }
    }

    /**
     * Returns the key before the current one in map order. When the current theme is first or not
     * found, it falls back to the last key, and only an empty map returns the current theme. With
     * keys a, b, c: current b gives a, current a gives c.
     */
    public WidgetThemeInfo getPrevOrFirstTheme(WidgetThemeInfo currentTheme) {
        String last = null;
        String prev = null;
        for (String theme_name: _themes.keySet()) {
            if (theme_name.equals(currentTheme.get_system_name())) {
                prev = last;
            }
            last = theme_name;
        }
        if (prev == null)
            prev = last;

        if (prev == null)
            return currentTheme;
        else{
            WidgetThemeInfo prevTheme = _themes.get(prev);
            prevTheme.setWidgetId(currentTheme.get_widget_id(), _sp);

            return prevTheme;
        }
    }
}
