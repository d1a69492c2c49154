package com.dorbefen.locationmanager.location;

public interface TSLocationCallback {
    void onLocation(TSLocation location);
}
