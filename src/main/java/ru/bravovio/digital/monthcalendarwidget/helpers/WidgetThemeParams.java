/*
 * Maps param system keys to their params; hasParams tests for a key.
 */
package ru.bravovio.digital.monthcalendarwidget.helpers;

import java.util.HashMap;

public class WidgetThemeParams extends HashMap<String, WidgetParam> {
    public WidgetThemeParams() {
        super();
    }

    public boolean hasParams(String key){
        return containsKey(key);
    }
}
