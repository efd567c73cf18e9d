/*
 * Holds network, operator, tilt, wake-up tilt and role settings as strings that start empty,
 * accepts new values only when they are not null, and prints all eight on one line through
 * toString.
 */
package com.miletor.configurator.pojos;

public class PreferencesPacket {

    /**
     * Every field starts as an empty string rather than null, so getters return null only if
     * same-package code assigns a field directly, which the package-private fields allow.
     */
    String network = "";
    String nbiotPlmn = "";
    String nbiotApn = "";
    String gprsPlmn = "";
    String gprsApn = "";
    String tilt = "";
    String wakeupTilt = "";
    String role = "";

    public String getGprsApn() {
        return gprsApn;
    }

    public String getGprsPlmn() {
        return gprsPlmn;
    }

    public String getNbiotApn() {
        return nbiotApn;
    }

    public String getNbiotPlmn() {
        return nbiotPlmn;
    }

    public String getNetwork() {
        return network;
    }

    public String getRole() {
        return role;
    }

    public String getTilt() {
        return tilt;
    }

    public String getWakeupTilt() {
        return wakeupTilt;
    }

    /**
     * A null argument is dropped and the previous value, at first the empty string, stays in
     * place; all eight setters follow this rule.
     */
    public void setGprsApn(String gprsApn) {
        if (gprsApn != null)
            this.gprsApn = gprsApn;
    }

    public void setGprsPlmn(String gprsPlmn) {
        if (gprsPlmn != null)
            this.gprsPlmn = gprsPlmn;
    }

    public void setNbiotApn(String nbiotApn) {
        if (nbiotApn != null)
            this.nbiotApn = nbiotApn;
    }

    public void setNbiotPlmn(String nbiotPlmn) {
        if (nbiotPlmn != null)
            this.nbiotPlmn = nbiotPlmn;
    }

    public void setNetwork(String network) {
        if (network != null)
            this.network = network;
    }

    public void setRole(String role) {
        if (role != null)
            this.role = role;
    }

    public void setTilt(String tilt) {
        if (tilt != null)
            this.tilt = tilt;
    }

    public void setWakeupTilt(String wakeupTilt) {
        if (wakeupTilt != null)
            this.wakeupTilt = wakeupTilt;
    }

    @Override
    public String toString() {
        // The leading "### " marker and the single quotes around each value make empty fields
        // visible, for example network='' when no network was set.
        return "### PreferencesPacket{" +
                "network='" + network + '\'' +
                ", nbiotPlmn='" + nbiotPlmn + '\'' +
                ", nbiotApn='" + nbiotApn + '\'' +
                ", gprsPlmn='" + gprsPlmn + '\'' +
                ", gprsApn='" + gprsApn + '\'' +
                ", tilt='" + tilt + '\'' +
                ", wakeupTilt='" + wakeupTilt + '\'' +
                ", role='" + role + '\'' +
                '}';
    }
}
