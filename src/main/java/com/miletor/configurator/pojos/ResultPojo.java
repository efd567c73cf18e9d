package com.miletor.configurator.pojos;

/**
 * Reply to a configuration or template upload, filled by Gson. Only the BasePojo fields are
 * read from the reply; anything else in it is ignored.
 */
public class ResultPojo extends BasePojo {

    /**
     * Gson calls this constructor, so a reply without error fields reports success.
     */
    public ResultPojo() {
        super(null);
    }
}
