/*
 * Base for typed theme parameters. createInstance maps the XML type string to a subclass, then
 * sets the editor, default and display name, and each subclass decides how its value is stored and
 * edited.
 */
package ru.bravovio.digital.monthcalendarwidget.helpers;

import android.content.Context;
import android.view.View;

public abstract class WidgetParam {
    private String _key_name;
    protected String _editor;
    protected String _name;
    protected int _order;

    /**
     * The key is the system_key that preference keys are built from; order is the position
     * assigned while themes load.
     */
    public WidgetParam(String key, int order) {
        _key_name = key;
        _order = order;
    }

    public String get_key_name() {
        return _key_name;
    }

    public abstract Object getValue();

    public abstract void setValue(Object value);

    protected abstract void setDefaultValue(String value);

    public abstract View getParamEditor(Runnable onChangeListener, Context context);

    public static WidgetParam createInstance(String name,
                                             String key,
                                             String dataType,
                                             String editor,
                                             String defaultValue,
                                             String minValue,
                                             String maxValue,
                                             int order) {
        WidgetParam result = null;
        // Only integer params parse min and max, so a non-numeric bound throws
        // NumberFormatException; an unknown type returns null.
        if (dataType.equals("integer")) {
            result = new IntWidgetParam(key,
                    Integer.parseInt(minValue),
                    Integer.parseInt(maxValue),
                    order);
        } else if (dataType.equals("boolean")) {
            result = new BoolWidgetParam(key, order);
        } else if (dataType.equals("string")) {
            result = new StringWidgetParam(key, order);
        } else if (dataType.equals("list")) {
            result = new ListWidgetParam(key, order);
        }

        if (result != null) {
            result.setEditor(editor);
            // For string params, setting the default also sets the current value.
            result.setDefaultValue(defaultValue);
            result.setName(name);
        }
        return result;
    }

    private void setEditor(String editor) {
        _editor = editor;
    }

    private void setName(String name) {
        _name = name;
    }

    public int getOrderIndex(){
        return _order;
    }
}
