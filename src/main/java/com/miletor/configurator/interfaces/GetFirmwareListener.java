/*
 * Single callback that hands a caller one fetched firmware with its content.
 */
package com.miletor.configurator.interfaces;

import com.miletor.configurator.pojos.FirmwareContentPojo;

public interface GetFirmwareListener {
    void getFirmware(FirmwareContentPojo firmware);
}
