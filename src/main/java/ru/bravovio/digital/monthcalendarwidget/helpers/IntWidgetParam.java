/*
 * Holds an integer widget setting, either a plain number or an ARGB colour, depending on the
 * editor kind from WidgetParam, and builds the matching editor. "progress" gives a seek bar with a
 * label, "color" gives a ColorEditorView, and "none" or any other kind gives no editor. Editors
 * write straight into the current value and run the caller's callback once an edit is finished.
 */
package ru.bravovio.digital.monthcalendarwidget.helpers;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

public class IntWidgetParam extends WidgetParam {


    private int _value;


    private int _default_value;

    /**
     * Range used by the progress editor; the one-key constructor keeps 0 to 100.
     */
    private int _min = 0;
    private int _max = 100;

    public IntWidgetParam(String key, int order) {
        super(key, order);
    }

    public IntWidgetParam(String key, int min, int max, int order) {
        super(key, order);
        _min = min;
        _max = max;
    }

    @Override
    public View getParamEditor(final Runnable onChanged, Context context) {
        if (_editor.equals("none")) return null;
        if (_editor.equals("progress")) {
            SeekBar s = new SeekBar(context);
            // The bar counts from zero, so it is shifted by _min: with 10 to 50 and a value of 30,
            // the bar gets max 40 and progress 20. A value below _min is raised to _min first.
            s.setMax(_max - _min);
            if (_min > _value)
                _value = _min;
            s.setProgress(_value - _min);

            s.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress,
                                              boolean fromUser) {
                    // Keeps the value current during a drag, but the callback waits for
                    // onStopTrackingTouch.
                    _value = progress+_min;
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    _value = seekBar.getProgress()+_min;
                    onChanged.run();
                }
            });
            s.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            s.setPadding(10, 10, 10, 10);
            TextView tv = new TextView(context);
            tv.setText(_name);
            tv.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            tv.setPadding(10, 10, 10, 10);
            tv.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            tv.setTextColor(Color.WHITE);
            tv.setTextSize(12);
            LinearLayout l = new LinearLayout(context);
            l.setOrientation(LinearLayout.HORIZONTAL);
            l.addView(s);
            l.addView(tv);
            l.setPadding(10, 10, 10, 10);
            return l;
        }
        if (_editor.equals("color")) {
            ColorEditorView c = new ColorEditorView(context);
            c.SetText(_name);
            c.setColorValue(getIntValue());
            // Each report from the colour view stores the whole colour and then runs the callback.
            c.setOnColorChangeListener(new OnColorChangeListener() {
                @Override
                public void run(ColorEditorView c) {
                    setValue(c.getColorValue());
                    onChanged.run();
                }
            });

            return c;
        }
        return null;
    }

    @Override
    public Object getValue() {
        return _value;
    }

    @Override
    protected void setDefaultValue(String value) {
        // Text that fails to parse throws before any assignment, leaving both the default and the
        // current value unchanged.
        try{
            // Reads the editor kind, so the kind must already be set for colour text to be parsed
            // as a colour. A parsed colour of 0, fully transparent black, is replaced by white.
            if(this._editor.equals("color"))
            {
                this._default_value = Color.parseColor(value);
                if(this._default_value == 0)
                    this._default_value = Color.WHITE;
            }
            else{
                this._default_value = Integer.parseInt(value.toLowerCase());
            }
            _value = _default_value;
        }catch(Exception ex){

        }
    }

    @Override
    public void setValue(Object value) {
        this._value = (Integer)value;
    }

    public void setValue(int value) {
        _value = value;
    }

    public int getIntValue() {
        return _value;
    }
}
