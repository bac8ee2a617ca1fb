/*
 * Holds a true/false widget setting: a default parsed from text, a current value, and a checkbox
 * editor that writes each toggle back into the value and then runs the caller's change callback.
 */
package ru.bravovio.digital.monthcalendarwidget.helpers;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

public class BoolWidgetParam extends WidgetParam {

    private boolean _value;
    private boolean _default_value;

    public BoolWidgetParam(String key, int order) {
        super(key, order);
    }

    /**
     * Returns null when the editor kind inherited from WidgetParam is "none"; otherwise the
     * checkbox shows the setting's name and starts from the current value.
     */
    @Override
    public View getParamEditor(final Runnable onChanged, Context context) {
        if (_editor.equals("none")) return null;

        CheckBox c = new CheckBox(context);
        c.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        c.setText(_name);
        c.setChecked(_value);
        c.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                setValue(isChecked);
                onChanged.run();
            }
        });
        return c;
    }

    @Override
    public Object getValue() {
        return getBoolValue();
    }

    @Override
    protected void setDefaultValue(String value) {
        // Only the text "true", in any case, gives true; any other text gives false, and so does a
        // null string, which String.valueOf turns into "null". The current value is reset to this
        // default.
        _default_value = String.valueOf(value).toLowerCase().equals("true");
        _value = _default_value;
    }

    @Override
    public void setValue(Object value) {
        // Uses the same rule on the object's text, so Boolean.TRUE or "TRUE" gives true.
        setValue(value.toString().toLowerCase().equals("true"));
    }

    public void setValue(boolean value) {
        _value = value;
    }
    public boolean getBoolValue() {
        return _value;
    }
}
