/*
 * Exposes the trial package's C2D_MESSAGE permission name as a constant.
 */
package ru.bravovio.digital.monthcalendarwidget;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="ru.bravovio.digital.monthcalendarwidget.trial.permission.C2D_MESSAGE";
  }
}
