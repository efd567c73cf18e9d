/*
 * Carries a name, a ConfigurationStatus and a message text together; all three are set at
 * construction and can be replaced through setters without any check for null or content.
 */
package com.miletor.configurator.status;

import com.miletor.configurator.enums.ConfigurationStatus;

public class DeviceStatus {

    /**
     * Public, so it can be read or written directly as well as through getName and setName.
     */
    public String name;
    private ConfigurationStatus configurationStatus;
    /**
     * Stored alongside the status but not derived from it, so the two can disagree if only one is
     * changed.
     */
    private String message;

    public DeviceStatus(String name, ConfigurationStatus configurationStatus, String message) {
        this.name = name;
        this.configurationStatus = configurationStatus;
        this.message = message;
    }

    public ConfigurationStatus getConfigurationStatus() {
        return configurationStatus;
    }

    public String getMessage() {
        return message;
    }

    public String getName() {
        return name;
    }

    public void setConfigurationStatus(ConfigurationStatus configurationStatus) {
        this.configurationStatus = configurationStatus;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setName(String name) {
        this.name = name;
    }
}
