/*
 * Groups fixed values for the usage widget and its refresh service. They cover alarm delays, frame
 * ticks, usage thresholds and the usage web service URI template. They also hold the widget
 * provider classes, preference keys and values, notification levels, intent actions and extras,
 * and error bundle keys, severities and codes. The nested classes are abstract and serve as
 * namespaces for these values.
 */
package com.calvalin.android.personas.util;

import com.calvalin.android.personas.widget.MyWidgetProvider_2_1;
import com.calvalin.android.personas.widget.MyWidgetProvider_2_2;
import com.calvalin.android.personas.widget.MyWidgetProvider_4_1;

import java.util.ArrayList;
import java.util.List;

public abstract class Constants {

    public abstract class Service {
        /**
         * Both values are in seconds, the unit AlarmUtils.setServiceAlarm expects;
         * REFRESH_INTERVAL_SECONDS is 60 * 60 = 3600, one hour.
         */
        public static final int BOOT_DELAY_SECONDS = 30;
        public static final int REFRESH_INTERVAL_SECONDS = 60 * 60;
    }

    public abstract class Tick {
        /**
         * Tick durations in milliseconds: ONE_SECOND is 1000 ms, and THIRTY_FPS and SIXTY_FPS are
         * per-frame intervals near 1000/30 and 1000/60.
         */
        public static final int ONE_SECOND = 1000;
        public static final int THIRTY_FPS = 32;
        public static final int SIXTY_FPS = 16;
    }

    public abstract class UsageUnit {
        public static final double THRESHOLD_ADD_ON = 75d;
        // 1024^3 bytes
        public static final double THRESHOLD = 1073741824d;
    }

    public abstract class WebService {
        /**
         * Template with four positional arguments: %1$s fills the path segment before .json, then
         * %2$s, %3$s and %4$s fill period, count and details, in that order, for String.format.
         */
        public static final String WEB_URI = "https://www.telecom.example/api/1.0/internet/usage/wireless/%1$s.json?period=%2$s&count=%3$s&details=%4$s&caller=portalwidget.telecom.example";
    }

    public abstract static class Widget {
        /**
         * An anonymous ArrayList subclass adds the three providers in its initializer. The list is
         * public, static and mutable, so a change made by one caller is seen by all.
         */
        public static List<Class<?>> Widgets = new ArrayList<Class<?>>() {{
            add(MyWidgetProvider_2_1.class);
            add(MyWidgetProvider_4_1.class);
            add(MyWidgetProvider_2_2.class);
        }};
    }

    public abstract class Preference {

        /**
         * Keys under which the settings are stored; the nested classes hold the string values
         * stored for the interval and connection type keys.
         */
        public static final String KEY_FIRST_LAUNCH = "pref_first_launch";
        public static final String KEY_VERSION = "pref_version";
        public static final String KEY_AUTO_REFRESH = "pref_auto_refresh";
        public static final String KEY_REFRESH_INTERVAL = "pref_refresh_interval";
        public static final String KEY_REFRESH_CONNECTION_TYPE= "pref_refresh_connection_type";

        public abstract class RefreshInterval {
            /**
             * Stored codes end in H for hours or D for days, so "12H" means twelve hours and "1D"
             * one day.
             */
            public static final String ONE_HOUR = "1H";
            public static final String FOUR_HOUR = "4H";
            public static final String TWELVE_HOUR = "12H";
            public static final String ONE_DAY = "1D";
        }

        public abstract class RefreshConnectionType {
            /**
             * W allows refresh on Wi-Fi only, and WM on Wi-Fi or mobile data.
             */
            public static final String WIFI = "W";
            public static final String WIFI_MOBILE = "WM";
        }
    }

    public abstract class NotificationThresholds{
        /**
         * THRESHOLD values are usage percentages from 50 to 100, while NOTIFICATION_ID 1
         * identifies the posted notification.
         */
        public static final int NOTIFICATION_ID = 1;
        public static final int THRESHOLD_50 = 50;
        public static final int THRESHOLD_75 = 75;
        public static final int THRESHOLD_90 = 90;
        public static final int THRESHOLD_100 = 100;
    }

    public abstract class IntentActions {
        /**
         * Both actions carry the app's package prefix, so a receiver filtering on them matches
         * only these broadcasts.
         */
        public static final String WIDGET_SERVICE_TRIGGERED_UPDATE = "com.calvalin.android.personas.widget.SERVICE_TRIGGERED_UPDATE";
        public static final String WIDGET_PREFERENCES_CHANGED = "com.calvalin.android.personas.widget.PREFERENCES_CHANGED";
    }

    public abstract class IntentExtras {

        public abstract class LandingPage{
            public static final String EXTRA_FINISH_INTENT = "extra_finish_intent";
        }
    }

    public abstract class ErrorFragmentBundle {
        public static final String CLOSE_ACTIVITY = "closeactivity";
        public static final String MESSAGE = "message";
        public static final String TITLE = "title";
    }

    public abstract class ErrorSeverity {
        public static final String WARNING = "warning";
        public static final String ERROR = "error";
    }

    public abstract class ErrorCode {
        /**
         * Codes are spelled in mixed styles, such as "invalidIMSI" and "too_many_results", so
         * matching them needs the exact case and separators.
         */
        public static final String INVALID_COUNT = "invalidcount";
        public static final String INVALID_PERIOD = "invalidperiod";
        public static final String TOO_MANY_RESULTS = "too_many_results";
        public static final String SERVER_ERROR = "server_error";
        public static final String CONNECTION_FAILED = "connection_failed";
        public static final String INVALID_IMSI = "invalidIMSI";
        public static final String BLOCKED_IP = "blocked_ip";
    }

}
