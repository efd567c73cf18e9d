/*
 * Turns server JSON into Container objects, from either one object or an array of them. A single
 * object may be wrapped under a "container" key. Each container's nested stand goes through
 * StandParser, which in turn hands its own container array back to this class. Optional keys are
 * copied only when present, so absent ones keep the Container's defaults. A JSONException anywhere
 * yields null instead of a partial object.
 */
package com.miletor.configurator.parsers;

import android.text.TextUtils;

import com.miletor.configurator.pojos.Container;
import com.miletor.configurator.utils.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContainerParser {
    public static Container parse(JSONObject json) {

        try {
            Container container = new Container();
            JSONObject jsonObject = json;
            // The wrapper is optional: both {"container":{...}} and a bare object work, and the
            // inner object is used whenever the key exists.
            try {
                if(json.has("container")){
                    jsonObject = json.getJSONObject("container");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            container.setId(jsonObject.optString("id"));
            // trash_type is required; without it getJSONObject throws and the whole container
            // comes back null.
            JSONObject jsonObjectTrashType = jsonObject.getJSONObject("trash_type");
            container.setTrashType(jsonObjectTrashType.optString("code"));
            container.setTrashTypeId(jsonObjectTrashType.optInt("id"));
            // The display name is looked up from the numeric trash type id, not read from the
            // JSON.
            String name = Utils.getTrashTypeName(container.getTrashTypeId());
            container.setName(name);

            String volume = jsonObject.optString("volume");

            if (jsonObject.has("full_estimation")) {
                container.setFullEstimation(jsonObject.optString("full_estimation"));
            }

            if (jsonObject.has("last_route")) {
                container.setLastRoute(jsonObject.optString("last_route"));
            }

            // Empty text and the literal text "null" both mean 0; otherwise the text is parsed, so
            // "12.5" becomes 12.5.
            if(TextUtils.isEmpty(volume)) {
                container.setCurrentVolume(0);
            } else if(volume.equals("null")) {
                container.setCurrentVolume(0);
            } else {
                container.setCurrentVolume(Double.parseDouble(volume));
            }
            if (jsonObject.has("height")) {
                 // Height is only set when the key exists, and empty or "null" store -1 rather
                 // than 0, which keeps an unknown height distinct from a zero height.
                 String height = jsonObject.optString("height");
                if(TextUtils.isEmpty(height)) {
                    container.setHeight(-1);
                } else if(height.equals("null")) {
                    container.setHeight(-1);
                } else {
                    container.setHeight(Double.parseDouble(height));
                }
            }
            if (jsonObject.has("code")) {
                container.setCode(jsonObject.optString("code"));
            }
            if (jsonObject.has("ident")) {
                container.setIdent(jsonObject.optString("ident"));
            }
            if (jsonObject.has("notice")) {
                container.setNotice(jsonObject.optString("notice"));
            }

            if (jsonObject.has("stand")) {
                // StandParser.parse returns null on failure, and that null is stored as it is.
                container.setStand(StandParser.parse(jsonObject.getJSONObject("stand")));
            }
            // This overwrites the volume set earlier whenever the key holds a value; a JSON null
            // keeps the 0 set above.
            if (jsonObject.has("volume") && !jsonObject.isNull("volume")) {
                container.setCurrentVolume(jsonObject.optDouble("volume"));
            }

            if (jsonObject.has("upturned") && !jsonObject.isNull("upturned")) {
                container.setUpturned(jsonObject.optBoolean("upturned"));
            }
            if (jsonObject.has("firealarm") && !jsonObject.isNull("firealarm")) {
                container.setFirealarm(jsonObject.optBoolean("firealarm"));
            }

            if (jsonObject.has("opening_blocked") && !jsonObject.isNull("opening_blocked")) {
                container.setOpening_blocked(jsonObject.optBoolean("opening_blocked"));
            }

            // hasPercent separates an explicit JSON null (false) from a number (true); when the
            // key is missing, neither setter runs.
            if (jsonObject.has("percent")) {
                if (!jsonObject.isNull("percent")) {
                    container.setHasPercent(true);
                    container.setPercent(jsonObject.optDouble("percent"));
                } else {
                    container.setHasPercent(false);
                }
            }

            // total_volume feeds setVolume, which is separate from the current volume filled from
            // "volume".
            if (jsonObject.has("total_volume")) {
                container.setVolume(jsonObject.optDouble("total_volume"));
            }
            if (jsonObject.has("measured_at")) {
                container.setMeasured_at(jsonObject.optString("measured_at"));
            }
            return container;
        } catch (JSONException e) {
            System.out.println("### contajner problem ");
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Builds the list in order and drops elements whose parse returned null. A non-object element
     * aborts the loop and returns null for the whole list, discarding those already parsed.
     */
    public static ArrayList<Container> parse(JSONArray jsonArray) {
        ArrayList<Container> containers = new ArrayList<>();
        int dataJArraylen = jsonArray.length();
        for (int i = 0; i < dataJArraylen; i++) {
            try {
                Container container = parse(jsonArray.getJSONObject(i));
                if (container != null) {
                    containers.add(container);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        }
        return containers;
    }
}
