package com.dorbefen.locationmanager.data.geofence;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LocationDatabaseTest {
    @Test
    public void classInitialiserDecodesItsHiddenStringsWithoutThrowing() {
        assertEquals("", LocationDatabase.CREATE_TABLE_SQL);
    }
}
