/*
 * Records, for one uid, a reboot flag, a visibility flag and an expiration time, all given to the
 * single constructor and changeable through setters.
 */
package com.miletor.configurator.pojos;

public class RebootDevice {
    private String uid;
    /**
     * These true initializers are always overwritten, because the only constructor assigns every
     * field from its arguments.
     */
    private boolean reboot = true;
    private boolean visible = true;
    private long expirationTime;

    public RebootDevice(String uid, boolean reboot, boolean visible, long expirationTime) {
        this.uid = uid;
        this.reboot = reboot;
        this.visible = visible;
        this.expirationTime = expirationTime;
    }

    public long getExpirationTime() {
        return expirationTime;
    }

    public String getUid() {
        return uid;
    }

    public boolean isReboot() {
        return reboot;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setExpirationTime(long expirationTime) {
        this.expirationTime = expirationTime;
    }

    public void setReboot(boolean reboot) {
        this.reboot = reboot;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
