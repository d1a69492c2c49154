package com.dorbefen.locationmanager.data;

/**
 * A recorded location, as read from its store.
 */
public class LocationModel {
    public Integer id;
    public boolean destroyed = false;

    private final LocationDAO dao;
    private final String uuid;
    private final String timestamp;
    private final String json;

    public LocationModel(LocationDAO dao, int id, String uuid, String timestamp, String json) {
        this.dao = dao;
        this.id = id;
        this.uuid = uuid;
        this.timestamp = timestamp;
        this.json = json;
    }

    public String getUUID() {
        return uuid;
    }
}
