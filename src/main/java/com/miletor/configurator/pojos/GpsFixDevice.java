/*
 * Mutable record of one device's uid, GPS fix flag, visibility flag and an expiration time held as
 * a long. The constructor sets all four, and each has a plain getter and setter with no checks.
 */
package com.miletor.configurator.pojos;

public class GpsFixDevice {

    private String uid;
    private boolean gpsFix;
    private boolean visible;
    /**
     * Stored as given; this class never compares it with the current time itself.
     */
    private long expirationTime;

    public GpsFixDevice(String uid, boolean gpsFix, boolean visible, long expirationTime) {
        this.uid = uid;
        this.gpsFix = gpsFix;
        this.visible = visible;
        this.expirationTime = expirationTime;
    }

    public long getExpirationTime() {
        return expirationTime;
    }

    public String getUid() {
        return uid;
    }

    public boolean isGpsFix() {
        return gpsFix;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setExpirationTime(long expirationTime) {
        this.expirationTime = expirationTime;
    }

    public void setGpsFix(boolean gpsFix) {
        this.gpsFix = gpsFix;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
