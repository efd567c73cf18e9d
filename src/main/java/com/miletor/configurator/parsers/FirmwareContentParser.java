/*
 * Parses a single firmware JSON object into a FirmwareContentPojo, including the nested content
 * payload. The metadata keys are optional, but the content object must exist; without it, or with
 * invalid JSON, parse returns null.
 */
package com.miletor.configurator.parsers;

import com.miletor.configurator.pojos.FirmwareContentPojo;

import org.json.JSONException;
import org.json.JSONObject;

public class FirmwareContentParser {
    String result;

    public FirmwareContentParser(String result) {
        this.result = result;
    }

    public FirmwareContentPojo parse() {
        FirmwareContentPojo mFirmwareContent;
        try {
            mFirmwareContent = new FirmwareContentPojo();

            JSONObject jsonObject = new JSONObject(result);
            String name = jsonObject.optString("name");
            mFirmwareContent.setName(name);

            // optDouble yields NaN when version is absent.
            Double version = jsonObject.optDouble("version");
            mFirmwareContent.setVersion(version);

            int sensor_type_id = jsonObject.optInt("sensor_type_id");
            mFirmwareContent.setSensor_type_id(sensor_type_id);

            String description = jsonObject.optString("description");
            mFirmwareContent.setDescription(description);

            // Only the "data" string of the content object is kept, and a missing data key stores
            // an empty string.
            JSONObject content = jsonObject.getJSONObject("content");
            String data = content.optString("data");
            mFirmwareContent.setContent(data);

            return mFirmwareContent; // vrne spremenljivko
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
}
