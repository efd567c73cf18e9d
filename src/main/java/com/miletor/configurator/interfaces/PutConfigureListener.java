/*
 * Single callback that receives the ResultPojo produced for a configure upload.
 */
package com.miletor.configurator.interfaces;

import com.miletor.configurator.pojos.ResultPojo;

public interface PutConfigureListener {
    void putConfigure(ResultPojo result);
}
