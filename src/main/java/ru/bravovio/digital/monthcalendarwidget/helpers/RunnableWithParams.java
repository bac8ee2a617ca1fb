package ru.bravovio.digital.monthcalendarwidget.helpers;

/**
 * Callback taking an action's long array of params and returning an int.
 */
public interface RunnableWithParams {
    int run(long[] params);
}
