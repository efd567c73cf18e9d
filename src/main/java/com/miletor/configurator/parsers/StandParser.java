/*
 * Turns server JSON into Stand objects, from either one object or an array, and hands each stand's
 * containers to ContainerParser. Keys are copied only when present, but the typed getters still
 * throw for values that cannot convert. Any JSONException turns the whole stand into null.
 */
package com.miletor.configurator.parsers;

import com.miletor.configurator.pojos.Stand;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StandParser {

    public static Stand parse(JSONObject json) {
        Stand stand = new Stand();
        try {
            if (json.has("id")) {
                stand.setId(json.getString("id"));
            }
            if (json.has("code")) {
                stand.setCode(json.getString("code"));
            }


            if (json.has("city")) {
                // city is a nested object of which only the name is kept, and a missing name
                // throws.
                stand.setCity(json.getJSONObject("city").getString("name"));
            }

            if (json.has("street")) {
                stand.setStreet(json.getString("street"));
            }
            String nr;
            // The house number is null when the key is missing, empty, or the literal text "null".
            if (json.has("house_number") && (nr = json.getString("house_number")) != null && !nr.isEmpty() && !nr.equals("null")) {
                stand.setHouseNr(json.getString("house_number"));
            } else {
                stand.setHouseNr(null);
            }
            if (json.has("postal_code")) {
                stand.setPostCode(json.getString("postal_code"));
            }

            if (json.has("latitude")) {
                stand.setLatitude(json.getDouble("latitude"));
            }

            if (json.has("type")) {
                stand.setType(json.getInt("type"));
            }

            if (json.has("description")) {
                stand.setDescription(json.getString("description"));
            }

            if (json.has("longitude")) {
                stand.setLongitude(json.getDouble("longitude"));
            }

            if (json.has("note")) {
                stand.setNote(json.getString("note"));
            }
            if (json.has("url")) {
                stand.setUrl(json.getString("url"));
            }

            if (json.has("harvested")) {
                stand.setHarvested(json.getBoolean("harvested"));
            }

            String volume;
            // Volume and height are checked as text, then read with getInt. A missing, empty or
            // "null" value stores 0, and text that getInt cannot convert throws, which voids the
            // stand.
            if (json.has("volume") && (volume = json.getString("volume")) != null && !volume.isEmpty() && !volume.equals("null")) {
                stand.setVolume(json.getInt("volume"));
            } else {
                stand.setVolume(0);
            }

            String height;
            if (json.has("height") && (height = json.getString("height")) != null && !height.isEmpty() && !height.equals("null")) {
                stand.setHeight(json.getInt("height"));
            } else {
                stand.setHeight(0);
            }

            //container iteracija
            if (json.has("containers")) {
                // ContainerParser returns null for the whole list if any element is not an object,
                // and that null is stored.
                stand.setContainers(ContainerParser.parse(json.getJSONArray("containers")));
            }
            return stand;
        } catch (JSONException e) {
            System.out.println("### stand error problem ");
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Keeps order and skips stands that parsed to null; a non-object element returns null for the
     * whole list.
     */
    public static ArrayList<Stand> parse(JSONArray jsonArray) {
        ArrayList<Stand> stands = new ArrayList<>();
        int dataJArraylen = jsonArray.length();
        for (int i = 0; i < dataJArraylen; i++) {
            try {
                Stand stand = parse(jsonArray.getJSONObject(i));
                if (stand != null) {
                    stands.add(stand);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        }
        return stands;
    }
}
