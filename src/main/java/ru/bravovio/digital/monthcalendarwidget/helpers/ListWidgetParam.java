/*
 * Holds a list-valued setting as a string array, stored as text joined with
 * WidgetPreferenceActivity.A_DELIMITER; it has no editor and starts empty, since the default text
 * is ignored.
 */
package ru.bravovio.digital.monthcalendarwidget.helpers;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import ru.bravovio.digital.monthcalendarwidget.WidgetPreferenceActivity;

public class ListWidgetParam extends WidgetParam {

	
	public ListWidgetParam(String key, int order) {
		super(key, order);
	}
	private String[] _value = new String[0];

	@Override
	public View getParamEditor(Runnable runnable, Context context) {
		return null;
	}
	@Override
	public Object getValue() {
		return _value;
	}
	
	@Override
	public void setValue(Object value) {
		setListValue(String.valueOf(value));
	}
	
	/**
	 * Splits the stored text into items, which getListValue joins back with the same delimiter.
	 */
	public void setListValue(String value) {
		_value = value.split(WidgetPreferenceActivity.A_DELIMITER);
	}
	
	public String getListValue() {
		return TextUtils.join(WidgetPreferenceActivity.A_DELIMITER, _value);
	}

	@Override
	protected void setDefaultValue(String value) {
	}
}
