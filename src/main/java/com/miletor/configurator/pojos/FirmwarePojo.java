/*
 * Holds one firmware list entry as plain fields; only id, name and version can be read back, while
 * sensorTypeId and description show up only in toString.
 */
package com.miletor.configurator.pojos;

/**
 * One entry of the firmware list, without its data.
 */
public class FirmwarePojo {
    /**
     * Stays 0 until setId is called.
     */
    private int id;
    private String name;
    private Double version;
    private int sensorTypeId;
    private String description;

    public FirmwarePojo() {
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Double getVersion() {
        return version;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSensorTypeId(int sensorTypeId) {
        this.sensorTypeId = sensorTypeId;
    }

    public void setVersion(Double version) {
        this.version = version;
    }

    @Override
    public String toString() {
        // For id 3, name fw, version 1.2, sensorTypeId 2 and no description this gives
        // FirmwarePojo{id=3, name='fw', version=1.2, sensorTypeId=2, description='null'}.
        final StringBuilder sb = new StringBuilder("FirmwarePojo{");
        sb.append("id=").append(id);
        sb.append(", name='").append(name).append('\'');
        sb.append(", version=").append(version);
        sb.append(", sensorTypeId=").append(sensorTypeId);
        sb.append(", description='").append(description).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
