/*
 * An Application subclass that adds nothing to the platform Application.
 */
package ru.bravovio.digital.monthcalendarwidget;

import android.app.Application;

public class WidgetApp  extends Application {
}
