/*
 * Callback invoked with the color editor view whose value changed.
 */
package ru.bravovio.digital.monthcalendarwidget.helpers;

public interface OnColorChangeListener {
    void run(ColorEditorView view);
}
