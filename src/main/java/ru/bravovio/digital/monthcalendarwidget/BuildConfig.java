package ru.bravovio.digital.monthcalendarwidget;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "ru.bravovio.digital.monthcalendarwidget.trial";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "trial";
  public static final int VERSION_CODE = 28;
  public static final String VERSION_NAME = "1.0.15";
}
