package com.dorbefen.locationmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;

import com.dorbefen.locationmanager.adapter.BackgroundGeolocation;
import com.dorbefen.locationmanager.adapter.TSConfig;
import com.dorbefen.locationmanager.location.TSLocationManager;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class BootReceiverTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        for (Class<?> type : new Class<?>[] {TSConfig.class, BackgroundGeolocation.class, TSLocationManager.class}) {
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    private int updatesAfterBoot(boolean stopOnTerminate) {
        app.getSharedPreferences(TSConfig.PREFERENCES_NAME, Context.MODE_PRIVATE).edit()
                .putBoolean("stopOnTerminate", stopOnTerminate).putBoolean("startOnBoot", true)
                .putBoolean("enabled", true).commit();
        String bootAction = BackgroundGeolocationService$BackgroundGeolocationService$1.m(BootReceiver$Constants.decryptString(""));
        new BootReceiver().onReceive(app, new Intent(bootAction));
        return shadowOf(app.getSystemService(LocationManager.class)).getLocationRequests(LocationManager.GPS_PROVIDER).size();
    }

    @Test
    public void bootBroadcastLogsPackageAndAction() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
        ShadowLooper.idleMainLooper();
        String log = ShadowLog.getLogsForTag("TSLocationManager").get(0).msg;
        assertTrue(log, log.contains("com.dornevo.slick") && log.contains(Intent.ACTION_BOOT_COMPLETED));
    }

    @Test
    public void stopOnTerminateStartsNothing() {
        assertEquals(0, updatesAfterBoot(true));
    }

    @Test
    public void startOnBootRequestsLocationUpdates() {
        assertEquals(1, updatesAfterBoot(false));
    }
}
