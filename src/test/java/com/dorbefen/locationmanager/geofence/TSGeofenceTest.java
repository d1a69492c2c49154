package com.dorbefen.locationmanager.geofence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TSGeofenceTest {
    private TSGeofence.Builder builder(String identifier, String extras) {
        return new TSGeofence.Builder().setIdentifier(identifier).setRadius(200f)
                .setLatitude(45.5).setLongitude(-73.6).setExtras(extras);
    }

    @Test
    public void buildKeepsExtrasAndRefusesMissingIdentifierOrBadExtras() throws Exception {
        assertEquals(1, builder("home", "{\"a\":1}").build().getExtras().getInt("a"));
        assertThrows(TSGeofence.Exception.class, () -> builder(null, null).build());
        assertThrows(TSGeofence.Exception.class, () -> builder("home", "not json").build());
    }
}
