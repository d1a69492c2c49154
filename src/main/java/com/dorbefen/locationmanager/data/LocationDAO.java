package com.dorbefen.locationmanager.data;

import com.dorbefen.locationmanager.location.TSLocation;

import java.util.List;

import org.json.JSONObject;

/**
 * A store of recorded locations.
 */
public interface LocationDAO {
    List<LocationModel> all();

    /** Returns up to maxLocations records (all for 0 or less) and locks them. */
    List<LocationModel> allWithLocking(Integer maxLocations);

    boolean clear();

    void close();

    int count();

    boolean destroy(LocationModel location);

    void destroyAll(List<LocationModel> locations);

    LocationModel first();

    /** @return the record's uuid, or null when it wasn't stored */
    String persist(JSONObject json);

    boolean persist(TSLocation location);

    void prune(int maxDays);

    boolean unlock();

    boolean unlock(LocationModel location);

    boolean unlock(List<LocationModel> locations);
}
