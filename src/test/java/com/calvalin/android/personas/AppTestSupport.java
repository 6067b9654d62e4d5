package com.calvalin.android.personas;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.calvalin.android.personas.data.service.PersonasDatabaseOpenHelper;
import com.calvalin.android.personas.data.service.PersonasService;
import com.calvalin.android.personas.data.service.PersonasServiceHelper;
import com.calvalin.android.personas.util.Config;
import com.calvalin.android.personas.util.Const;

import java.lang.reflect.Field;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * Shared steps of the tests: the app's process-wide singletons outlive Robolectric's per-test
 * application, so they are cleared, and the phone's SIM and the system's service start are played.
 */
public final class AppTestSupport {

    public static final String IMSI_HALF_USED = "302720000000001";
    public static final String IMSI_NINETY_PERCENT = "302720000000002";
    public static final String IMSI_FLEX_ROAMING = "302720000000003";

    private AppTestSupport() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static void resetProcessState() throws Exception {
        clearStatic(PersonasServiceHelper.class, "instance");
        Field database = PersonasDatabaseOpenHelper.class.getDeclaredField("personasDatabaseOpenHelper");
        database.setAccessible(true);
        if (database.get(null) != null) {
            ((PersonasDatabaseOpenHelper) database.get(null)).close();
            database.set(null, null);
        }
        Field menu = Config.class.getDeclaredField("mMenu");
        menu.setAccessible(true);
        menu.set(Config.getInstance(), null);
        Const.MUST_CLOSE_TUTORIAL = false;
        EspaceClientApp.isTutorialWasShown = false;
    }

    private static void clearStatic(Class<?> clazz, String name) throws Exception {
        Field field = clazz.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    /**
     * A ready SIM with this IMSI, readable by the app.
     */
    public static void insertSim(String imsi) {
        shadowOf(app()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        TelephonyManager telephonyManager = (TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephonyManager).setSimState(TelephonyManager.SIM_STATE_READY);
        shadowOf(telephonyManager).setSubscriberId(imsi);
        shadowOf(telephonyManager).setLine1Number("+15145550101");
    }

    public static void idleMainLooper() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Plays the system's part for the service start the app asked for last: creates and starts
     * PersonasService, then waits until it has finished its work and stopped itself.
     */
    public static PersonasService runStartedService() throws InterruptedException {
        Intent started = shadowOf(app()).getNextStartedService();
        if (started == null || !started.getComponent().getClassName().equals(PersonasService.class.getName())) {
            throw new AssertionError("PersonasService was not started: " + started);
        }

        ServiceController<PersonasService> controller = Robolectric.buildService(PersonasService.class, started).create().startCommand(0, 1);
        long deadline = System.currentTimeMillis() + 20000;
        while (!shadowOf(controller.get()).isStoppedBySelf()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("PersonasService did not finish");
            }
            Thread.sleep(10);
            idleMainLooper();
        }
        idleMainLooper();
        return controller.get();
    }

    /**
     * The background refresh as the widgets and the alarm start it.
     */
    public static void refreshUsage() throws InterruptedException {
        PersonasServiceHelper.getInstance(app()).getConsommation();
        runStartedService();
    }
}
