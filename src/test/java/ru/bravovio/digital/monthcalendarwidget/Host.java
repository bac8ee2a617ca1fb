package ru.bravovio.digital.monthcalendarwidget;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.provider.CalendarContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import com.android.providers.calendar.CalendarProvider;
import com.android.vending.billing.StoreBillingService;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAppWidgetHostView;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.util.ReflectionHelpers;

/**
 * The device's and the launcher's part around the app, shared by the start and the tests: the
 * clock, the calendar provider, the store's billing service, placing widgets, the widget
 * service's hand-over of views and options, and the binding of a widget's list to its service.
 */
public final class Host {

    /**
     * The device hands widget views across processes, so the launcher gets a parcelled copy, and
     * the launcher shows each widget inside an AppWidgetHostView.
     */
    @Implements(AppWidgetManager.class)
    public static class DeviceAppWidgetManager extends ShadowAppWidgetManager {
        @Implementation
        @Override
        protected void updateAppWidget(int appWidgetId, RemoteViews views) {
            Parcel parcel = Parcel.obtain();
            views.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            RemoteViews copy = RemoteViews.CREATOR.createFromParcel(parcel);
            parcel.recycle();
            super.updateAppWidget(appWidgetId, copy);
            View view = getViewFor(appWidgetId);
            if (view.getParent() == null) {
                new AppWidgetHostView(view.getContext()).addView(view);
                copy.reapply(view.getContext(), view);
            }
        }
    }

    /** A host view passes new options for the widget it shows on to the widget service. */
    @Implements(AppWidgetHostView.class)
    public static class DeviceAppWidgetHostView extends ShadowAppWidgetHostView {
        @RealObject private AppWidgetHostView view;

        @Implementation
        protected void updateAppWidgetOptions(Bundle options) {
            AppWidgetManager.getInstance(view.getContext()).updateAppWidgetOptions(getAppWidgetId(), options);
        }
    }

    /** The device delivers a broadcast that names its receiver to that receiver alone. */
    @Implements(className = "android.app.ContextImpl")
    public static class DeviceContext extends ShadowContextImpl {
        @RealObject private Context context;

        @Implementation
        @Override
        protected void sendBroadcast(Intent intent) {
            if (intent.getComponent() == null) {
                super.sendBroadcast(intent);
                return;
            }
            Context app = context.getApplicationContext();
            new Handler(Looper.getMainLooper()).post(() -> {
                try {
                    ((BroadcastReceiver) Class.forName(intent.getComponent().getClassName()).getConstructor().newInstance())
                            .onReceive(app, intent);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            });
        }
    }

    private static final Intent BILLING = new Intent("com.android.vending.billing.InAppBillingService.BIND")
            .setPackage("com.android.vending");

    /** The device: its clock, an empty calendar provider and the store answering unpaid. */
    public static Application device() {
        Application app = RuntimeEnvironment.getApplication();
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        Robolectric.buildContentProvider(CalendarProvider.class).create("com.android.calendar");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(BILLING,
                new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService"),
                new StoreBillingService());
        return app;
    }

    public static void calendar(Application app, String name) {
        ContentValues values = new ContentValues();
        values.put(CalendarContract.Calendars.NAME, name);
        app.getContentResolver().insert(CalendarContract.Calendars.CONTENT_URI, values);
    }

    public static long event(Application app, int calendar, Calendar start, String title, int color) {
        ContentValues values = new ContentValues();
        values.put(CalendarContract.Events.CALENDAR_ID, calendar);
        values.put(CalendarContract.Events.DTSTART, start.getTimeInMillis());
        values.put(CalendarContract.Events.DTEND, start.getTimeInMillis() + 3600000L);
        values.put(CalendarContract.Events.TITLE, title);
        values.put(CalendarContract.Events.DISPLAY_COLOR, color);
        return Long.parseLong(app.getContentResolver().insert(CalendarContract.Events.CONTENT_URI, values).getLastPathSegment());
    }

    /** The launcher places the month widget: the widget service calls onUpdate for the new id. */
    public static int placeMonthWidget(Application app) {
        return shadowOf(AppWidgetManager.getInstance(app)).createWidget(MonthCalendarWidget.class, R.layout.agenda_calendar_theme);
    }

    /** What the launcher shows for the widget. */
    public static View view(Application app, int id) {
        return shadowOf(AppWidgetManager.getInstance(app)).getViewFor(id);
    }

    /** A tap on the widget: the broadcast its pending intents carry. */
    public static void tap(Application app, int id, String action, long... params) {
        Intent intent = new Intent(app, MonthCalendarWidget.class).setAction(action).putExtra("widget_id", id);
        if (params.length > 0) intent.putExtra("params", params);
        app.sendBroadcast(intent);
        idle();
    }

    /** The launcher fills a widget's list: it binds the list's service and applies its rows. */
    public static List<View> rows(Application app, View list) throws Exception {
        Intent intent = ReflectionHelpers.getField(ReflectionHelpers.getField(list, "mRemoteAdapter"), "mIntent");
        Class<? extends RemoteViewsService> service =
                Class.forName(intent.getComponent().getClassName()).asSubclass(RemoteViewsService.class);
        RemoteViewsService.RemoteViewsFactory factory =
                Robolectric.buildService(service, intent).create().get().onGetViewFactory(intent);
        factory.onCreate();
        factory.onDataSetChanged();
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < factory.getCount(); i++) {
            rows.add(factory.getViewAt(i).apply(app, (ViewGroup) list));
        }
        return rows;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The views with this id, in drawing order. */
    public static List<View> all(View root, int id) {
        List<View> found = new ArrayList<>();
        if (root.getId() == id) found.add(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(all(((ViewGroup) root).getChildAt(i), id));
            }
        }
        return found;
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** What a view shows, as text: each view's kind, visibility and background colour, and each text and its colour. */
    public static String shown(View view) {
        StringBuilder shown = new StringBuilder(view.getClass().getSimpleName()).append(view.getVisibility());
        if (view.getBackground() instanceof ColorDrawable) shown.append('#').append(((ColorDrawable) view.getBackground()).getColor());
        if (view instanceof TextView) {
            shown.append('"').append(((TextView) view).getText()).append('"').append(((TextView) view).getCurrentTextColor());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                shown.append(" (").append(shown(((ViewGroup) view).getChildAt(i))).append(')');
            }
        }
        return shown.toString();
    }

    /** The first view with this id whose text is the given one. */
    public static TextView withText(View root, int id, String text) {
        for (View v : all(root, id)) {
            if (((TextView) v).getText().toString().equals(text)) return (TextView) v;
        }
        return null;
    }
}
