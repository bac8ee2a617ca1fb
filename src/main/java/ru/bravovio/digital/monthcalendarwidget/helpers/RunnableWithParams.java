package ru.bravovio.digital.monthcalendarwidget.helpers;

/**
 * Callback taking a long array of events and returning an int.
 */
public interface RunnableWithParams {
    int run(long[] events);
}
