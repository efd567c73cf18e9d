/*
 * Splits the stored one-click preference string on semicolons into a OneClickPreferencePacket. The
 * fields come in this order: role, network, region, subband, measurement times, NB-IoT PLMN and
 * APN, then GPRS PLMN and APN. An empty string, or any count other than exactly 9 fields, returns
 * null.
 */
package com.miletor.configurator.parsers;

import com.miletor.configurator.pojos.OneClickPreferencePacket;
import com.miletor.configurator.utils.Settings;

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
            // String.split drops trailing empty fields, so a string ending in ";;" yields fewer
            // than 9 parts and is rejected.
            String[] fields = preferences.split(";");
            if(fields.length == 9) {
                oneClickPacket.setRole(fields[0]);
                oneClickPacket.setNetwork(fields[1]);
                oneClickPacket.setRegion(fields[2]);
                oneClickPacket.setSubband(fields[3]);
                oneClickPacket.setMeastimes(fields[4]);
                oneClickPacket.setNbiotPlmn(fields[5]);
                oneClickPacket.setNbiotApn(fields[6]);
                oneClickPacket.setGprsPlmn(fields[7]);
                oneClickPacket.setGprsApn(fields[8]);
                return oneClickPacket;
            } else {
                return null;
            }
        }
        return null;
    }
}
