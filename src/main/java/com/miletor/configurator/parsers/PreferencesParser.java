/*
 * Splits the stored preference string on semicolons into a PreferencesPacket. The fields are
 * network, NB-IoT PLMN and APN, GPRS PLMN and APN, tilt, wakeup tilt and role. Only exactly 8
 * fields are accepted; an empty string or any other count returns null.
 */
package com.miletor.configurator.parsers;

import com.miletor.configurator.pojos.PreferencesPacket;
import com.miletor.configurator.utils.Settings;

public class PreferencesParser {

    private Settings settings;

    public PreferencesParser(Settings settings) {
        this.settings = settings;
    }

    public PreferencesPacket parsePreferencesPacket() {
        PreferencesPacket preferencesPacket = new PreferencesPacket();
        String preferences = settings.getPreferences();
        System.out.println("### pref " + preferences);
        if (!preferences.equals("")) {
            String[] fields = preferences.split(";");
            // Role is last here but first in the one-click format. Trailing empty fields are
            // dropped by split and lower the count.
            if(fields.length == 8) {
                preferencesPacket.setNetwork(fields[0]);
                preferencesPacket.setNbiotPlmn(fields[1]);
                preferencesPacket.setNbiotApn(fields[2]);
                preferencesPacket.setGprsPlmn(fields[3]);
                preferencesPacket.setGprsApn(fields[4]);
                preferencesPacket.setTilt(fields[5]);
                preferencesPacket.setWakeupTilt(fields[6]);
                preferencesPacket.setRole(fields[7]);
                return preferencesPacket;
            } else {
                return null;
            }
        }
        return null;
    }
}
