/*
 * Parses a JSON array string into a FirmwarePojo array, with one entry per element in the same
 * order. Missing fields fall back to the optX defaults: 0, an empty string, or NaN for version.
 * Invalid JSON or a non-object element returns null for the whole array.
 */
package com.miletor.configurator.parsers;

import com.miletor.configurator.pojos.FirmwarePojo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FirmwareArrayParser {
    /**
     * Raw response text, held until parseJsonArray is called.
     */
    String result;

    public FirmwareArrayParser(String result) {
        this.result = result;
    }

    public FirmwarePojo[] parseJsonArray() {
        FirmwarePojo[] mFirmwarePojos;
        try {
            JSONArray jsonArray = new JSONArray(result);
            // The array is sized from the JSON array, so an empty JSON array gives an empty,
            // non-null result.
            mFirmwarePojos = new FirmwarePojo[jsonArray.length()];

            for (int i = 0; i<jsonArray.length();i++){

                mFirmwarePojos[i] = new FirmwarePojo();
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                int id = jsonObject.optInt("id");
                mFirmwarePojos[i].setId(id);
                String name = jsonObject.optString("name");
                mFirmwarePojos[i].setName(name);
                Double version = jsonObject.optDouble("version");
                mFirmwarePojos[i].setVersion(version);
                int sensorTypeId = jsonObject.optInt("sensor_type_id");
                mFirmwarePojos[i].setSensorTypeId(sensorTypeId);
                String description = jsonObject.optString("description");
                mFirmwarePojos[i].setDescription(description);

            }
            return mFirmwarePojos; // vrne spremenljivko
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
}
