package com.miletor.configurator.pojos;

import java.util.Arrays;

/**
 * Both constructors pass a response body to BasePojo, and the no-argument one passes null. templatePojos
 * stays null until it is set; Arrays.toString then prints "null" instead of throwing.
 */
public class TemplatesPojo extends BasePojo {
    private TemplatePojo[] templatePojos;

    public TemplatesPojo() {
        super(null);
    }

    public TemplatesPojo(String responseBody) {
        super(responseBody);
    }

    public TemplatePojo[] getTemplatePojos() {
        return templatePojos;
    }

    public void setTemplatePojos(TemplatePojo[] templatePojos) {
        this.templatePojos = templatePojos;
    }

    @Override
    public String toString() {
        return "TemplatesPojo{" +
                "templatePojos=" + Arrays.toString(templatePojos) +
                '}';
    }
}
