package com.miletor.configurator.pojos;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reply to a diagnostic upload. The body is read for its "success" flag only; BasePojo is not
 * used because it treats every non-empty body as an error.
 */
public class TestResultPojo {
    private boolean successTrue;

    /**
     * A body that is not a JSON object, or has no "success": true, counts as not successful.
     */
    public TestResultPojo(String responseBody) {
        try {
            // optBoolean gives false when "success" is missing or not a boolean, so those bodies
            // count as failures.
            successTrue = new JSONObject(responseBody).optBoolean("success");
        } catch (JSONException e) {
            e.printStackTrace();
            successTrue = false;
        }
    }

    public boolean isSuccessTrue() {
        return successTrue;
    }
}
