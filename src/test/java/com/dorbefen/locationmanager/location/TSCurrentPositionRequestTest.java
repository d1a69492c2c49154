package com.dorbefen.locationmanager.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.location.Location;
import android.location.LocationManager;

import java.lang.reflect.Field;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TSCurrentPositionRequestTest {
    private Application app;
    private TSLocation received;

    @Before
    public void setUp() throws Exception {
        Field instance = TSLocationManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        app = RuntimeEnvironment.getApplication();
    }

    private void lastKnown(long ageMs, float accuracy) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(45.5);
        fix.setLongitude(-73.6);
        fix.setAccuracy(accuracy);
        fix.setTime(System.currentTimeMillis() - ageMs);
        shadowOf((LocationManager) app.getSystemService(LocationManager.class))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    private void request(Long maximumAge, JSONObject extras) {
        new TSCurrentPositionRequest.Builder(app).setCallback(location -> received = location)
                .setDesiredAccuracy(50).setExtras(extras).setMaximumAge(maximumAge).build();
    }

    @Test
    public void freshAccurateFixIsReturnedAtOnceWithExtras() throws Exception {
        lastKnown(1000, 10);
        request(60000L, new JSONObject("{\"job\":\"x\"}"));
        JSONObject json = received.toJson();
        assertEquals(45.5, json.getJSONObject("coords").getDouble("latitude"), 1e-9);
        assertEquals(-73.6, json.getJSONObject("coords").getDouble("longitude"), 1e-9);
        assertEquals("x", json.getJSONObject("extras").getString("job"));
    }

    @Test
    public void staleOrCoarseFixOrNullAgeGivesNoCallback() {
        lastKnown(120000, 10);
        request(60000L, null);
        assertNull(received);
        lastKnown(1000, 500);
        request(60000L, null);
        assertNull(received);
        lastKnown(1000, 10);
        request(null, null);
        assertNull(received);
    }
}
