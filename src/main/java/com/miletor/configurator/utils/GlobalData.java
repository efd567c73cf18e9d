/*
 * Keeps the stand type lists in static fields shared by all callers. Setters swap the reference,
 * and the getter returns that same list, not a copy.
 */
package com.miletor.configurator.utils;

import com.miletor.configurator.pojos.StandTypeModel;

import java.util.ArrayList;

public class GlobalData {

    public static ArrayList<StandTypeModel> standTypes;
    public static ArrayList<StandTypeModel> standTypesCount;

    public static ArrayList<StandTypeModel> getStandTypes() {
        return standTypes;
    }

    /**
     * Returns false for both a null list and an empty one.
     */
    public static boolean hasStandTypes() {
        return standTypes != null && !standTypes.isEmpty();
    }

    public static void setStandTypes(ArrayList<StandTypeModel> standTypes) {
        GlobalData.standTypes = standTypes;
    }

    public static void setStandTypesCount(ArrayList<StandTypeModel> standTypesCount) {
        GlobalData.standTypesCount = standTypesCount;
    }
}
