/*
 * Mutable model of one container: its identity and names, size, waste type, fill state, status
 * flags and the Stand it belongs to. Fill is kept both as a percent and as a separately stored
 * currentVolume. The two derived volume getters recompute from volume and percent through
 * Utils.calculateVolume and do not read currentVolume.
 */
package com.miletor.configurator.pojos;

import com.miletor.configurator.utils.Utils;

import java.util.Date;

public class Container {
    private String id;
    private String fullEstimation;

    private String name;
    private String code;
    private String notice;
    private String lastRoute;

    /**
     * Stored as given by setHeight; this class does no unit conversion.
     */
    private double height;
    private String trashType;
    private int trashTypeId;

    private Date routePlanned;
    private String measured_at;
    /**
     * A whole number; the double setter truncates toward zero, so 57.9 is stored as 57.
     */
    private int percent;
    private double volume;
    /**
     * Set only through setCurrentVolume and not kept in step with volume or percent.
     */
    private double currentVolume;

    private Stand stand;
    private boolean hasPercent;
    private boolean firealarm;
    private boolean upturned;
    private boolean opening_blocked;
    /**
     * harvested starts false and ident starts as an empty string, so getIdent returns "" rather
     * than null until it is set. The other reference fields start as null.
     */
    private boolean harvested = false;
    private String ident = "";

    public Container() {
    }

    /**
     * Sets only the waste type and the height; every other field keeps its default.
     */
    public Container(String trashType, double height) {
        this.trashType = trashType;
        this.height = height;
    }

    public String getCode() {
        return code;
    }

    public double getCurrentVolume() {
        return currentVolume;
    }

    /**
     * Returns the same value as getCurrentVolumeFromPercent. Both pass the stored volume and the
     * integer percent to Utils.calculateVolume on each call, so neither value is cached.
     */
    public double getCurrentVolumeCubicMeter() {
        return Utils.calculateVolume(volume, percent);
    }

    public double getCurrentVolumeFromPercent() {
        return Utils.calculateVolume(this.volume, this.percent);
    }

    public String getFullEstimation() {
        return fullEstimation;
    }

    public double getHeight() {
        return height;
    }

    public String getId() {
        return id;
    }

    public String getIdent() {
        return ident;
    }

    public String getLastRoute() {
        return lastRoute;
    }

    public String getMeasured_at() {
        return measured_at;
    }

    public String getName() {
        return name;
    }

    public String getNotice() {
        return notice;
    }

    public int getPercent() {
        return percent;
    }

    public Date getRoutePlanned() {
        return routePlanned;
    }

    public Stand getStand() {
        return stand;
    }

    public String getTrashType() {
        return trashType;
    }

    public int getTrashTypeId() {
        return trashTypeId;
    }

    public double getVolume() {
        return volume;
    }

    public boolean isFirealarm() {
        return firealarm;
    }

    public boolean isHarvested() {
        return harvested;
    }

    public boolean isHasPercent() {
        return hasPercent;
    }

    public boolean isOpening_blocked() {
        return opening_blocked;
    }

    public boolean isUpturned() {
        return upturned;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setCurrentVolume(double currentVolume) {
        this.currentVolume = currentVolume;
    }

    public void setFirealarm(boolean firealarm) {
        this.firealarm = firealarm;
    }

    public void setFullEstimation(String fullEstimation) {
        this.fullEstimation = fullEstimation;
    }

    public void setHarvested(boolean harvested) {
        this.harvested = harvested;
    }

    public void setHasPercent(boolean hasPercent) {
        this.hasPercent = hasPercent;
    }

    public void setHeight(double heightCM) {
        this.height = heightCM;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIdent(String ident) {
        this.ident = ident;
    }

    public void setLastRoute(String lastRoute) {
        this.lastRoute = lastRoute;
    }

    public void setMeasured_at(String measured_at) {
        this.measured_at = measured_at;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNotice(String notice) {
        this.notice = notice;
    }

    public void setOpening_blocked(boolean opening_blocked) {
        this.opening_blocked = opening_blocked;
    }

    /**
     * Casts to int and drops the fraction: 99.99 becomes 99 and -0.5 becomes 0. Values beyond the
     * int range clamp to its limits, and NaN becomes 0.
     */
    public void setPercent(double percent) {
        this.percent = (int) percent;
    }

    public void setPercent(int percent) {
        this.percent = percent;
    }

    public void setRoutePlanned(Date routePlanned) {
        this.routePlanned = routePlanned;
    }

    /**
     * Stores the reference, so a later change to that Stand is seen through this container.
     */
    public void setStand(Stand stand) {
        this.stand = stand;
    }

    public void setTrashType(String trashType) {
        this.trashType = trashType;
    }

    public void setTrashTypeId(int trashTypeId) {
        this.trashTypeId = trashTypeId;
    }

    public void setUpturned(boolean upturned) {
        this.upturned = upturned;
    }

    public void setVolume(double volume) {
        this.volume = volume;
    }
}
