/*
 * Holds network, role, region, subband, measurement-time and operator settings as strings, each
 * starting from a fixed default so a packet has a value in every field before anything is set.
 */
package com.miletor.configurator.pojos;

public class OneClickPreferencePacket {

    /**
     * These defaults apply when no setter is called: "0" for the single-value choices, eight zeros
     * for meastimes, five zeros for the two PLMN codes and "none" for the two APNs. The fields are
     * package-private, so code in this package can assign them directly and skip the null check.
     */
    String network = "0";
    String role = "0";
    String region = "0";
    String subband = "0";
    String meastimes = "00000000";
    String nbiotPlmn = "00000";
    String nbiotApn = "none";
    String gprsPlmn = "00000";
    String gprsApn = "none";

    public String getGprsApn() {
        return gprsApn;
    }

    public String getGprsPlmn() {
        return gprsPlmn;
    }

    public String getMeastimes() {
        return meastimes;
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

    public String getRegion() {
        return region;
    }

    public String getRole() {
        return role;
    }

    public String getSubband() {
        return subband;
    }

    /**
     * Each setter ignores null and keeps the current value, so a null from the source never
     * replaces a default; an empty string is still stored.
     */
    public void setGprsApn(String gprsApn) {
        if (gprsApn != null)
            this.gprsApn = gprsApn;
    }

    public void setGprsPlmn(String gprsPlmn) {
        if (gprsPlmn != null)
            this.gprsPlmn = gprsPlmn;
    }

    public void setMeastimes(String meastimes) {
        if (meastimes != null)
            this.meastimes = meastimes;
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

    public void setRegion(String region) {
        if (region != null)
            this.region = region;
    }

    public void setRole(String role) {
        if (role != null)
            this.role = role;
    }

    public void setSubband(String subband) {
        if (subband != null)
            this.subband = subband;
    }
}
