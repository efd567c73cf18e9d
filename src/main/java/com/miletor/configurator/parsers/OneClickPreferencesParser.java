package com.miletor.configurator.parsers;

import com.miletor.configurator.pojos.OneClickPreferencePacket;
import com.miletor.configurator.utils.Settings;

/**
 * Splits the stored new-preferences string on ';' into exactly 9 fields. Returns null when it is
 * empty or has another field count.
 */
public class OneClickPreferencesParser {

    private Settings settings;

    public OneClickPreferencesParser(Settings settings) {
        this.settings = settings;
    }

    public OneClickPreferencePacket parseOneClickPreferencesPacket() {
        OneClickPreferencePacket oneClickPacket = new OneClickPreferencePacket();
        String preferences = settings.getNewPreferences();
        System.out.println("### pref " + preferences);
        if (!preferences.equals("")) {
            // split drops trailing empty strings, so a string whose last fields are empty gives
            // fewer than 9 parts and is rejected.
            String[] temp = preferences.split(";");
            if(temp.length == 9) {
                oneClickPacket.setRole(temp[0]);
                oneClickPacket.setNetwork(temp[1]);
                oneClickPacket.setRegion(temp[2]);
                oneClickPacket.setSubband(temp[3]);
                oneClickPacket.setMeastimes(temp[4]);
                oneClickPacket.setNbiotPlmn(temp[5]);
                oneClickPacket.setNbiotApn(temp[6]);
                oneClickPacket.setGprsPlmn(temp[7]);
                oneClickPacket.setGprsApn(temp[8]);
                return oneClickPacket;
            } else {
                return null;
            }
        }
        return null;
    }
}
