/*
 * Single callback that hands a caller the retrieved firmware list.
 */
package com.miletor.configurator.interfaces;

import com.miletor.configurator.pojos.FirmwaresPojo;

public interface GetFirmwaresListListener {
    void getFirmwaresList(FirmwaresPojo firmwares);
}
