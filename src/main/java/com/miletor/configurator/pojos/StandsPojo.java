package com.miletor.configurator.pojos;

import java.util.ArrayList;

/**
 * Stand list response. stands stays null until it is set.
 */
public class StandsPojo extends BasePojo {
    private ArrayList<Stand> stands;

    /**
     * Passing null to the base constructor makes the object report success.
     */
    public StandsPojo() {
        super(null);
    }

    public ArrayList<Stand> getStands() {
        // Null when the list was never set, so check before iterating.
        return stands;
    }

    public void setStands(ArrayList<Stand> stands) {
        this.stands = stands;
    }
}
