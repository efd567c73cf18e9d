/*
 * Single callback that hands a caller a retrieved set of templates.
 */
package com.miletor.configurator.interfaces;

import com.miletor.configurator.pojos.TemplatesPojo;

public interface GetTemplatesListener {
    void getTemplates(TemplatesPojo templates);
}
