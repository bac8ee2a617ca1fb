/*
 * Holds one theme's display name, system name and param map, and moves param values between that
 * map and shared preferences for a given widget. setWidgetId loads stored values into the params,
 * and applyToWidget saves them back along with the current_theme key that selects this theme for
 * the widget.
 */
package ru.bravovio.digital.monthcalendarwidget.helpers;

import android.content.SharedPreferences;

public class WidgetThemeInfo {
    private String _name;

    public int get_widget_id() {
        return _widget_id;
    }

    private String _system_name;
    /**
     * Zero until setWidgetId is called.
     */
    private int _widget_id;
    private WidgetThemeParams _params;

    public WidgetThemeInfo(){
        _params = new WidgetThemeParams();
    }

    /**
     * Copies the names but shares the source's param map object, so a change to a param in one is
     * seen in the other.
     */
    public WidgetThemeInfo(WidgetThemeInfo toCopy){
        set_name(toCopy.get_name());
        set_system_name(toCopy.get_system_name());
        setParams(toCopy.getParams());
    }

    /**
     * Gives the copy its own param map and leaves the origin's map untouched.
     */
    public static WidgetThemeInfo createNewTheme(WidgetThemeInfo origin, WidgetThemeParams params) {
        WidgetThemeInfo result = new WidgetThemeInfo(origin);
        result.setParams(params);
        return result;
    }

    private void setParams(WidgetThemeParams params) {
        _params = params;
    }

    /**
     * Each value is written under key|widget_id with the putter matching its class; params of any
     * other class, and null entries, are skipped.
     */
    public void applyToWidget(int widget_id, SharedPreferences sp) {
        SharedPreferences.Editor editor = sp.edit();
        for (WidgetParam param : _params.values()) {
            if(param instanceof StringWidgetParam){
                editor.putString(param.get_key_name()+"|"+widget_id,
                        ((StringWidgetParam) param).getStringValue());
            }else if(param instanceof BoolWidgetParam){
                editor.putBoolean(param.get_key_name() + "|" + widget_id,
                        ((BoolWidgetParam) param).getBoolValue());
            }else if(param instanceof IntWidgetParam){
                editor.putInt(param.get_key_name()+"|"+widget_id,
                        ((IntWidgetParam) param).getIntValue());
            }else if(param instanceof ListWidgetParam){
                editor.putString(param.get_key_name()+"|"+widget_id,
                        ((ListWidgetParam) param).getListValue());
            }
        }
        // getThemeName reads this key back to find the widget's theme.
        editor.putString("current_theme|" + widget_id, get_system_name());
        editor.apply();
    }

    public String get_name() {
        return _name;
    }

    public void set_name(String name) {
        _name = name;
    }

    public WidgetThemeParams getParams() {
        return _params;
    }

    /**
     * Each value is read with the param's current value as the default. A key missing from
     * preferences therefore keeps whatever the param held before, which may be another widget's
     * value.
     */
    public void setWidgetId(int widgetId, SharedPreferences sp){
        _widget_id = widgetId;
        for (WidgetParam param : _params.values()) {
            if(param instanceof StringWidgetParam){
                StringWidgetParam p = (StringWidgetParam) param;
                p.setValue(sp.getString(param.get_key_name() + "|" + widgetId,
                        p.getStringValue()));
            }else if(param instanceof BoolWidgetParam){
                BoolWidgetParam p = (BoolWidgetParam) param;
                p.setValue(sp.getBoolean(param.get_key_name() + "|" + widgetId,
                        p.getBoolValue()));
            }else if(param instanceof IntWidgetParam){
                IntWidgetParam p = (IntWidgetParam) param;
                p.setValue(sp.getInt(param.get_key_name() + "|" + widgetId,
                        p.getIntValue()));
            }else if(param instanceof ListWidgetParam){
                ListWidgetParam p = (ListWidgetParam) param;
                p.setValue(sp.getString(param.get_key_name()+"|"+widgetId,
                        p.getListValue()));
            }
        }

    }

    public String get_system_name() {
        return _system_name;
    }

    public void set_system_name(String system_name) {
        this._system_name = system_name;
    }
}
