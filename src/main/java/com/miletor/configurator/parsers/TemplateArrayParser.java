/*
 * Parses a JSON array string into TemplatePojo objects, each carrying a Configuration built from
 * its nested configuration object. Scalar fields fall back to the optX defaults of 0 or an empty
 * string. A missing configuration object or invalid JSON makes the whole call return null, even if
 * earlier templates parsed.
 */
package com.miletor.configurator.parsers;

import com.miletor.configurator.pojos.Configuration;
import com.miletor.configurator.pojos.TemplatePojo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TemplateArrayParser {
    String result;

    public TemplateArrayParser(String result) {
        this.result = result;
    }

    public TemplatePojo[] parseJsonArray() {
        TemplatePojo[] mTemplatePojos;
        try {
            JSONArray jsonArray = new JSONArray(result);
            // The array is sized up front, so an empty JSON array gives an empty, non-null result.
            mTemplatePojos = new TemplatePojo[jsonArray.length()];
            for (int i = 0; i<jsonArray.length();i++){

                mTemplatePojos[i] = new TemplatePojo();
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                int id = jsonObject.optInt("id");
                mTemplatePojos[i].setId(id);
                String name = jsonObject.optString("name");
                mTemplatePojos[i].setName(name);
                // This object is required for each element: getJSONObject throws when it is
                // absent, abandoning the whole array.
                JSONObject configuration = jsonObject.getJSONObject("configuration");

                Configuration config = new Configuration();
                config.setSensor_id(configuration.optString("sensor_id"));
                config.setTilt_treshlod(configuration.optInt("tilt_treshlod"));
                config.setTemperature_treshlod(configuration.optInt("temperature_treshlod"));
                config.setMeasurement_times(configuration.optString("measurement_times"));
                config.setGateway(configuration.optString("gateway"));
                // network is read as a number here, while the other operator fields are strings.
                config.setNetwork(configuration.optInt("network"));
                config.setNbiotOperator(configuration.optString("nbiotOperator"));
                config.setNbiotApn(configuration.optString("nbiotApn"));
                config.setGprsApn(configuration.optString("gprsApn"));
                mTemplatePojos[i].setConfiguration(config);

            }
            return mTemplatePojos;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
}
