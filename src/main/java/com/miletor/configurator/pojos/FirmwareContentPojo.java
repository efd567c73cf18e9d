package com.miletor.configurator.pojos;

/**
 * One downloaded firmware with its data. The id is the one asked for, set by the client, not
 * read from the response.
 */
public class FirmwareContentPojo {
    /**
     * Held as text, unlike the int id of FirmwarePojo.
     */
    private String id;
    private String name;
    /**
     * Boxed, so it stays null until setVersion is called.
     */
    private Double version;
    private int sensor_type_id;
    private String description;
    private String content;

    public FirmwareContentPojo() {
    }

    public String getName() {
        return name;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSensor_type_id(int sensor_type_id) {
        this.sensor_type_id = sensor_type_id;
    }

    public void setVersion(Double version) {
        this.version = version;
    }

    /**
     * Returns the firmware data itself (the "data" text of the response's "content"), which is
     * what gets saved as the firmware file.
     */
    @Override
    public String toString() {
        // Null when setContent was never called.
        return content;
    }
}
