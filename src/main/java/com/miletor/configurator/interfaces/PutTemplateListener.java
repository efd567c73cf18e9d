/*
 * Single callback that receives the ResultPojo produced for a template upload.
 */
package com.miletor.configurator.interfaces;

import com.miletor.configurator.pojos.ResultPojo;

public interface PutTemplateListener {
    void putTemplate(ResultPojo result);
}
