package com.dorbefen.locationmanager.event;

import static org.junit.Assert.assertEquals;

import android.location.Location;

import com.dorbefen.locationmanager.location.TSLocation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HeartbeatEventTest {
    @Test
    public void toJsonHoldsTheLocationOrNothing() throws Exception {
        HeartbeatEvent event = new HeartbeatEvent();
        assertEquals("{}", event.toJson().toString());
        TSLocation location = new TSLocation(RuntimeEnvironment.getApplication(), new Location("gps"), "unknown");
        event.setLocation(location);
        assertEquals(location.getUUID(), event.toJson().getJSONObject("").getString("uuid"));
    }
}
