/*
 * Theme parameter holding a plain text value, with no editor view. The value is null until the
 * default is set, and it is later replaced from stored settings or set directly.
 */
package ru.bravovio.digital.monthcalendarwidget.helpers;

import android.content.Context;
import android.view.View;

public class StringWidgetParam extends WidgetParam {
    private String _value;
    private String _default_value;

    public StringWidgetParam(String key_name, int order){
        super(key_name, order);
    }

    @Override
    public Object getValue() {
        return _value;
    }

    @Override
    public void setValue(Object value) {
        // Converts any object to its text and stores it through the String overload.
        setValue(value.toString());
    }

    @Override
    protected void setDefaultValue(String value) {
        _default_value = value;
        _value = _default_value;
    }

    @Override
    public View getParamEditor(Runnable onChangeListener, Context context) {
        return null;
    }

    public void setValue(String value) {
        _value = value;
    }

    public String getStringValue() {
        return _value;
    }
}
